/*
 * Dialog click listener whose onClick is empty, so clicks take no action of their own.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class SdCardErrorClickListener implements DialogInterface.OnClickListener {
		final DeskApp app;

		SdCardErrorClickListener(DeskApp deskApp) {
			super();
			app = deskApp;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		};
	}
