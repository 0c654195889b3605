/*
 * Drains SCDownloadService's request queue on a worker thread, processing each waiting request
 * until isQueueEmpty reports true. Before the loop it sets the error-login flag and enables mobile
 * data. After the loop it asks the content provider to back up its database, cancels download
 * notifications, resets the monitor's flags and stops the service.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.serversync.DownloadItem;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * 連続ダウンロードスレッド制御クラス<br>
 */
class DownloadRunnable implements Runnable {
    final SCDownloadService service;
    
    /**
     * コンストラクタ
     */
    DownloadRunnable(final SCDownloadService service) {
        this.service = service;
    }
    
    @Override
    public void run() {
        Thread.currentThread().setUncaughtExceptionHandler(SCDownloadService.DOWNLOAD_RUN_NAME);

        ErrorReportLogger.logVerbose("SCDownloadService", "DownloadRun Runnable run()");

        // The flag stays true for the whole run and is cleared to false after the loop.
        if (!service.statusMonitor.isErrorLogin()) {
            service.statusMonitor.setErrorLogin(true);
        }

        // モバイルデータのパケット通信を有効にする
        ContentResolver resolver = service.context.getContentResolver();
        if(resolver != null) {
            PowerController.setMobileDataState(resolver, true);
        }

        // The loop exits only through the empty check; a null request simply goes round again.
        while (true) {
            ErrorReportLogger.logVerbose("SCDownloadService", "isEmpty() = "
                    + service.isQueueEmpty());

            // キュー終了マーカー
            if (service.isQueueEmpty()) {
                break;
            }

            // ダウンロード進捗率をリセット
            service.currentProgress = 0;

            DownloadItem request = service.getNextWaitingRequest();
            if (request != null) {
                service.statusMonitor.setRequestType(request.action);

                // The HTTP client is configured for the request's action before processing, so
                // requests with different actions get matching settings.
                service.setupHttpClient(request.action);

                // コンテントダウンロード開始
                service.processDownloadRequest(request);
            }
            
            // When isNeedLogin is set the state is reset after the request; a state that differs
            // from the request id is only logged.
            if (service.statusMonitor.isNeedLogin()) {
                if (request != null
                        && service.statusMonitor.getState() != request.id) {
                    ErrorReportLogger.logVerbose("SCDownloadService", "CancelID mismatch... CancelID="
                            + service.statusMonitor.getState()
                            + " downloadID=" + request.id);
                }
                // Reset cancel flags.
                service.statusMonitor.resetState();
            }
        }
    
        // コンテントプロバイダーのバックアップ指示を叩く
        Uri uri = Uri.withAppendedPath(ProviderHelper.MW_URI, "backup_database");
        ContentValues values = new ContentValues();
        try {
            service.contentResolver.insert(uri, values);
        } catch (SQLiteFullException e) {
            // ディスク容量少ない時、ここでエラーが出る
            ErrorReportLogger.logVerbose("SCDownloadService", "SQLiteFullException = " + e.getMessage());
        } catch (Exception e) {
            ErrorReportLogger.logError("SCDownloadService", "Exception = " + e.getMessage());
        }

        // ダウンロード中通知をキャンセル
        service.cancelDownloadNotifications();

        service.statusMonitor.setErrorLogin(false);
        // -1 marks that no request type is active.
        service.statusMonitor.setRequestType(-1);

        service.mService.stopSCServiceSelf();
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }
}
