package jp.co.welrirel.xmdf.xmdfng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives RINGER_MODE_CHANGED: a shown volume palette is refreshed to the new level.
 */
class VolumeChangeReceiver extends BroadcastReceiver {
	final XmdfUIActivity activity;

	VolumeChangeReceiver(XmdfUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.mVolumeAdjustmentPalette != null && activity.mVolumeAdjustmentPalette.isShown()) {
			activity.mVolumeAdjustmentPalette.refresh();
		}
	}
}
