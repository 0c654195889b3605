/*
 * Reacts to connectivity-change broadcasts. Each one refreshes isDelivery from the delivery timer
 * status and enables or disables the delivery button according to isDeliveryButtonEnable. The
 * network error is raised only after the first matching broadcast, which is tracked by
 * mIsReceiverStarted. Broadcasts with any other action are ignored.
 */
package jp.co.welrirel.exapps.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import jp.co.welrirel.bsfw.serversync.apis.DeliveryTimerSettings;
import jp.co.welrirel.util.log.LogUtil;

/**
 * ネットワーク接続情報の非同期イベントリスナー
 */
class ServerTimeSettingsConnectivityReceiver extends BroadcastReceiver {

	private final ServerTimeSettings settings;

	/**
	 * コンストラクタ.
	 * @param settings 継続元Activityインスタンス
	 */
	ServerTimeSettingsConnectivityReceiver(final ServerTimeSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			LogUtil.trace("ServerTimeSettings", "onReceive");
			try {
				final DeliveryTimerSettings deliveryTimerApi = new DeliveryTimerSettings(this.settings);
				this.settings.isDelivery = deliveryTimerApi.getStatus();
			} catch (Exception e) {
				// The failure is only logged; isDelivery keeps its last value for the check below.
				LogUtil.error("ServerTimeSettings", e, "SCDeliveryTimerApi.getDeliveryTimerStatus(), Exception:");
			}
			if (!this.settings.isDeliveryButtonEnable(null)) {
				if (this.settings.mIsReceiverStarted) {
					this.settings.networkError();
				}
				this.settings.mButton.setEnabled(false);
			} else {
				this.settings.mButton.setEnabled(true);
			}
			// This is set after the check, so the first matching broadcast only sets the button
			// state and never shows the error.
			this.settings.mIsReceiverStarted = true;

		}
	}
}
