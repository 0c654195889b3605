/*
 * Downloads one sample content item on a worker thread and broadcasts the outcome under the
 * download id. It marks delivery pending and tries disconnect3GData. If that fails, it reports
 * either a cancel or a fixed 230/50012 error. Otherwise it downloads and reports a cancel, a
 * finish named OTAMESHI or the error result. Both paths clear the pending flag and re-enable
 * mobile data with set3GData(true) before returning.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.os.RemoteException;

import jp.co.welrirel.bsfw.serversync.SyncState;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * サンプルコンテンツダウンロードスレッド処理クラス
 */
class DownloadSampleRunnable implements Runnable {
    final SCDownloadService service;
    private int downloadId;
    private String contentName;
    private int networkType;

    public DownloadSampleRunnable(final SCDownloadService service, int downloadID,
            String contents, int networkType) {
        this.service = service;
        this.downloadId = downloadID;
        this.contentName = contents;
        this.networkType = networkType;
    }

    @Override
    public void run() {
        Thread.currentThread().setUncaughtExceptionHandler(SCDownloadService.SAMPLE_RUN_NAME);
        // The pending flag is held for the length of the run and cleared on both exit paths below.
        if (!service.statusMonitor.isDeliveryPending()) {
            service.statusMonitor.setDeliveryPending(true);
        }

        service.mService.broadcastSampleDownloadStarted(downloadId);

        if (!service.disconnect3GData(networkType)) {
            ErrorReportLogger.logVerbose("SCDownloadService", "!setNetwork(mNetwork) ");
            // A retry-pending flag is treated as a cancel request: it is consumed (reset to false)
            // and a cancel broadcast replaces the error result.
            if (service.statusMonitor.isRetryPending()) {
                ErrorReportLogger.logVerbose("SCDownloadService", "downloadSampleContent Cancel Finished");
                service.mService.broadcastSampleDownloadCanceled(downloadId);
                service.statusMonitor.setRetryPending(false);
            } else {
                final SyncState syncState = new SyncState(
                        230,
                        50012);
                service.broadcastSampleResult(syncState, downloadId);
            }

            if (service.statusMonitor.isDeliveryPending()) {
                service.statusMonitor.setDeliveryPending(false);
            }

            try {
                // モバイルデータのパケット通信を有効にする
                service.mobileDataHelper.set3GData(true);
            } catch (RemoteException e) {
                ErrorReportLogger.logWarn("SCDownloadService", "RemoteException.: " + e.getMessage());
            }
            Thread.currentThread().setUncaughtExceptionHandler(null);
            return;
        }

        // The call runs synchronously, and the retry-pending flag is checked here only after it
        // returns.
        final SyncState result = service.sampleDownloadHelper.downloadSampleContents(this.contentName);

        if (service.statusMonitor.isRetryPending()) {
            ErrorReportLogger.logVerbose("SCDownloadService", "downloadSampleContent Cancel Finished");
            service.mService.broadcastSampleDownloadCanceled(downloadId);
            service.statusMonitor.setRetryPending(false);
        } else {
            if (result.primaryCode == 0) {
                ErrorReportLogger.logVerbose("SCDownloadService", "SCConfig.FILENAME_Sample_Contents = "
                        + "OTAMESHI");
                // The finished broadcast carries the fixed name OTAMESHI, not contentName.
                service.mService.broadcastSampleDownloadFinished(downloadId,
                        "OTAMESHI");
            } else {
                ErrorReportLogger.logVerbose("SCDownloadService", "downloadSampleContent Error");
                service.broadcastSampleResult(result, downloadId);
            }
        }

        if (service.statusMonitor.isDeliveryPending()) {
            service.statusMonitor.setDeliveryPending(false);
        }

        // A RemoteException while re-enabling mobile data is logged, and the run still ends
        // normally.
        try {
            // モバイルデータのパケット通信を有効にする
            service.mobileDataHelper.set3GData(true);
        } catch (RemoteException e) {
            e.printStackTrace();
            ErrorReportLogger.logWarn("SCDownloadService", "RemoteException. : " + e.getMessage());
        }
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }
}
