package jp.co.welrirel.xmdf.xmdfng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ACTION_SHUTDOWN while the viewer is registered: the content is closed, which saves the
 * automatic bookmark.
 */
class ShutdownReceiver extends BroadcastReceiver {
	final XmdfUIActivity activity;

	ShutdownReceiver(XmdfUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()) && activity.mIsRegistReceiver) {
			activity.contentClose();
		}
	}
}
