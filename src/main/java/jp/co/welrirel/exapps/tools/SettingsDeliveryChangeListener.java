package jp.co.welrirel.exapps.tools;

import android.preference.Preference;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 配信設定が変更された時のリスナー
 */
class SettingsDeliveryChangeListener implements android.preference.Preference.OnPreferenceChangeListener {

	private final Settings settings;

	/**
	 * コンストラクタ
	 * @param settings 継続元Activityインスタンス
	 */
	SettingsDeliveryChangeListener(final Settings settings) {
		this.settings = settings;
	}

	/**
	 * An exception counts as failure, and the preference is set back to the previous value. The
	 * method returns false on failure.
	 */
	@Override
	public boolean onPreferenceChange(final Preference preference,
			final Object newValue) {

		final boolean value = ((Boolean)newValue).booleanValue();
		// １．パラメータを設定しにいく
		int ret = 0;
		try {
			ret = this.settings.mDeliveryTimerApi.setStatus(value);
			LogUtil.debug("Settings", "call the method \"setDeliveryTimerStatus\". ",
					"---param:", Boolean.valueOf(value), "  return:", Integer.valueOf(ret));
		} catch (Exception e) {
			LogUtil.error("Settings", e, "SCDeliveryTimerApi.setDeliveryTimerStatus(), Exception:");
			ret = -1;
		}
		// ２．エラーかどうかを確認する
		if (ret != 0) {
			// ３．エラーだったら変更前の値に戻す。
			LogUtil.trace("Settings", "SCDeliveryTimerApi.setDeliveryTimerStatus() failed, Return:", String.valueOf(ret));
			this.settings.mDeliveryStatus.setChecked(this.settings.mDeliveryPreValue);
		} else {
			this.settings.mDeliveryPreValue = value;
		}
		// 同期時刻の設定を有効、無効及び表示、非表示にする
		this.settings.updateSyncServerTimeUI();
		return ret == 0;
	}

}
