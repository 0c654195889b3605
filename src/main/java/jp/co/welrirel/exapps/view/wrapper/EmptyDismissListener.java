/*
 * Dismiss listener that takes no action when a dialog closes, so closing that dialog leaves the
 * wrapper activity as it is.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.DialogInterface;

/**
 * ダイアログが破棄されたときの処理
 */
class EmptyDismissListener implements DialogInterface.OnDismissListener {
    
    /**
     * Activity
     */
    final ViewWrapperActivity activity;
    
    /**
     * コンストラクタ
     * @param activity Activity
     */
    EmptyDismissListener(ViewWrapperActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // 処理しない
    }
}
