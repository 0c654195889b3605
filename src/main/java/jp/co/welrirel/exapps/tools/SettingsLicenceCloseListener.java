/*
 * Closes the licence screen: pressing the dialog's close button finishes the
 * SettingsLicenceActivity this listener was created with.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * 閉じるボタンが押された場合の処理.
 */
class SettingsLicenceCloseListener implements DialogInterface.OnClickListener {

		private final SettingsLicenceActivity activity;

		/**
		 * コンストラクタ.
		 * @param activity 継続元Activity
		 */
		SettingsLicenceCloseListener(final SettingsLicenceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			this.activity.finish();
		}
	}
