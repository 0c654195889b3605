/*
 * Closes the wrapper from a dialog: whichever button is pressed (the value is ignored), the
 * activity's displayed state is cleared first and then the activity is finished.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.DialogInterface;

/**
 * 閉じるが選択されたときのリスナ
 */
class CloseOnClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Activity
     */
    final ViewWrapperActivity activity;
    
    /**
     * コンストラクタ
     * @param activity Activity
     */
    CloseOnClickListener(ViewWrapperActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.clearDisplayed();
        activity.finish();
    }
}
