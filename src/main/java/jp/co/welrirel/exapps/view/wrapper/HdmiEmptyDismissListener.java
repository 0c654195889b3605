/*
 * Dismiss listener for the HDMI dialog activity that takes no action, so dismissing the dialog
 * neither finishes that activity nor closes the viewer.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.DialogInterface;

/**
 * ダイアログが破棄されたときの処理
 */
class HdmiEmptyDismissListener implements DialogInterface.OnDismissListener {
    
    /**
     * Activity
     */
    final ViewWrapperHdmiDialogActivity activity;
    
    /**
     * コンストラクタ
     * @param activity Activity
     */
    HdmiEmptyDismissListener(ViewWrapperHdmiDialogActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // 処理しない
    }
}
