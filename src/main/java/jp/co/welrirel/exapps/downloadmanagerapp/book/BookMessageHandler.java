/*
 * Dispatches messages for the version-up download screen. It applies status, progress and error
 * messages to the activity's item list and turns bind and response timeouts into dialogs. Each
 * timeout is a message on activity.mHandler. When the awaited reply arrives, a still-queued
 * timeout is removed; otherwise the timeout has already run, and its dialog is dismissed. While
 * mIsDoingStop is set, no timeout dialog is shown and only mDialogID is recorded. Messages reach
 * super.handleMessage except on the three early returns.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import jp.co.welrirel.bsfw.serversync.apis.ServerDownloadItem;
import jp.co.welrirel.util.log.LogUtil;

class BookMessageHandler extends Handler {
    final DownloadManagerVupApp activity;

    BookMessageHandler(DownloadManagerVupApp activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DownloadManagerVupApp.ON_STATUS_CHANGED:
                LogUtil.trace("DownloadManagerVupApp", "handleMessage <----- ON_STATUS_CHANGED");
                DownloadItem statusChangedItem;
                int contentId;
                int status;
                Bundle statusBundle = msg.getData();
                contentId = statusBundle.getInt("CONTENT_ID_KEY");
                status = statusBundle.getInt("STATUS_KEY");

                statusChangedItem = activity.getBookDataSetById(contentId);
                // IDs not found in the current list are dropped, which also skips
                // super.handleMessage.
                if (statusChangedItem == null) {
                    return;
                }

                statusChangedItem.message = activity.getMessageByIdAndStatus(contentId, status);
                statusChangedItem.status = status;

                // For status 0, progress is read again from the download service instead of being
                // kept from the last progress message.
                if (status == 0) {
                    statusChangedItem.progress = activity.mDownloadController.getCurrentProgressById(statusChangedItem.contentId);
                }
                // In the other cases the third and fourth arguments carry an error code and a
                // progress value. Both are filled with -1 here.
                activity.update(contentId, status, -1, -1, DownloadManagerVupApp.ON_STATUS_CHANGED, statusChangedItem.lastStatus, statusChangedItem.title);
                // Status 5 also opens the success dialog. The click flag is cleared first, as
                // every dialog-showing path here does.
                if (status == 5) {
                    activity.mDialogButtonClickFlag = false;
                    activity.showDialog(DownloadManagerVupApp.VUP_SUCCESS_DLG_ID);
                }
                break;

            case DownloadManagerVupApp.ON_MULTIPLE_STATUS_CHANGED: // ON_ITEM_REGISTERED
                int registerStatus = msg.arg1;
                // Only a register status of 9 ends a pending wait. The version-up item is then
                // restarted by its contentId.
                if ((activity.mIsWaitingResponse) && (registerStatus == 9)) {
                    // If the timeout is still queued, removing it stops the dialog from appearing.
                    // If not, the timeout has already run, so its dialog is dismissed instead.
                    if (activity.mHandler.hasMessages(DownloadManagerVupApp.RESPONSE_TIME_OUT)) {
                        activity.mHandler.removeMessages(DownloadManagerVupApp.RESPONSE_TIME_OUT);
                    } else {
                        // dismissDialog throws IllegalArgumentException for a dialog never shown
                        // through showDialog, such as when a stop only recorded mDialogID. That
                        // case is ignored.
                        try {
                            activity.dismissDialog(DownloadManagerVupApp.RESPONSE_TIME_OUT_DIALOG_ID);
                        }
                        catch (IllegalArgumentException iae) {}
                    }
                    activity.mIsWaitingResponse = false;
                    ServerDownloadItem versionUpItem = activity.mDownloadController.getVersionUpItem();
                    if (versionUpItem != null) {
                        activity.mDownloadController.restart(versionUpItem.contentId);
                    }
                }
                break;

            case DownloadManagerVupApp.ON_DOWNLOAD_SERVICE_CONNECTED:
                LogUtil.trace("DownloadManagerVupApp", "handleMessage <----- ON_DOWNLOAD_SERVICE_CONNECTED");
                if (activity.mHandler.hasMessages(DownloadManagerVupApp.BIND_SERVICE_TIME_OUT)) {
                    activity.mHandler.removeMessages(DownloadManagerVupApp.BIND_SERVICE_TIME_OUT);
                } else {
                    try {
                        activity.dismissDialog(DownloadManagerVupApp.BIND_TIME_OUT_DIALOG_ID);
                    }
                    catch (IllegalArgumentException iae) {}
                }
                activity.mIsWaitingService = false;
                activity.getVerUpItem();
                // A null or empty mDataList after getVerUpItem closes the activity and skips the
                // rest, including super.handleMessage.
                if (activity.mDataList == null || (activity.mDataList.size() == 0)) {
                    activity.finish();
                    return;
                }

                // When mIsStartByMTD is set, the list replaces the button layout only now that
                // data is available.
                if (activity.mIsStartByMTD) {
                    activity.initListView();
                    activity.mCommonButton.setVisibility(View.VISIBLE);
                    activity.mButtonLayout.setVisibility(View.GONE);
                    activity.mListDisplayView.setVisibility(View.VISIBLE);
                }

                activity.mNeedUnbindService = true;

                // A version-up item already in status 5 at connection time is posted again as
                // ON_STATUS_CHANGED. It then goes through the same path, success dialog included,
                // as a live status change.
                if ((activity.mVerUpData != null) && (activity.mVerUpData.contentId > 0)) {
                    if (activity.mVerUpData.status == 5) {
                        Message message = new Message();
                        message.what = DownloadManagerVupApp.ON_STATUS_CHANGED;

                        Bundle bundle = new Bundle();
                        bundle.putInt("CONTENT_ID_KEY", activity.mVerUpData.contentId);
                        bundle.putInt("STATUS_KEY", activity.mVerUpData.status);
                        message.setData(bundle);

                        activity.mHandler.sendMessage(message);
                    }
                }
                break;

            case DownloadManagerVupApp.ON_PROGRESS_CHANGED:
                LogUtil.trace("DownloadManagerVupApp", "handleMessage <----- ON_PROGRESS_CHANGED");
                // arg1 carries the content ID and arg2 the progress. Any progress message also
                // forces the item's status to 0.
                DownloadItem progressChangedItem = activity.getBookDataSetById(msg.arg1);
                if (progressChangedItem == null) {
                    return;
                }
                progressChangedItem.progress = msg.arg2;
                progressChangedItem.status = 0;

                activity.update(msg.arg1, 0, -1, msg.arg2, DownloadManagerVupApp.ON_PROGRESS_CHANGED, -1, "");
                break;

            case DownloadManagerVupApp.ON_RECEIVED_ERROR:
                LogUtil.trace("DownloadManagerVupApp", "handleMessage <----- ON_RECEIVED_ERROR");
                // The error code is kept on the activity and passed to update with -1 for ID,
                // status and progress.
                activity.mReceivedErrorCode = msg.arg1;
                activity.update(-1, -1, activity.mReceivedErrorCode, -1, DownloadManagerVupApp.ON_RECEIVED_ERROR, -1, "");
                break;

            // ダウンロード要求の応答がタイムアウトした場合
            case DownloadManagerVupApp.RESPONSE_TIME_OUT:
                LogUtil.trace("DownloadManagerVupApp", "handleMessage <----- RESPONSE_TIME_OUT");
                // During a stop only mDialogID is set, and it is left alone when it already holds
                // 3.
                if (activity.mIsDoingStop) { // 停止処理中の場合ダイアログを出さない
                    if (activity.mDialogID != 3) {
                        activity.mDialogID = DownloadManagerVupApp.RESPONSE_TIME_OUT_DIALOG_ID;
                    }
                } else {
                    activity.mDialogButtonClickFlag = false;
                    activity.showDialog(DownloadManagerVupApp.RESPONSE_TIME_OUT_DIALOG_ID);
                }
                break;

            // 共通ライブラリへのバインド、又はアンバインドの応答がタイムアウトした場合
            case DownloadManagerVupApp.BIND_SERVICE_TIME_OUT: // BIND_TIME_OUT
            // Bind and unbind timeouts share one dialog. Unlike the response timeout, they
            // overwrite mDialogID unconditionally during a stop.
            case DownloadManagerVupApp.UNBIND_SERVICE_TIME_OUT: // UNBIND_TIME_OUT
                LogUtil.trace("DownloadManagerVupApp", "handleMessage <----- BIND/UNBIND_SERVICE_TIME_OUT");
                if (activity.mIsDoingStop) { // 停止処理中の場合ダイアログを表示しない
                    activity.mDialogID = DownloadManagerVupApp.BIND_TIME_OUT_DIALOG_ID;
                } else {
                    activity.mDialogButtonClickFlag = false;
                    activity.showDialog(DownloadManagerVupApp.BIND_TIME_OUT_DIALOG_ID);
                }
                break;

            default:
                break;
        }
        super.handleMessage(msg);
    }
}
