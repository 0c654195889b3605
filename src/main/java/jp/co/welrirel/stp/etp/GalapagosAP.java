/*
 * Forwards to the DeskApp activity. Each onStart builds an ACTION_MAIN intent for that class with
 * the extra RegistDialog set to on, starts it, and finishes, so this activity does not stay open.
 * The other lifecycle callbacks only log their names through ErrorReportLogger.
 */
package jp.co.welrirel.stp.etp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

// 起動されたときに、デスクアプリへインテントをつなげる
public class GalapagosAP extends Activity {
    private final String TAG = "GalapagosAP";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorReportLogger.logVerbose(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ErrorReportLogger.logVerbose(TAG, "onDestory");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ErrorReportLogger.logVerbose(TAG, "onNewIntent");
        // Replaces the stored intent so that later getIntent calls return the newest one.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        ErrorReportLogger.logVerbose(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        ErrorReportLogger.logVerbose(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        ErrorReportLogger.logVerbose(TAG, "onStart");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The start goes through the application context, which is not an Activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(getApplicationContext(), "jp.co.welrirel.exapps.deskapp.DeskApp");
        intent.putExtra("RegistDialog", "on");

        getApplicationContext().startActivity(intent);
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        ErrorReportLogger.logVerbose(TAG, "onStop");
    }
}
