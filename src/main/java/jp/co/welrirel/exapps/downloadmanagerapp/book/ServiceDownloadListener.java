/*
 * Receives callbacks from the download service and turns the ones this screen uses into Messages
 * on app.mHandler, which BookAppMessageHandler then processes on the handler's thread. Most
 * forwarding callbacks are dropped while mIsWaitingService or mIsWaitingResponse is set.
 * onStatusChanged(int) checks only the service wait, and onDownloadServiceConnected checks neither
 * flag. Data travels in arg1 and arg2 or in a Bundle whose keys BookAppMessageHandler reads back.
 * closeApp and the sample-download callbacks do nothing.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.os.Bundle;
import android.os.Message;

import jp.co.welrirel.bsfw.serversync.apis.DownloadListener;
import jp.co.welrirel.util.log.LogUtil;

/**
 * ダウンロードサービスからの通知を受信するリスナークラスです。
 */
class ServiceDownloadListener implements DownloadListener {
    /**
     * 登録されたDownloadManagerBookApp.
     */
    final DownloadManagerBookApp app;

	/**
     * コンストラクタ
     * 
     * @param app 登録するDownloadManagerBookApp
     */
    ServiceDownloadListener(final DownloadManagerBookApp app) {
	    this.app = app;
	}

	/**
     * アプリ終了の通知です。本クラスでは何もしません。
     */
    @Override
    public void closeApp() {}

    /**
     * ログインURLの起動依頼
     * 
     * @param url ログインURL
     */
    @Override
    public void launchLoginUrl(final String url) {
        LogUtil.debug("SCDownloadListener.launchLoginUrl(url):", url);
        // A null URL is only logged; any other URL, even an empty one, is posted as ON_LOGIN under
        // the Bundle key LOGIN_URL, and the LaunchUri listeners later skip an empty value.
        if (url == null) {
            LogUtil.trace("DownloadManagerBookApp",
                    "SCDownloadListener.launchLoginUrl, param url = null");
        } else {
            if (!app.mIsWaitingService && !app.mIsWaitingResponse) {
                Bundle dataBundle = new Bundle();
                dataBundle.putString("LOGIN_URL", url);
                Message message = new Message();
                message.what = DownloadManagerBookApp.ON_LOGIN;
                message.setData(dataBundle);
                app.mHandler.sendMessage(message);
            }
        }
    }

    /**
     * サンプルダウンロードの開始通知です。本クラスでは何もしません。
     * 
     * @param urlStr URL
     */
    @Override
    public void onSampleDownloadStarted(final String urlStr) {
    }
    /**
     * サーバよりエラーレスポンスを受け取った
     * 
     * @param errorNum エラーレスポンス
     */
    @Override
    public void onReceivedError(final int errorNum) {
        LogUtil.debug("DownloadManagerBookApp", 
                    "SCDownloadListener.onReceivedError(erroNum):",
                    errorNum);
        // The error number travels in arg1 and ends up in app.mReceivedErrorCode.
        if (!(app.mIsWaitingService || app.mIsWaitingResponse)) {
            Message errorMessage = new Message();
            errorMessage.what = DownloadManagerBookApp.ON_RECEIVED_ERROR;
            errorMessage.arg1 = errorNum;
            app.mHandler.sendMessage(errorMessage);
        }
    }

    /**
     * サンプルダウンロードの開始通知です。本クラスでは何もしません。
     */
    @Override
    public void onSampleDownloadStarted() {
    }

    /**
     * サンプルダウンロードの終了通知です。本クラスでは何もしません。
     */
    @Override
    public void onSampleDownloadFinished(final String urlStr) {
    }

    /**
     * サンプルダウンロードのキャンセル通知です。本クラスでは何もしません。
     */
    @Override
    public void onSampleDownloadCanceled() {
    }

    /**
     * サンプルダウンロードのエラー通知です。本クラスでは何もしません。
     */
    @Override
    public void onSampleDownloadError(final int errorNum) {
    }

    /**
     * 複数コンテントの状態変化を通知します。<BR>
     * 
     * @param status コンテントの状態
     */
    @Override
    public void onStatusChanged(final int status) {
        LogUtil.debug("DownloadManagerBookApp", "SCDownloadListener.onStatusChanged(status):", status);
        // Unlike the per-item callbacks, this one is forwarded even while a response is awaited,
        // because BookAppMessageHandler needs status 9 to end the cancel-all wait.
        if (!app.mIsWaitingService) {
            Message message = new Message();
            message.what = DownloadManagerBookApp.ON_MULTIPLE_STATUS_CHANGED;
            message.arg1 = status;
            app.mHandler.sendMessage(message);
        }
    }

    /**
     * ダウンロードコンテントのコンテントIDとステータスを通知します<br>
     * 
     * @param status ダウンロードコンテントのステータス
     * @param id ダウンロードコンテントのコンテントID
     */
    @Override
    public void onStatusChanged(final int id, final int status) {
        LogUtil.debug("DownloadManagerBookApp", "SCDownloadListener.onStatusChanged(contentID,status):", id, ",", status);
        if (!app.mIsWaitingService) {
            if (!app.mIsWaitingResponse) {
                // Statuses rejected by app.isStatusOK are dropped before any message is built.
                if (!app.isStatusOK(status)) {
                    return;
                }
                // During a version-up, status 5 saves a "verup" request with a null table and
                // posts nothing for the list.
                if (app.isVersionUpRunning && status == 5) {
                    // バージョンアップ中にステータス5になった場合、verup状態を保存する
                    app.saveStatusToExStatusManagerModule("verup", (String[][]) null);
                } else {
                    if (status == 6) {
                        //ステータスが「Deleted」の場合、ハンドラにメッセージを投げる
                        Message message = new Message();
                        // Deletions travel in arg1 and arg2, which BookAppMessageHandler copies
                        // when it posts the message again during an animation.
                        message.what = DownloadManagerBookApp.ON_DELETED;
                        message.arg1 = id;
                        message.arg2 = status;
                        app.mHandler.sendMessage(message);
                    } else {
                        // Every other accepted status goes in a Bundle under CONTENT_ID_KEY and
                        // STATUS_KEY, the keys ON_STATUS_CHANGED reads back.
                        Message message = new Message();
                        message.what = DownloadManagerBookApp.ON_STATUS_CHANGED;
                        Bundle dataBundle = new Bundle();
                        dataBundle.putInt("CONTENT_ID_KEY", id);
                        dataBundle.putInt("STATUS_KEY", status);
                        message.setData(dataBundle);
                        app.mHandler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * ダウンロードコンテントのダウンロード進捗状況を通知します。<BR>
     * 
     * @param id ダウンロードコンテントのコンテントID
     * @param progress ダウンロードコンテントのダウンロード進捗率
     */
    @Override
    public void onProgressChanged(final int id, final int progress) {
        LogUtil.debug("SCDownloadListener.onProgressChanged(contentID,percent):", id, ",", progress);
        if (!(app.mIsWaitingService || app.mIsWaitingResponse)) {
            // Values above MAX_PROGRESS_VALUE are clamped to it, and lower values pass unchanged.
            // Example: a progress of MAX_PROGRESS_VALUE + 1 is sent as MAX_PROGRESS_VALUE.
            int cappedProgress = progress;
            if (progress > DownloadManagerBookApp.MAX_PROGRESS_VALUE) {
                cappedProgress = DownloadManagerBookApp.MAX_PROGRESS_VALUE;
            }
            Message message = new Message();
            message.what = DownloadManagerBookApp.ON_PROGRESS_CHANGED;
            message.arg1 = id;
            message.arg2 = cappedProgress;
            app.mHandler.sendMessage(message);
        }
    }

    /**
     * ダウンロードアイテムが追加されたことを通知する<BR>
     * 
     * @param id 追加されたアイテムのコンテントID
     */
    @Override
    public void onItemAdded(final int[] id) {
        LogUtil.debug("DownloadManagerBookApp", "SCDownloadListener.onItemAdded(id):", id);
        if (!(app.mIsWaitingService || app.mIsWaitingResponse)) {
            // A null or empty array posts nothing, so ON_ITEM_ADDED from this listener carries at
            // least one id.
            if (id == null || id.length == 0) {
                return;
            }
            Message message = new Message();
            message.what = DownloadManagerBookApp.ON_ITEM_ADDED;
            Bundle dataBundle = new Bundle();
            dataBundle.putIntArray("CONTENT_ID_ARRAY_KEY", id);
            message.setData(dataBundle);
            app.mHandler.sendMessage(message);
        }
    }

    /**
     * Download Service が接続された通知です。
     */
    @Override
    public void onDownloadServiceConnected() {
        LogUtil.debug("DownloadManagerBookApp", "SCDownloadListener.onDownloadServiceConnected()");
        // Posted with no flag check, because this message is what clears mIsWaitingService in
        // BookAppMessageHandler.
        app.mHandler.sendEmptyMessage(DownloadManagerBookApp.ON_DOWNLOAD_SERVICE_CONNECTED);
    }

    /**
     * Download Service が切断された通知です。
     */
    @Override
    public void onDownloadServiceDisconnected() {
        LogUtil.debug("DownloadManagerBookApp", "SCDownloadListener.onDownloadServiceDisconnected()");
        // A disconnect is reported as UNBIND_SERVICE_TIME_OUT, which shows the bind-timeout
        // dialog, or records its id while stopping.
        if (!app.mIsWaitingService && !app.mIsWaitingResponse) {
            app.mHandler.sendEmptyMessage(DownloadManagerBookApp.UNBIND_SERVICE_TIME_OUT);
        }
    }
}
