/*
 * On dismiss, removes the viewer-exception dialog from the activity by its ID, so the next
 * showDialog for that ID builds a new dialog instead of reusing the old one.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.DialogInterface;

/**
 * ダイアログが消えたときにダイアログを破棄するリスナ
 */
class RemoveDialogOnDismissListener implements DialogInterface.OnDismissListener {
    
    /**
     * Activity
     */
    final ViewWrapperActivity activity;
    
    /**
     * コンストラクタ
     * @param activity Activity
     */
    RemoveDialogOnDismissListener(ViewWrapperActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(ViewWrapperActivity.DIALOG_VIEWER_EXCEPTION);
    }
}
