package jp.co.welrirel.xmdf.xmdfng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives RINGER_MODE_CHANGED: a shown volume palette is refreshed to the new level.
 */
class VolumeChangeReceiver extends BroadcastReceiver {
	final XmdfUIActivity _a;

	VolumeChangeReceiver(XmdfUIActivity a) {
		_a = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (_a.mVolumeAdjustmentPalette != null && _a.mVolumeAdjustmentPalette.isShown()) {
			_a.mVolumeAdjustmentPalette.refresh();
		}
	}
}
