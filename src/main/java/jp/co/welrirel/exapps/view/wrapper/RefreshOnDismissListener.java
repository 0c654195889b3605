/*
 * When a dialog closes, calls the activity's checkAndLaunch so the check-and-launch sequence runs
 * again after the dialog is gone.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.DialogInterface;

/**
 * ダイアログが閉じられたときのリスナ
 */
class RefreshOnDismissListener implements DialogInterface.OnDismissListener {
    
    /**
     * Activity
     */
    final ViewWrapperActivity activity;
    
    /**
     * コンストラクタ
     * @param activity Activity
     */
    RefreshOnDismissListener(ViewWrapperActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.checkAndLaunch();
    }
}
