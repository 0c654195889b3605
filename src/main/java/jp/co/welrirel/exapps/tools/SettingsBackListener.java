/*
 * Forwards the menu bar's return-button click to the settings activity's back method; the bundle
 * passed with the click is not read.
 */
package jp.co.welrirel.exapps.tools;

import android.os.Bundle;
import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;

/**
 * メニューバーの戻るボタンを押下時のイベントリスナー
 */
class SettingsBackListener implements OnReturnClickListener {

	private final Settings settings;

	/**
	 * コンストラクタ
	 * <p>継続元Activityインスタンス
	 */
	SettingsBackListener(final Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onReturnClick(final Bundle bundle) {
		// 戻るボタンを押下時の処理
		this.settings.back();

	}
}
