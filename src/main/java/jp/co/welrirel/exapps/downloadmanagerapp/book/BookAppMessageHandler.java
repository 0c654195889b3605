/*
 * Runs each notification posted to the activity's handler and applies it to the shared
 * DownloadManagerBookApp: item status and progress, list refreshes, menus, dialogs and timeouts.
 * ServiceDownloadListener turns service callbacks into Messages that carry data in arg1, arg2 or a
 * Bundle. The cases here read that data back and pass a matching event code to app.update. A
 * message that arrives during a delete animation, a scroll or a start-all animation is posted
 * again after mMaxAnimationDuration, so it retries later. Pending timeout messages are removed
 * when the awaited event arrives; if a timeout has already fired, its dialog is dismissed.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import jp.co.welrirel.util.log.LogUtil;

/**
 * 通知メッセージを受信するHandlerです。<BR>
 * */
class BookAppMessageHandler extends Handler {
    /**
     * 登録されたDownloadManagerBookApp.
     */
    final DownloadManagerBookApp app;

	/**
     * コンストラクタ
     * 
     * @param app 登録するDownloadManagerBookApp
     */
    BookAppMessageHandler(final DownloadManagerBookApp app) {
	    // Stores the activity whose fields and methods every case below reads and writes directly.
	    this.app = app;
	}

	/**
     * 通知所をハンドルします。<BR>
     */
    @Override
    public void handleMessage(final Message msg) { 
        // Dispatches on msg.what; a case that ends with return skips the super.handleMessage call
        // at the end, while break goes on to it.
        switch (msg.what) {
        case DownloadManagerBookApp.ON_STATUS_CHANGED: {
            LogUtil.trace("DownloadManagerBookApp", "handleMessage <----- ON_STATUS_CHANGED");
            // Closes any open shortcut menu and clears its flag, so a later menu callback sees the
            // menu as closed.
            if (app.mIsShortcutMenuShow) {
                app.mOptionMenu.dismiss();
                app.mIsShortcutMenuShow = false;
            }
            // dismissDialog throws IllegalArgumentException when the delete dialog was never
            // shown; that case is ignored, and revertSeletedItemBg then does not run.
            try {
                app.dismissDialog(DownloadManagerBookApp.DELETE_DIALOG_ID);
                app.revertSeletedItemBg();
            } catch (IllegalArgumentException e) {
            }
            // The content id and status come from the Bundle that
            // ServiceDownloadListener.onStatusChanged(int, int) fills under CONTENT_ID_KEY and
            // STATUS_KEY.
            Bundle dataBundle = msg.getData();
            int id = dataBundle.getInt("CONTENT_ID_KEY");
            int status = dataBundle.getInt("STATUS_KEY");
            // An id with no list entry ends handling with return, which also skips
            // super.handleMessage.
            DownloadItem item = app.getBookDataSetById(id);
            if (item == null) {
                return;
            }
            // Items of type 4 are first refreshed through getDownloadItem and take their message
            // from the scheduled-delivery lookup; all other types use the plain id and status
            // lookup.
            if (item.type == 4) {
                app.getDownloadItem(item);
                item.message = app.getMessageByIdAndStatusForScheduledDelivery(id, status);
            } else {
                item.message = app.getMessageByIdAndStatus(id, status);
            }
            // The new status is written into the item before update is called; lastStatus is read
            // here but not changed.
            item.status = status;
            // ステータス0はダウンロード中
            if (status == 0) {
                // For status 0 the progress is read from the download controller at once instead
                // of waiting for the next progress message.
                item.progress = app.mDownloadController.getCurrentProgressById(item.contentId);
            }
            // The two -1 values fill the error-code and progress slots, which ON_RECEIVED_ERROR
            // and ON_PROGRESS_CHANGED fill with real values.
            app.update(id, status, -1, -1, DownloadManagerBookApp.ON_STATUS_CHANGED,
                    item.lastStatus, item.title);
            // A delete started from the delete dialog sets mIsDoingDelete; status 7 on any item
            // ends that phase and forces a full list refresh.
            if (app.mIsDoingDelete && status == 7) {
                app.mIsDoingDelete = false;
                if (app.listAdapter != null) {
                    app.listAdapter.refreshList();
                    LogUtil.trace("DownloadManagerBookApp",
                            "*****EfficientAdapter.refresh()*****");
                }
            }
            // After a start-all request, the first item to reach status 0, or a type 4 item that
            // reaches status 4, clears mStartAllClickFlag and sends START_SCROLL for that id; any
            // other status leaves the flag set for a later message.
            if (app.mStartAllClickFlag) {
                if (status == 0
                        || (item.type == 4 
                        && status == 4)) {
                    app.mStartAllClickFlag = false;
                    Message startAllMessage = new Message();
                    startAllMessage.what = DownloadManagerBookApp.START_SCROLL;
                    startAllMessage.arg1 = id;
                    // While a delete animation or scroll is running, START_SCROLL is posted after
                    // mMaxAnimationDuration and return skips super.handleMessage.
                    if (app.mIsDeleteAnimating || app.mIsScrolling) {
                        app.mHandler.sendMessageDelayed(startAllMessage,
                                app.mMaxAnimationDuration);
                        return;
                    }
                    app.mHandler.sendMessage(startAllMessage);
                    break;
                } else {
                    break;
                }
            }
            break;
        }
        case DownloadManagerBookApp.ON_MULTIPLE_STATUS_CHANGED: {
            LogUtil.trace("DownloadManagerBookApp",
                    "handleMessage <----- ON_MULTIPLE_STATUS_CHANGED");
            // arg1 holds one status for all items, set by
            // ServiceDownloadListener.onStatusChanged(int).
            int status = msg.arg1;
            // Status 9 during a wait ends it: a still pending RESPONSE_TIME_OUT is removed, or, if
            // it already fired, its dialog is dismissed, ignoring the exception for a dialog never
            // shown.
            if (app.mIsWaitingResponse
                    && status == 9) {
                if (app.mHandler
                        .hasMessages(DownloadManagerBookApp.RESPONSE_TIME_OUT)) {
                    app.mHandler
                        .removeMessages(DownloadManagerBookApp.RESPONSE_TIME_OUT);
                } else {
                    try {
                        app.dismissDialog(DownloadManagerBookApp.RESPONSE_TIME_OUT_DIALOG_ID);
                    } catch (IllegalArgumentException e) {
                    }
                }
                app.mIsWaitingResponse = false;
                // With no version-up running, the cancel-all controls are enabled again; during a
                // version-up, the other controls are disabled and the stored version-up content,
                // if any, is restarted by id.
                if (!app.isVersionUpRunning) {
                    app.setUsabilityForCacelAll(true);
                } else {
                    app.setUsabilityExceptVersionUp(false);
                    if (app.mVerUpData != null) {
                        app.mDownloadController.restart(app.mVerUpData.contentId);
                    }
                }
            }
            // Only when no response is awaited are the menu and delete dialog closed and the list
            // updated with id -1; while still waiting, the status is dropped and return skips
            // super.handleMessage.
            if (!app.mIsWaitingResponse) {
                if (app.mIsShortcutMenuShow) {
                    app.mOptionMenu.dismiss();
                    app.mIsShortcutMenuShow = false;
                }
                try {
                    app.dismissDialog(DownloadManagerBookApp.DELETE_DIALOG_ID);
                    app.revertSeletedItemBg();
                } catch (IllegalArgumentException e) {
                }
                app.update(-1, msg.arg1, -1, -1,
                        DownloadManagerBookApp.ON_MULTIPLE_STATUS_CHANGED, -1, "");
                break;
            }
            return;
        }
        case DownloadManagerBookApp.ON_PROGRESS_CHANGED: {
            LogUtil.trace("DownloadManagerBookApp", "handleMessage <----- ON_PROGRESS_CHANGED");
            // arg1 is the content id and arg2 the progress, which the listener has already capped
            // at MAX_PROGRESS_VALUE; a progress event also forces status 0, and an unknown id
            // returns.
            DownloadItem item = app.getBookDataSetById(msg.arg1);
            if (item != null) {
                item.progress = msg.arg2;
                item.status = 0;
                app.update(msg.arg1, 0, -1, msg.arg2,
                        DownloadManagerBookApp.ON_PROGRESS_CHANGED, -1, "");
            } else {
                return;
            }
            break;
        }
        case DownloadManagerBookApp.ON_ITEM_ADDED: {
            LogUtil.trace("DownloadManagerBookApp", "handleMessage <----- ON_ITEM_ADDED");
            if (app.mIsShortcutMenuShow) {
                app.mOptionMenu.dismiss();
                app.mIsShortcutMenuShow = false;
            }
            try {
                app.dismissDialog(DownloadManagerBookApp.DELETE_DIALOG_ID);
                app.revertSeletedItemBg();
            } catch (IllegalArgumentException e) {
            }
            Bundle dataBundle = msg.getData();
            // ServiceDownloadListener.onItemAdded drops null and empty arrays, so from that source
            // the array holds at least one id.
            int[] idArray = dataBundle.getIntArray("CONTENT_ID_ARRAY_KEY");
            app.updateForItemAdded(idArray);
            break;
        }
        case DownloadManagerBookApp.ON_DELETED: {
            LogUtil.trace("DownloadManagerBookApp", "handleMessage <----- ON_DELETED");
            // mIsDoingDelete is cleared even when the update below is postponed.
            app.mIsDoingDelete = false;
            // During a delete or start-all animation, a new Message copying arg1 (the id) and arg2
            // (the status) is posted after mMaxAnimationDuration.
            if (app.mIsDeleteAnimating || app.mStartAllAnimationFlag) {
                Message deleteMessage = new Message();
                deleteMessage.what = DownloadManagerBookApp.ON_DELETED;
                deleteMessage.arg1 = msg.arg1;
                deleteMessage.arg2 = msg.arg2;
                app.mHandler.sendMessageDelayed(deleteMessage, app.mMaxAnimationDuration);
                return;
            } else {
                app.update(msg.arg1, msg.arg2, -1, -1,
                        DownloadManagerBookApp.ON_DELETED, -1, "");
                break;
            }
        }
        case DownloadManagerBookApp.ON_RECEIVED_ERROR: {
            LogUtil.trace("DownloadManagerBookApp", "handleMessage <----- ON_RECEIVED_ERROR");
            // The error code stays in mReceivedErrorCode after this message has been handled.
            app.mReceivedErrorCode = msg.arg1;
            app.update(-1, -1, app.mReceivedErrorCode, -1,
                    DownloadManagerBookApp.ON_RECEIVED_ERROR, -1, "");
            break;
        }
        case DownloadManagerBookApp.ON_DOWNLOAD_SERVICE_CONNECTED: {
            LogUtil.trace("DownloadManagerBookApp",
                    "handleMessage <----- ON_DOWNLOAD_SERVICE_CONNECTED");
            NotificationManager mn = (NotificationManager) app
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification with id 103 once the service is connected.
            mn.cancel(103);
            
            // The bind timeout is removed if it is still pending; if it already fired, its dialog
            // is dismissed instead.
            if (app.mHandler
                    .hasMessages(DownloadManagerBookApp.BIND_SERVICE_TIME_OUT)) {
                app.mHandler
                    .removeMessages(DownloadManagerBookApp.BIND_SERVICE_TIME_OUT);
            } else {
                try {
                    app.dismissDialog(DownloadManagerBookApp.BIND_TIME_OUT_DIALOG_ID);
                } catch (IllegalArgumentException e) {
                }
            }
            // Clearing mIsWaitingService lets ServiceDownloadListener forward status, progress and
            // error callbacks again.
            app.mIsWaitingService = false;
            // When started by MTD, the list, button panel and views are built and shown only now
            // that the service is connected, and then getParamTarget runs.
            if (app.mIsStartByMTD) {
                app.initListView();
                app.initButtonPanel();
                app.mCommonButton.setVisibility(View.VISIBLE);
                app.mButtonLayout.setVisibility(View.VISIBLE);
                app.mListDisplayView.setVisibility(View.VISIBLE);
                app.getParamTarget();
                // During a version-up, one cancelAll is sent and RESPONSE_TIME_OUT is scheduled
                // after RESPONSE_DURATION; mIsWaitingResponse keeps this from being sent twice.
                if (app.isVersionUpRunning) {
                    if (!app.mIsWaitingResponse) {
                        app.mDownloadController.cancelAll();
                        app.mIsWaitingResponse = true;
                        app.mHandler
                            .sendEmptyMessageDelayed(
                                DownloadManagerBookApp.RESPONSE_TIME_OUT, DownloadManagerBookApp.RESPONSE_DURATION);
                    }
                }
                if (app.isVersionUpRunning) {
                    
                }
            }
            // Set on every connect, whether or not the app was started by MTD.
            app.mNeedUnbindService = true;
            break;
        }
        // Bind and unbind timeouts share one dialog; while mIsDoingStop is set, its id is only
        // recorded in mDialogID, and otherwise mDialogButtonClickFlag is reset before the dialog
        // is shown.
        case DownloadManagerBookApp.UNBIND_SERVICE_TIME_OUT:
        case DownloadManagerBookApp.BIND_SERVICE_TIME_OUT: {
            LogUtil.trace("DownloadManagerBookApp",
                    "handleMessage <----- BIND/UNBIND_SERVICE_TIME_OUT");
            if (app.mIsDoingStop) {
                app.mDialogID = DownloadManagerBookApp.BIND_TIME_OUT_DIALOG_ID;
            } else {
                app.mDialogButtonClickFlag = false;
                app.showDialog(DownloadManagerBookApp.BIND_TIME_OUT_DIALOG_ID);
            }
            break;
        }
        case DownloadManagerBookApp.RESPONSE_TIME_OUT: {
            LogUtil.trace("DownloadManagerBookApp", "handleMessage <----- RESPONSE_TIME_OUT");
            if (app.mIsDoingStop) {
                // A recorded dialog id of 1 or 3 is not replaced by the response-timeout dialog.
                if (app.mDialogID != 1
                        && app.mDialogID != 3) {
                    app.mDialogID = DownloadManagerBookApp.RESPONSE_TIME_OUT_DIALOG_ID;
                }
            } else {
                app.mDialogButtonClickFlag = false;
                app.showDialog(DownloadManagerBookApp.RESPONSE_TIME_OUT_DIALOG_ID);
            }
            break;
        }
        case DownloadManagerBookApp.ON_LOGIN: {
            LogUtil.trace("DownloadManagerBookApp", "handleMessage <----- ON_LOGIN");
            // The URL is kept in launchUri, where the LaunchUri dialog listeners read it on click
            // or dismiss.
            Bundle dataBundle = msg.getData();
            String uri = dataBundle.getString("LOGIN_URL");
            app.launchUri = uri;
            if (app.mIsDoingStop) {
                app.mDialogID = DownloadManagerBookApp.LAUNCH_URI_DIALOG_ID;
            } else {
                app.mDialogButtonClickFlag = false;
                app.showDialog(DownloadManagerBookApp.LAUNCH_URI_DIALOG_ID);
            }
            break;
        }
        case DownloadManagerBookApp.SCROLL_DOWN: {
            LogUtil.trace("DownloadManagerBookApp", "handleMessage <----- SCROLL_DOWN");
            if (app.mIsDeleteAnimating || app.mIsScrolling) {
                Message scrollDown = new Message();
                scrollDown.what = DownloadManagerBookApp.SCROLL_DOWN;
                scrollDown.arg1 = msg.arg1;
                // The delayed copy already carries arg2 + 16, and mDistance is not changed on this
                // path.
                scrollDown.arg2 = msg.arg2 + 16;
                app.mHandler.sendMessageDelayed(scrollDown, app.mMaxAnimationDuration);
                return;
            } else {
                app.mStartAllAnimationFlag = true;
                // Each step moves the row at position arg1 16 pixels further down and adds 16 to
                // mDistance, and steps repeat at once while mDistance is below 0. Example:
                // mDistance -40 becomes -24, then -8, then 8, so there are three steps and the
                // last overshoots by 8.
                app.mListDisplayView.setSelectionFromTop(msg.arg1, msg.arg2 + 16);
                app.mDistance += 16;
                if (app.mDistance < 0) {
                    Message scrollDown = new Message();
                    scrollDown.what = DownloadManagerBookApp.SCROLL_DOWN;
                    scrollDown.arg1 = msg.arg1;
                    scrollDown.arg2 = msg.arg2 + 16;
                    app.mHandler.sendMessage(scrollDown);
                    break;
                } else {
                    // mStartAllAnimationFlag stays true through all the steps and is cleared on
                    // the last one; CANCEL_ALL and ON_DELETED wait while it is set.
                    app.mStartAllAnimationFlag = false;
                    break;
                }
            }
        }
        case DownloadManagerBookApp.SCROLL_UP: {
            LogUtil.trace("DownloadManagerBookApp", "handleMessage <----- SCROLL_UP");
            if (app.mIsDeleteAnimating || app.mIsScrolling) {
                Message scrollUp = new Message();
                scrollUp.what = DownloadManagerBookApp.SCROLL_UP;
                scrollUp.arg1 = msg.arg1;
                scrollUp.arg2 = msg.arg2 - 16;
                app.mHandler.sendMessageDelayed(scrollUp, app.mMaxAnimationDuration);
                return;
            } else {
                app.mStartAllAnimationFlag = true;
                // Upward steps subtract 16 from arg2 and from mDistance, and also subtract
                // mItemViewHeight from the offset given to the list but not from the one carried
                // on. Example: mDistance 20 becomes 4, then -12, so there are two steps.
                app.mListDisplayView.setSelectionFromTop(msg.arg1, msg.arg2 - 16
                        - app.mItemViewHeight);
                app.mDistance -= 16;
                if (app.mDistance > 0) {
                    Message scrollUp = new Message();
                    scrollUp.what = DownloadManagerBookApp.SCROLL_UP;
                    scrollUp.arg1 = msg.arg1;
                    scrollUp.arg2 = msg.arg2 - 16;
                    app.mHandler.sendMessage(scrollUp);
                    break;
                } else {
                    app.mStartAllAnimationFlag = false;
                    break;
                }
            }
        }
        case DownloadManagerBookApp.START_SCROLL: {
            LogUtil.trace("DownloadManagerBookApp", "handleMessage <----- START_SCROLL");
            // Waits out any delete animation or scroll, then passes the id to startAllScroll.
            if (app.mIsDeleteAnimating || app.mIsScrolling) {
                Message startScroll = new Message();
                startScroll.what = DownloadManagerBookApp.START_SCROLL;
                startScroll.arg1 = msg.arg1;
                app.mHandler.sendMessageDelayed(startScroll, app.mMaxAnimationDuration);
                return;
            } else {
                app.startAllScroll(msg.arg1);
                break;
            }
        }
        case DownloadManagerBookApp.CANCEL_ALL: {
            LogUtil.trace("DownloadManagerBookApp", "handleMessage <----- CANCEL_ALL");
            // Also waits for the start-all and quit animations; the retry is an empty message, so
            // it carries no arguments.
            if (app.mIsScrolling || app.mIsDeleteAnimating || app.mStartAllAnimationFlag
                    || app.mIsQuitAnimating) {
                app.mHandler.sendEmptyMessageDelayed(DownloadManagerBookApp.CANCEL_ALL,
                        app.mMaxAnimationDuration);
                return;
            } else {
                // mIsWaitingResponse is set before cancelAll, so most listener callbacks are
                // dropped during the cancel; RESPONSE_TIME_OUT is then scheduled, and status 9 in
                // ON_MULTIPLE_STATUS_CHANGED removes it.
                app.mIsWaitingResponse = true;
                app.setUsabilityForCacelAll(false);
                app.rmMsgFromHandler();
                app.mDownloadController.cancelAll();
                app.mHandler.sendEmptyMessageDelayed(
                        DownloadManagerBookApp.RESPONSE_TIME_OUT, DownloadManagerBookApp.RESPONSE_DURATION);
            }
            break;
        }
        default: {
            break;
        }
        }
        // Reached only through break; every return above skips it.
        super.handleMessage(msg);
    }
}
