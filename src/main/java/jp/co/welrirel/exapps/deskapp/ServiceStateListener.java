/*
 * On each service state change, ignores the new state and re-derives availability from
 * app.isNetworkActive to update the buttons.
 */
package jp.co.welrirel.exapps.deskapp;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

/**
 * サービス状態変化イベントListener.
 */
class ServiceStateListener extends PhoneStateListener {
	final DeskApp app;

	ServiceStateListener(DeskApp deskApp) {
		super();
		app = deskApp;
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		app.changeButtonState(app.isNetworkActive());
	}
}
