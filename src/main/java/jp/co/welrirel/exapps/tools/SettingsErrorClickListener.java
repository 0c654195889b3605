/*
 * On a button click in the settings error dialog, sets the preference that failed back to its
 * previous checked value. mErrorPreference is matched by reference against the known preferences
 * to pick the saved pre-change value. Nothing happens when no failed preference is recorded.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * クリックリスナ.
 */
class SettingsErrorClickListener implements android.content.DialogInterface.OnClickListener {

	private final Settings settings;

	/**
	 * コンストラクタ.
	 * @param settings 継続元Activityインスタンス
	 */
	SettingsErrorClickListener(final Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// エラーになった設定を変更前の値に戻す
		if (this.settings.mErrorPreference != null) {
			// A preference that matches none of the seven cases below ends up unchecked, because
			// preValue stays false.
			boolean preValue = false;
			if (this.settings.mErrorPreference == this.settings.mRubyDisplay) {
				// ルビ表示設定の場合
				preValue = this.settings.mRubyPreValue;
			} else if (this.settings.mErrorPreference == this.settings.mBoldType) {
				// 太字設定の場合
				preValue = this.settings.mBoldPreValue;
			} else if (this.settings.mErrorPreference == this.settings.mSubVib) {
				// mSubVib is paired with mVibPreValue.
				preValue = this.settings.mVibPreValue;
			} else if (this.settings.mErrorPreference == this.settings.mFitHorizon) {
				// 画面に合わせて設定の場合
				preValue = this.settings.mFitPreValue;
			} else if (this.settings.mErrorPreference == this.settings.mTapMenu) {
				// タップメニュー設定の場合
				preValue = this.settings.mTapPreValue;
			} else if (this.settings.mErrorPreference == this.settings.mColumnMenu) {
				// 段組設定の場合
				preValue = this.settings.mColumnPreValue;
			} else if (this.settings.mErrorPreference == this.settings.mRestrict) {
				// 制限設定の場合
				preValue = this.settings.mRestrictPreValue;
			}
			// Writes the chosen value straight onto the failed preference; for example, if
			// mErrorPreference is mBoldType and mBoldPreValue is true, the bold setting is checked
			// again.
			this.settings.mErrorPreference.setChecked(preValue);
		}
	}
}
