/*
 * Runs one password login or relogin for LoginService on the login handler thread: a network
 * check, then the login call, then callbacks. On success it cancels notification 601 and reports a
 * logout when loginId is null, or the login message otherwise. A failure goes to
 * handleLoginResult. The finally block stops the service that reLogin started, including after the
 * early offline return.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.app.NotificationManager;

import jp.co.welrirel.bsfw.serversync.SyncState;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * ログイン実行ハンドラ
 */
class LoginRunnable implements Runnable {
    final LoginService owner;
    private String loginId;

    public LoginRunnable(LoginService owner, int requestType, String loginId) {
        this.owner = owner;
        this.loginId = loginId;

    }

    @Override
    public void run() {
        try {
            Thread.currentThread().setUncaughtExceptionHandler(LoginService.BASIC_LOGIN_RUN_HANDLER);

        // ネットワークチェック
        if(!owner.checkNetwork(owner.context)){
            owner.statusMonitor.setDownloading(false);
            return;
        }

        SyncState result = owner.loginClient.login();
        if (result.primaryCode == 0) {
            ErrorReportLogger.logVerbose("SCLoginService", "Success: Login");
            NotificationManager notificationManager = (NotificationManager) owner.context
                    .getSystemService(owner.context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(601);
            }
            // passwordLogin passes a null message, so a successful login from that route always
            // ends in notifyLoggedOut.
            if (loginId == null) {
                owner.callbacks.notifyLoggedOut();
            } else {
                owner.callbacks.notifyLoginMessage(loginId);
            }
        } else {
            ErrorReportLogger.logVerbose("SCLoginService", "Error: Login");
            owner.handleLoginResult(result, owner.context);
        }
        // The busy flag that reLogin set is released here whether the login succeeded or failed.
        owner.statusMonitor.setDownloading(false);
        Thread.currentThread().setUncaughtExceptionHandler(null);
        } finally {
            owner.service.stopSCServiceSelf();
        } 
    }
}
