/*
 * Click handler for the close button: it cancels the sync notification first, then finishes the
 * owning SyncAlert.
 */
package jp.co.welrirel.bsfw.pcsync;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
	final SyncAlert alert;
	CloseButtonListener(SyncAlert a) {
		alert = a;
	}

	@Override
	public void onClick(View v) {
		SyncFileManager.updateNotification(alert.self, false);
		alert.finish();
	}
}
