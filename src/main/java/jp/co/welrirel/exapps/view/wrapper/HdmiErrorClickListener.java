/*
 * Handles any button on the HDMI error dialog. It has HdmiViewerUtil close the viewer, which
 * restarts ViewWrapperActivity with a close flag, and then finishes this dialog activity.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

/**
 * エラーが選択されたときのリスナ
 */
class HdmiErrorClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Activity
     */
    final ViewWrapperHdmiDialogActivity activity;
    
    /**
     * コンストラクタ
     * @param activity Activity
     */
    HdmiErrorClickListener(ViewWrapperHdmiDialogActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.trace(ViewWrapperHdmiDialogActivity.TAG, "mHdmiErrMsgListener");
        HdmiViewerUtil.closeViewerByHdmi(activity.getApplicationContext());
        activity.finish();
    }
}
