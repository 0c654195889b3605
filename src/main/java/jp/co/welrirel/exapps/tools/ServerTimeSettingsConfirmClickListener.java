/*
 * Runs when OK is pressed on the delivery confirmation dialog, and only while that dialog is
 * showing. It dismisses the dialog and refreshes isDelivery from the delivery timer status.
 * Depending on isDeliveryButtonEnable, it then either starts delivery or disables the button and
 * reports a network error.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;
import jp.co.welrirel.bsfw.serversync.apis.DeliveryTimerSettings;
import jp.co.welrirel.util.log.LogUtil;

/**
 * <p>配信ボタン押下の確認で「OK」ボタンが押された場合</p>
 * クラスを生成する
 *
 */
class ServerTimeSettingsConfirmClickListener implements DialogInterface.OnClickListener {

	private final ServerTimeSettings settings;

	/**
	 * <p>配信ボタン押下の確認で「OK」ボタンが押された場合</p>
	 * クラスを生成する
	 *
	 * @param settings Activity
	 */
	ServerTimeSettingsConfirmClickListener(final ServerTimeSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if ((this.settings.mDialogConfirm != null) && this.settings.mDialogConfirm.isShowing()) {
			this.settings.mDialogConfirm.dismiss();
			try {
				final DeliveryTimerSettings deliveryTimerApi = new DeliveryTimerSettings(this.settings);
				this.settings.isDelivery = deliveryTimerApi.getStatus();
			} catch (Exception e) {
				LogUtil.error("ServerTimeSettings", e, "SCDeliveryTimerApi.getDeliveryTimerStatus(), Exception:");
			}
			// Passing null supplies no service state, unlike the phone state listener, which
			// passes the latest one.
			if (this.settings.isDeliveryButtonEnable(null)) {
				// 配信可能な場合は配信を開始する
				this.settings.startDelivery();
			} else {
				// 配信できない場合はボタンを無効化してネットワークエラーを表示
				this.settings.mButton.setEnabled(false);
				this.settings.networkError();
			}
		}
	}
}
