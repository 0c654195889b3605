/*
 * Starts the activity built by app.createIntent(3, null) for every message, whatever its what
 * code.
 */
package jp.co.welrirel.exapps.deskapp;

import android.os.Handler;
import android.os.Message;

class ActivityLaunchHandler extends Handler {
	final DeskApp app;

	ActivityLaunchHandler(DeskApp deskApp) {
		super();
		app = deskApp;
	}

	@Override
	public void handleMessage(Message msg) {
		app.startActivity(app.createIntent(
				3,
				(String[][]) null));
	}
};
