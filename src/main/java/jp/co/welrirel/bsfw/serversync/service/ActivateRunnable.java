/*
 * Runs one activation request on the login handler thread, using the owning LoginService's client,
 * status monitor and callbacks. It checks the network first, then activates. On success it resets
 * the periodic timers, notifies callbacks and broadcasts completion; a failure goes to
 * handleLoginResult. Each path that returns normally clears the owner's busy flag, and the finally
 * block stops the service that LoginService.activate started, even after an exception.
 */
package jp.co.welrirel.bsfw.serversync.service;

import jp.co.welrirel.bsfw.serversync.timer.PeriodicalTimerExpiredReceiver;
import jp.co.welrirel.bsfw.serversync.SyncState;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * アクティベーション実行ハンドラ
 */
class ActivateRunnable implements Runnable {
    final LoginService owner;
    String userId;
    String password;

    public ActivateRunnable(LoginService owner, int requestType, String userId, String password) {
        this.owner = owner;
        this.userId = userId;
        this.password = password;
    }

    @Override
    public void run() {
        try {
            Thread.currentThread().setUncaughtExceptionHandler(LoginService.ACTIVATE_RUN_HANDLER);

            // ネットワークチェック
            if(!owner.checkNetwork(owner.context)){
                owner.statusMonitor.setDownloading(false);
                return;
            }

            // The credentials captured at construction are passed through unchanged, and a
            // primaryCode of 0 is the only value treated as success.
            SyncState result = owner.loginClient.activateAndClearCookies(userId, password);
            if (result.primaryCode == 0) {
                ErrorReportLogger.logVerbose("SCLoginService", "Success: Activate");
                PeriodicalTimerExpiredReceiver.resetTimers(owner.context);
                owner.callbacks.notifyLoggedIn();
                LoginService.sendActivateCompleted(owner.context);
            } else {
                ErrorReportLogger.logVerbose("SCLoginService", "Error: Activate");
                owner.handleLoginResult(result, owner.context);
            }
            owner.statusMonitor.setDownloading(false);
            Thread.currentThread().setUncaughtExceptionHandler(null);
        } finally {
            owner.service.stopSCServiceSelf();
        }
    }
}
