package jp.co.welrirel.exapps.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import jp.co.welrirel.util.log.LogUtil;

/**
 * ネットワーク接続情報の非同期イベントリスナー (設定画面)
 */
class ConnectivityReceiver extends BroadcastReceiver {

	private final Settings settings;

	/**
	 * コンストラクタ.
	 * @param settings 継続元Activityインスタンス
	 */
	ConnectivityReceiver(final Settings settings) {
		this.settings = settings;
	}

	/**
	 * On CONNECTIVITY_ACTION the server time and the delivery status are shown anew.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			LogUtil.trace("Settings", "onReceive");
			this.settings.updateSyncServerTimeUI();
			this.settings.updateDeliveryStatus();
		}
	}
}
