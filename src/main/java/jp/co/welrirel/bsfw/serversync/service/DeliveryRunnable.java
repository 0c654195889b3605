/*
 * Performs one delivery run for SCDeliveryService on a worker thread. It skips the run unless the
 * secret status is 0, and records an error result if cancel-all is set or the network is down.
 * Otherwise it waits for Wi-Fi for some types, requests delivery and then downloads. Each outcome
 * goes both to PeriodicalTimerExpiredReceiver and to updateDownloadStatus, with status 5 on
 * success or 2 on failure. Afterwards it may start a firmware check and log uploads, cancels
 * notification 105 in finally and stops the service.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.Date;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.serversync.SyncFlag;
import jp.co.welrirel.bsfw.serversync.SyncState;
import jp.co.welrirel.bsfw.serversync.timer.PeriodicalTimerExpiredReceiver;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.util.AppInfo;

/**
 * 配信実行スレッド処理クラス
 */
class DeliveryRunnable implements Runnable {
    final SCDeliveryService service;
    private String accountId;
    private int deliveryType;

    public DeliveryRunnable(final SCDeliveryService service, String accountId, int deliveryType) {
        this.service = service;
        this.accountId = accountId;
        this.deliveryType = deliveryType;
    }

    @Override
    public void run() {
        // The handler is installed for this run only, so every exit below repeats the reset to
        // null.
        Thread.currentThread().setUncaughtExceptionHandler(SCDeliveryService.LOGGER);
        // A status of 0 is the only value that allows delivery; anything else stops the service
        // before the try block, so notification 105 is not cancelled on this path.
        if (SecureStorage.getSecretStatus(service.context) != 0) {
            ErrorReportLogger.logVerbose("SCDeliveryService", "Skip Delivery. (Not Activate)");
            service.service.stopSCServiceSelf();
            Thread.currentThread().setUncaughtExceptionHandler(null);
            return;
        }
        try {
            // Types 6 and 4 broadcast the server-check notification here and the server-success
            // one after a successful delivery request.
            if (deliveryType == 6
                    || deliveryType == 4) {
                service.service.broadcastConfirmingServerNotification();
            }

            // Cancel All Action
            if (service.statusMonitor.isCancelAll()) {

                // With cancel-all set, a fixed 180/80001 state is recorded as a failed delivery
                // (status 2) stamped with the current GMT minute, and the error notification is
                // broadcast.
                SyncState syncState = new SyncState(180,
                        80001);

                Date date = new Date();
                // The shared formatter's time zone is set to GMT before each format call, so the
                // stamp is in GMT whatever zone other code left on it.
                ServerConfig.DATE_MINUTE_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);
                String lastSuccessDate = ServerConfig.DATE_MINUTE_FORMAT.format(date);
                // PeriodicalTimerExpiredReceiver経由
                PeriodicalTimerExpiredReceiver.notifyUpdateSucceeded(service.context, false,
                        syncState.secondaryCode, deliveryType);
                service.updateDownloadStatus(deliveryType, lastSuccessDate,
                        2, syncState);

                service.service.broadcastDeliveryErrorNotification();

                ErrorReportLogger.logVerbose("SCDeliveryService", "CANCELED : startDelivery");
                // Each early return stops the service itself because a return skips the stop call
                // that follows the finally block.
                service.service.stopSCServiceSelf();
                Thread.currentThread().setUncaughtExceptionHandler(null);
                return;
            }

            // Types 1, 2, 3 and 6 block in checkAndWaitForWifi before going on, and only type 6
            // passes the debug flag; types 4 and 5 skip the wait.
            final boolean checkWifi = deliveryType == 1
                    || deliveryType == 2
                    || deliveryType == 3
                    || deliveryType == 6;
            final boolean isDebug = deliveryType == 6;

            if (checkWifi) {
                ErrorReportLogger.logVerbose("SCDeliveryService", "DeliveryRun Runnable run()");
                WifiStateObservable.checkAndWaitForWifi(service.service, isDebug);
            }

            // The timestamp is taken after the Wi-Fi wait, so it records when delivery starts
            // rather than when the run began.
            Date date = new Date();
            ServerConfig.DATE_MINUTE_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);
            String lastDeliverTime = ServerConfig.DATE_MINUTE_FORMAT.format(date);

            ConnectivityManager connManager = (ConnectivityManager) service.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is stored on the service, so other code reading
            // service.networkInfo sees this run's value.
            service.networkInfo = connManager.getActiveNetworkInfo();

            if (service.networkInfo == null || !service.networkInfo.isConnected()) {
                ErrorReportLogger.logDebug("SCDeliveryService", "network unavailable.  mNetInfo = "
                        + service.networkInfo);

                // When no network is connected, a fixed 130/30001 failure is reported the same way
                // as the cancel case.
                SyncState syncState = new SyncState(
                        130,
                        30001);

                // PeriodicalTimerExpiredReceiver経由
                PeriodicalTimerExpiredReceiver.notifyUpdateSucceeded(service.context, false,
                        syncState.secondaryCode, deliveryType);

                service.updateDownloadStatus(deliveryType, lastDeliverTime,
                        2, syncState);

                service.service.broadcastDeliveryErrorNotification();

                ErrorReportLogger.logDebug("SCDeliveryService", "ERROR : startDelivery");
                service.service.stopSCServiceSelf();
                Thread.currentThread().setUncaughtExceptionHandler(null);
                return;
            }

            ErrorReportLogger.logVerbose("SCDeliveryService", "mNetInfo: getType = "
                    + service.networkInfo.getType());

            // CheckTimeThread runs alongside the delivery request; this method never joins it.
            CheckTimeThread checkTime = new CheckTimeThread(service);
            checkTime.start();

            ErrorReportLogger.logVerbose("SCDeliveryService", "hasTicket is " + SyncFlag.isEnabled()
                    + "and set false");
            SyncFlag.setEnabled(false);

            SyncState syncState = service.requestManager.startDelivery(accountId);

            if (syncState.primaryCode == 0) {
                if (deliveryType == 6
                        || deliveryType == 4) {
                    service.service.broadcastServerSuccessNotification();
                }

                // A successful request still ends as a failure (status 2 with the request's own
                // codes) if startDownload2 returns false.
                if (service.startDownload2()) {
                    // PeriodicalTimerExpiredReceiver経由
                    PeriodicalTimerExpiredReceiver.notifyUpdateSucceeded(service.context, true, 0,
                            deliveryType);
                    service.updateDownloadStatus(deliveryType, lastDeliverTime,
                            5, syncState);

                    ErrorReportLogger.logVerbose("SCDeliveryService", "SUCCESS : startDelivery");

                } else {
                    // PeriodicalTimerExpiredReceiver経由
                    PeriodicalTimerExpiredReceiver.notifyUpdateSucceeded(service.context, false,
                            syncState.secondaryCode, deliveryType);
                    service.updateDownloadStatus(deliveryType, lastDeliverTime,
                            2, syncState);

                    service.service.broadcastDeliveryErrorNotification();

                    ErrorReportLogger.logVerbose("SCDeliveryService", "ERROR : startDelivery");
                }
            } else {
                // PeriodicalTimerExpiredReceiver経由
                PeriodicalTimerExpiredReceiver.notifyUpdateSucceeded(service.context, false,
                        syncState.secondaryCode, deliveryType);
                service.updateDownloadStatus(deliveryType, lastDeliverTime,
                        2, syncState);
                // Primary code 111 replaces the error broadcast with login notification 601, whose
                // URL is the configured error URL followed by the tertiary code.
                if (syncState.primaryCode != 111) {
                    service.service.broadcastDeliveryErrorNotification();
                } else {
                    final Bundle b = new Bundle();
                    final ServerConfig serverSettings = new ServerConfig(service.context);
                    final String loginUrl = serverSettings.getErrorUrl() + syncState.tertiaryCode;
                    b.putString("URL", loginUrl);
                    NotificationHelper.showLoginNotification(service.context,
                            601, b);
                }
                ErrorReportLogger.logVerbose("SCDeliveryService", "ERROR : startDelivery");
            }

            // The firmware check runs only when the max level is 2, after either outcome of the
            // delivery request.
            if (AppInfo.getMaxLevel() == 2) {
                service.startFirmwareCheck(true, false, false);
            }

            // Types 1, 2 and 6 upload ads and logs while type 5 uploads only logs, each only when
            // isFirstAppSettings returns true.
            if ((deliveryType == 1
                    || deliveryType == 2
                    || deliveryType == 6)
                    && SCDeliveryService.isFirstAppSettings()) {
                service.requestManager.startAdAndLogUpload();
            }

            if (deliveryType == 5
                    && SCDeliveryService.isFirstAppSettings()) {
                service.requestManager.startLogUpload();
            }
        } finally {
            // The finally block cancels notification 105 on every exit from the try block,
            // including the cancel and no-network returns and exceptions.
            NotificationManager notificationManager = (NotificationManager) service.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(105);
        }
        // Reached only when the try block completes without a return or an exception.
        service.service.stopSCServiceSelf();
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }
}
