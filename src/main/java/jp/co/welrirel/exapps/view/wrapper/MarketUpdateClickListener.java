/*
 * Handles the update dialog. The positive button opens a market: details URI whose id is element 0
 * of the viewer component returned for the activity's mimeType. Every button clears the displayed
 * state and finishes the activity.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * マーケット画面への遷移が選択されたときのリスナ
 */
class MarketUpdateClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Activity
     */
    final ViewWrapperActivity activity;

    /**
     * コンストラクタ
     * @param activity Activity
     */
    MarketUpdateClickListener(ViewWrapperActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.clearDisplayed();

        if(which == DialogInterface.BUTTON_POSITIVE) {
            Uri uri = Uri.parse("market://details?id="
                    + DotbookViewerLauncher.getViewerComponent(activity.mimeType)[0]);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
            activity.finish();

        } else {
            activity.finish();
        }
    }
}
