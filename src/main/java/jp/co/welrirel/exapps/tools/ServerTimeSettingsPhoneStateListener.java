/*
 * On each telephony service state change, refreshes isDelivery from the delivery timer status. It
 * then enables or disables the delivery button by passing the new ServiceState to
 * isDeliveryButtonEnable. The network error is suppressed for the first notification through
 * mIsPhoneStateStarted.
 */
package jp.co.welrirel.exapps.tools;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import jp.co.welrirel.bsfw.serversync.apis.DeliveryTimerSettings;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 携帯電話関連の状態の非同期通信リスナー
 */
class ServerTimeSettingsPhoneStateListener extends PhoneStateListener {

	private final ServerTimeSettings settings;

	/**
	 * コンストラクタ.
	 * @param settings 継続元Activityインスタンス
	 */
	ServerTimeSettingsPhoneStateListener(final ServerTimeSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onServiceStateChanged(final ServiceState serviceState) {
		// 初回の通知ではネットワークエラーを表示しない
		try {
			final DeliveryTimerSettings deliveryTimerApi = new DeliveryTimerSettings(this.settings);
			this.settings.isDelivery = deliveryTimerApi.getStatus();
		} catch (Exception e) {
			// A failed status query is only logged, and isDelivery keeps its previous value.
			LogUtil.error("ServerTimeSettings", e, "SCDeliveryTimerApi.getDeliveryTimerStatus(), Exception:");
		}
		if (!this.settings.isDeliveryButtonEnable(serviceState)) {
			if (this.settings.mIsPhoneStateStarted) {
				this.settings.networkError();
			}
			this.settings.mButton.setEnabled(false);
		} else {
			this.settings.mButton.setEnabled(true);
		}
		// This is set only after the check, so the first notification never shows the network
		// error.
		this.settings.mIsPhoneStateStarted = true;

	}

}
