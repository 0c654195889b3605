/*
 * Activity that shows the sync alert with a close button. It closes on a finish broadcast, or when
 * stopped without a configuration change. onCreate registers FinishReceiver and onDestroy
 * unregisters it, so each instance holds the registration from creation to destruction.
 */
package jp.co.welrirel.bsfw.pcsync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;

public class SyncAlert extends Activity {
	final Activity self = this;
	private static final String FINISH_ACTION = "jp.co.welrirel.bsfw.pcsync.SYNC_ALERT_FINISH";
	private final BroadcastReceiver finishReceiver =  new FinishReceiver(this);
	/**
	 * Static, so all instances share it: each onCreate overwrites it with that instance's
	 * changing-configuration bits.
	 */
	private static int createFlags = 0;
	static final String TAG = SyncAlert.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.SYNC_ALERT);

		Button closeButton = (Button)findViewById(ViewIds.CLOSE_BUTTON);
		closeButton.setOnClickListener(new CloseButtonListener(this));

		IntentFilter filter = new IntentFilter(FINISH_ACTION);
		this.registerReceiver(finishReceiver, filter);

		createFlags = getChangingConfigurations();
	}

	@Override
	protected void onDestroy() {
		ErrorReportLogger.logVerbose(TAG, "onDestroy process start");
		super.onDestroy();
		this.unregisterReceiver(finishReceiver);
	}

	@Override
	protected void onStop() {
		ErrorReportLogger.logVerbose(TAG, "onStop process start");
		super.onStop();
		if (isFinishing()) {
			return;
		}
		int flags = getChangingConfigurations();
		ErrorReportLogger.logVerbose(TAG,"onCreate Flags : " + createFlags + "onStop Flags : " + flags);
		// XOR is zero only when both bit sets are equal. For example, 0 at create and 0 at stop
		// finishes an alert that was merely hidden. A bit set only at stop, from a configuration
		// change, keeps it so it can be recreated.
		if (0 == (createFlags ^ flags)) {
			finish();
		}
	}
}
