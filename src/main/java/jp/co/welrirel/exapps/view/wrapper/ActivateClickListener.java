/*
 * Handles the buttons of the activation dialog. The positive button opens a storelink URI whose
 * url parameter is an https error page on the host from ActivationServer. Every button first
 * clears the activity's displayed state and then finishes the activity.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.welrirel.bsfw.server.ActivationServer;

/**
 * アクティベーションが選択されたときのリスナ
 */
class ActivateClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Activity
     */
    final ViewWrapperActivity activity;
    
    /**
     * コンストラクタ
     * @param activity Activity
     */
    ActivateClickListener(ViewWrapperActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.clearDisplayed();
        
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String urlMgr = "storelink://login/activate?url=https://"
                    + ActivationServer.getHost()
                    + "/device/error?id=40301";

            Intent intentMgr = new Intent();
            // The target starts in a new task rather than in this activity's task, which is
            // finished right after.
            intentMgr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentMgr.setData(Uri.parse(urlMgr));
            activity.startActivity(intentMgr);
            activity.finish();

        } else {
            activity.finish();
        }
    }
}
