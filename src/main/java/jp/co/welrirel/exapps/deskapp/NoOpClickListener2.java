package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

/**
 * Click listener that does nothing, for dialog buttons that only need to close the dialog.
 */
class NoOpClickListener2 implements DialogInterface.OnClickListener {
		final DeskApp app;

		NoOpClickListener2(DeskApp deskApp) {
			super();
			app = deskApp;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		};
	}
