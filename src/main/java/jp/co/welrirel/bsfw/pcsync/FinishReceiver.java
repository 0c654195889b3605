/*
 * Receiver that SyncAlert registers for the finish action; on any intent it finishes that alert,
 * unless it is already finishing.
 */
package jp.co.welrirel.bsfw.pcsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

class FinishReceiver extends BroadcastReceiver {
	final SyncAlert alert;
	FinishReceiver(SyncAlert a) {
		super();
		alert = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ErrorReportLogger.logVerbose(SyncAlert.TAG, "Received Intent :jp.co.welrirel.bsfw.pcsync.SYNC_ALERT_FINISH");
		if (!alert.self.isFinishing()) {
			alert.self.finish();
		}
	}
}
