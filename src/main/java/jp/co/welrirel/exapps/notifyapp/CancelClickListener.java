/*
 * Handles the cancel button of the delete dialog by writing a trace log only; it changes no app
 * state, and the shown code never reads the app reference it keeps.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

/**
 * 削除Dialog-キャンセルボタン押下イベント時に呼ばれるリスナ.
 * 
 * 
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * APリストのクラス.
     */
    private final NotifyApp app;

    /**
     * インスタンス生成.
     * @param app APリストのクラス.
     */
    CancelClickListener(final NotifyApp app) {
        this.app = app;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        LogUtil.trace("NotifyApp", "showDeleteDialog -----> notify_"
                + "app_btn_cancel.onClick");
    }
}
