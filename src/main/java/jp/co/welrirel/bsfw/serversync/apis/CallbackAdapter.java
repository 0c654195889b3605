/*
 * Relays callbacks from the download service to the listener held by a DownloadApi, mapping each
 * inherited callback method onto one DownloadListener method. Each relay reads api.listener at the
 * moment it fires and drops the event when no listener is set, so a listener attached later starts
 * receiving events at once. The sample-download relays and the login-URL relay also pass a fixed
 * code to api.isAllowed, so a filter set through setErrorFilter can suppress them. The error,
 * status, progress and item relays are never filtered.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import jp.co.welrirel.bsfw.serversync.DownloadCallbackStub;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/***********************************************************************
 * クラス名： CallbackAdapter
 **********************************************************************/
class CallbackAdapter extends DownloadCallbackStub {

    /** DownloadApi */
    final DownloadApi api;

    /**
      * コンストラクタ
      * @param api DownloadApi
      */
    CallbackAdapter(DownloadApi api) {
        // Only the reference is kept. The listener and filter are looked up through it on each
        // callback and never cached here.
        this.api = api;
    }

    /**
     * 立ち読みダウンロードキャンセル通知
     */
    @Override
    public void onStart() {
        ErrorReportLogger.logVerbose("SCDownloadApi", "onSampleDownloadCanceled check.");

        // Both conditions must hold. With no filter set, isAllowed returns true, so only a
        // non-null listener is needed. The same code 4 gates the other sample relays.
        if (api.listener != null && api.isAllowed(4)) {
            api.listener.onSampleDownloadCanceled();
        }
    }

    /*****
     * エラー通知
     * @param errorNum エラーコード
     */
    @Override
    public void onDownloadPercent (int errorNum) {
        ErrorReportLogger.logVerbose("SCDownloadApi", "onReceivedError check. errorNum = " + errorNum);

        if (api.listener != null) {
            // There is no isAllowed check here, so an error filter never blocks this relay. The
            // code is also logged above even when nobody receives it.
            api.listener.onReceivedError(errorNum);
        }
    }

    /**
     * ダウンロードステータス変更通知
     *
     * @param errorNum 第1引数
     * @param percent 第2引数
     */
    @Override
    public void onProgress(int errorNum, int percent) {
        if (api.listener != null) {
            // The two ints go to the two-argument onStatusChanged in the order received, with no
            // logging and no filter.
            api.listener.onStatusChanged(errorNum, percent);
        }
    }

    /**
     * ログインURL起動通知
     *
     * @param url URL
     */
    @Override
    public void onFileName(String url) {
        ErrorReportLogger.logVerbose("SCDownloadApi", "launchLoginUrl check.");

        // This relay is gated by code 1 rather than the 4 used by the sample relays, so a filter
        // can block one group without the other.
        if (api.listener != null && api.isAllowed(1)) {
            api.listener.launchLoginUrl(url);
        }
    }

    /**
     * 立ち読みダウンロード開始通知
     *
     */
    @Override
    public void onFinish() {
        ErrorReportLogger.logVerbose("SCDownloadApi", "onSampleDownloadStarted check.");

        if (api.listener != null && api.isAllowed(4)) {
            api.listener.onSampleDownloadStarted();
        }
    }

    /**
     * 立ち読みエラー通知処理関数 Sample Contentsのエラー通知処理関数
     *
     * @param errorNum エラーコード
     */
    @Override
    public void onError(int errorNum) {
        ErrorReportLogger.logVerbose("SCDownloadApi", "onSampleDownloadError check.");

        if (api.listener != null && api.isAllowed(4)) {
            api.listener.onSampleDownloadError(errorNum);
        }
    }

    /**
     * ダウンロード進捗変更通知
     *
     * @param rate 第1引数
     * @param plusCount 第2引数
     */
    @Override
    public void onFileProgress(int rate, int plusCount) {
        if (api.listener != null) {
            api.listener.onProgressChanged(rate, plusCount);
        }
    }

    /**
     * 立ち読みダウンロード完了通知
     *
     * @param uniqueId 立ち読みユニークID
     */
    @Override
    public void onFileComplete(String uniqueId) {
        ErrorReportLogger.logVerbose("SCDownloadApi", "onSampleDownloadFinished check. contentsId = "
            + uniqueId);

        if (api.listener != null && api.isAllowed(4)) {
            api.listener.onSampleDownloadFinished(uniqueId);
        }
    }


    /**********************************************************************
     * 全ステータス変更通知
     *
     * @param status ステータス
     ********************************************************************/
    @Override
    public void onStatusChanged(int status) {
        ErrorReportLogger.logVerbose("SCDownloadApi", "onAllStatusChanged check.");

        if (api.listener != null) {
            api.listener.onStatusChanged(status);
        }
    }

    /**
     * アイテム追加時の通知処理
     *
     * @param errorNum 追加されたアイテムのID
     */
    @Override
    public void onResult(int errorNum) {
        ErrorReportLogger.logVerbose("SCDownloadApi", "onItemAdd check.");

        if (api.listener != null) {
            // onItemAdded takes an array, so the single value is wrapped; for example, 12 arrives
            // as {12}.
            int[] i = {errorNum};
            api.listener.onItemAdded(i);
        }
    }
}
