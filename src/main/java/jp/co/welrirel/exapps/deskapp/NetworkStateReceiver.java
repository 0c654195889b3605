/*
 * Passes each received broadcast intent straight to app.onNetworkStateChange. The receiving
 * context is not used and nothing is filtered here.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ネットワーク接続状態変化用のBroadcastReceiver.
 */
class NetworkStateReceiver extends BroadcastReceiver {
	final DeskApp app;

	NetworkStateReceiver(DeskApp deskApp) {
		super();
		app = deskApp;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		app.onNetworkStateChange(intent);
	}
}
