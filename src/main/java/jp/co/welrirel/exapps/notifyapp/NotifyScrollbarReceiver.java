/*
 * Shows the app's scrollbar on any broadcast it receives. The intent's action is not checked.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * スクロールバー表示のBroadcastReceiver
 */
class NotifyScrollbarReceiver extends BroadcastReceiver {
	
	final NotifyApp app;

	/*package*/ NotifyScrollbarReceiver(NotifyApp currentApp) {
		app = currentApp;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		app.showScrollbar();
	}
	
}
