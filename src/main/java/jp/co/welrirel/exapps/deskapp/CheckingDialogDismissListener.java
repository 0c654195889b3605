/*
 * Clears app.mCheckingDialog when that dialog is dismissed, so the field no longer holds it.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class CheckingDialogDismissListener implements
		DialogInterface.OnDismissListener {
		final DeskApp app;

		CheckingDialogDismissListener(DeskApp deskApp) {
			super();
			app = deskApp;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			app.mCheckingDialog = null;
		}
	}
