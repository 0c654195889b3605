/*
 * Turns download-service callbacks into messages on the app's mHandler, so the app handles them on
 * the handler's thread rather than on the calling one. Connection, error and overall status
 * messages are posted as they arrive; disconnect, progress and per-item status messages are
 * dropped while the app is waiting for the service or a response. The login, close, item-added and
 * sample-download callbacks do nothing.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.os.Bundle;
import android.os.Message;

import jp.co.welrirel.bsfw.serversync.apis.DownloadListener;
import jp.co.welrirel.util.log.LogUtil;

class ScDownloadListener implements DownloadListener {

    final DownloadManagerVupApp mApp;

    ScDownloadListener(DownloadManagerVupApp app) {
        super();
        mApp = app;
    }
    @Override
    public void closeApp() {}

    @Override
    public void launchLoginUrl(String url) {}

    @Override
    public void onDownloadServiceConnected() {
        LogUtil.debug("DownloadManagerVupApp", "SCDownloadListener.onDownloadServiceConnected()");
        mApp.mHandler.sendEmptyMessage(DownloadManagerVupApp.ON_DOWNLOAD_SERVICE_CONNECTED);
    }

    @Override
    public void onDownloadServiceDisconnected() {
        LogUtil.debug("DownloadManagerVupApp", "SCDownloadListener.onDownloadServiceDisconnected()");
        // Posted only when the app is not already waiting for the service or a response.
        if (! mApp.mIsWaitingService && ! mApp.mIsWaitingResponse) {
            mApp.mHandler.sendEmptyMessage(DownloadManagerVupApp.UNBIND_SERVICE_TIME_OUT);
        }
    }

    @Override
    public void onItemAdded(int[] contentId) {}

    @Override
    public void onProgressChanged(int contentId, int percent) {
        LogUtil.debug("SCDownloadListener.onProgressChanged(contentID,percent):",
                Integer.valueOf(contentId), ",", Integer.valueOf(percent));
        if (! mApp.mIsWaitingService && ! mApp.mIsWaitingResponse) {
            // Percent is clamped to 0..99, so this path never reports 100; e.g. 100 becomes 99 and
            // -5 becomes 0.
            if (percent > 99) {
                percent = 99;
            }

            if (percent < 0) {
                percent = 0;
            }
            Message message = new Message();
            message.what = DownloadManagerVupApp.ON_PROGRESS_CHANGED;
            // Content id travels in arg1 and percent in arg2.
            message.arg1 = contentId;
            message.arg2 = percent;
            mApp.mHandler.sendMessage(message);
        }
    }

    @Override
    public void onReceivedError(int errorNum) {
        LogUtil.debug("DownloadManagerVupApp", "SCDownloadListener.onReceivedError(erroNum):",
                Integer.valueOf(errorNum));
        // Errors are forwarded even while the app is waiting.
        Message message = new Message();
        message.what = DownloadManagerVupApp.ON_RECEIVED_ERROR;
        message.arg1 = errorNum;
        mApp.mHandler.sendMessage(message);
    }

    @Override
    public void onSampleDownloadCanceled() {}

    @Override
    public void onSampleDownloadError(int errorcode) {}

    @Override
    public void onSampleDownloadFinished(String productId) {}

    @Override
    public void onSampleDownloadStarted() {}

    @Override
    public void onSampleDownloadStarted(String address) {}

    @Override
    public void onStatusChanged(int status) {
        // The overall status goes in arg1 with no filtering.
        Message message = new Message();
        message.what = DownloadManagerVupApp.ON_MULTIPLE_STATUS_CHANGED;
        message.arg1 = status;
        mApp.mHandler.sendMessage(message);
    }

    @Override
    public void onStatusChanged(int contentId, int status) {
        LogUtil.debug("DownloadManagerVupApp", "SCDownloadListener.onStatusChanged(contentID,status):",
                Integer.valueOf(contentId), ",", Integer.valueOf(status));
        // Per-item changes also have to pass isStatusOK; content id and status travel in a Bundle
        // under two keys.
        if (! mApp.mIsWaitingService && ! mApp.mIsWaitingResponse && mApp.isStatusOK(status)) {
            Message message = new Message();
            message.what = DownloadManagerVupApp.ON_STATUS_CHANGED;
            Bundle bundle = new Bundle();
            bundle.putInt("CONTENT_ID_KEY", contentId);
            bundle.putInt("STATUS_KEY", status);
            message.setData(bundle);
            mApp.mHandler.sendMessage(message);
        }
    }
}
