/*
 * Clears app.dialogFontCopyError on dismissal, so the field no longer refers to the dismissed
 * dialog.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

/**
	 * フォントコピーダイアログ onDismiss.
	 */
	class FontCopyErrorDismissListener implements
	DialogInterface.OnDismissListener {
		final DeskApp app;

		FontCopyErrorDismissListener(DeskApp deskApp) {
			super();
			app = deskApp;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			app.dialogFontCopyError = null;
		}
	}
