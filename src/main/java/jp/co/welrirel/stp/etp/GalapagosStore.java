package jp.co.welrirel.stp.etp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

// デスクアプリを経由してストアアプリを起動するアプリ
public class GalapagosStore extends Activity {
    private final String TAG = "GalapagosStore";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorReportLogger.logVerbose(TAG, "onCreate");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ErrorReportLogger.logVerbose(TAG, "onNewIntent");
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        ErrorReportLogger.logVerbose(TAG, "onStart");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(getApplicationContext(), "jp.co.welrirel.exapps.deskapp.DeskApp");
        intent.putExtra("RegistDialog", "on");
        // The url query parameter is left empty. intent2 is not started here but travels inside
        // intent as a Parcelable extra, with its own NEW_TASK flag already set.
        Uri uri = Uri.parse("jump://storeapp?url=");
        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("next", intent2);
        startActivity(intent);
        finish();
    }
}
