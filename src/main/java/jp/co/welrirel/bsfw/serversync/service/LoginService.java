/*
 * Exposes login, activation and account registration to clients and reports results through
 * registered callbacks. activate and reLogin use the status monitor's downloading flag as a busy
 * lock, start the service and post an ActivateRunnable or LoginRunnable to the login handler;
 * those runnables clear the flag and stop the service. handleLoginResult turns a failed SyncState
 * into a login URL callback for primary code 111, or otherwise an error code, and reports a
 * network error instead when offline. setUserAccount registers synchronously on the caller's
 * thread.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.ISCLoginCallback;
import jp.co.welrirel.bsfw.serversync.ISCLoginServiceStub;
import jp.co.welrirel.bsfw.serversync.LoginCallbackList;
import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.serversync.ServerLoginImpl;
import jp.co.welrirel.bsfw.serversync.SyncState;
import jp.co.welrirel.bsfw.serversync.ExceptionLogHandler;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * 認証系のサービス実装クラス
 */
public class LoginService extends ISCLoginServiceStub {
    private static final String TAG = "SCLoginService";

    /** activate 完了を通知するアクション */
    public static final String ACTION_ACTIVATE_COMPLETED = "jp.co.welrirel.bsfw.ACTIVATE_COMPLETED";

    /**
     * Uncaught-exception handlers that the runnables install for the length of their runs.
     */
    static final ExceptionLogHandler ACTIVATE_RUN_HANDLER = new ExceptionLogHandler("ActivateRun");

    static final ExceptionLogHandler BASIC_LOGIN_RUN_HANDLER = new ExceptionLogHandler(
            "BasicLoginRun");

    /**
     * サーバー設定値へのアクセスを提供する<br>
     */
    private ServerConfig serverSettings;

    /**
     * ログインリクエスト処理クライアント<br>
     */
    ServerLoginImpl loginClient;

    /**
     * Registered callbacks, shared with the runnables, which call its notify methods from the
     * handler thread.
     */
    LoginCallbackList callbacks = new LoginCallbackList();

    SCStatusMonitor statusMonitor;

    Context context;

    SCService service;

    private Handler loginHandler;

    /**
     * コンストラクタ
     */
    public LoginService(SCService service) {
        // serverSettings生成
        this.serverSettings = new ServerConfig(service);

        loginClient = new ServerLoginImpl(service);

        statusMonitor = service.getStatusMonitor();
        loginHandler = service.getLoginHandler();
        this.service = service;
        // The service doubles as the Context for network checks, secret lookups and broadcasts.
        this.context = this.service;
        ErrorReportLogger.logVerbose(TAG, "SCLoginService is created");
    }

    /**
     * Reports the error and releases the busy flag, so another login or activation can start.
     */
    private void endOperation(int errorCode) {
        callbacks.notifyLoginError(errorCode);
        statusMonitor.setDownloading(false);
    }

    /**
     * Activate完了をブロードキャストで通知する.
     */
    public static void sendActivateCompleted(Context context) {
        Intent intent = new Intent(ACTION_ACTIVATE_COMPLETED);
        // Implicit broadcasts no longer reach manifest receivers (SyncReceiver): addressed to the app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * ログイン結果通知つかさどるハンドラ<br>
     * Login/ActivateのBG処理結果に応じて適切なCallbackを発行する。
     * 
     * @param result ログイン処理結果のDTO
     */
    final void handleLoginResult(final SyncState result, final Context context) {
        final int errorCode = result.secondaryCode;
        // Code 111 sends the error URL with the tertiary code appended to the callbacks and leaves
        // the busy flag alone; the runnables clear it themselves.
        if (result.primaryCode == 111) {
            callbacks.notifyLoginUrl(serverSettings.getErrorUrl()
                    + result.tertiaryCode);
        } else {
            ErrorReportLogger.logVerbose(TAG,
                    "result = " + result.primaryCode + " detail = " + errorCode + " responseCode = "
                            + result.tertiaryCode);
            // ネットワークチェック
            if (errorCode == 10007) {
                // ログイン処理中エラーの場合はネットワークチェックしない
            } else if (!statusMonitor.isActiveNetworkConnected(context)) {
                ErrorReportLogger.logVerbose(TAG, "network unavailable.");
                // ネットワーク不通エラーを優先して通知する
                SyncState networkError = new SyncState(
                        130,
                        30001);
                endOperation(networkError.secondaryCode);
                return;
            }

            endOperation(result.secondaryCode);
        }
    }

    /**
     * ログイン処理開始の前にネットワーク状態をチェックして、ネットワークが通信不可の場合にエラーを通知します。
     * 
     * @return true:オンライン false:オフライン
     */
    final boolean checkNetwork(final Context context) {
        boolean isNetOnline;
        // When offline, the fixed 130/30001 error goes through handleLoginResult, whose
        // endOperation clears the busy flag; the uncaught handler is cleared here because the
        // runnable returns early.
        if (!statusMonitor.isActiveNetworkConnected(context)) {
            isNetOnline = false;
            ErrorReportLogger.logVerbose(TAG, "network unavailable.");
            SyncState result = new SyncState(
                    130, 30001);
            handleLoginResult(result, context);
            Thread.currentThread().setUncaughtExceptionHandler(null);
        } else {
            isNetOnline = true;
        }
        return isNetOnline;
    }

    @Override
    public void activate(final int requestType, final String authId, final String password) {
        //Login中判定
        if (statusMonitor.isDownloading()){
            ErrorReportLogger.logVerbose(TAG, "Login_in_processing");
            return;
        }

        // The flag is taken before the already-activated check, so that check's error path must
        // release it.
        statusMonitor.setDownloading(true);
        // アクティベート済みならActivateリクエストは拒否
        if (SecureStorage.getSecretStatus(context) == 0) {
            SyncState result = new SyncState(
                    110,
                    10008);
            handleLoginResult(result, context);
            statusMonitor.setDownloading(false);
            return;
        }
        Runnable r = new ActivateRunnable(this, requestType, authId, password);
        
        // The service is started before posting so that the runnable's final stop call has a
        // matching start; if the post fails nothing will run, so it is stopped here.
        service.startSCServiceSelf();

        boolean isPosted = loginHandler.post(r);
        if (!isPosted) {
            service.stopSCServiceSelf();
        }
    }

    @Override
    public int getCookie() {
        return statusMonitor.generateUniqueId();
    }

    @Override
    public String getUserId() {
        String userId = loginClient.getUserId();
        if (userId == null) {
            ErrorReportLogger.logVerbose(TAG, "return UserId == null");
        }
        return userId;
    }

    @Override
    public void passwordLogin(final int requestType) {
        // A null message makes a successful login report notifyLoggedOut rather than a login
        // message.
        reLogin(requestType, null);
    }

    @Override
    public void reLogin(final int requestType, final String message) {
        // While busy, 110/10007 is reported to callbacks; the busy flag stays with the running
        // login.
        if (statusMonitor.isDownloading()) {
            SyncState result = new SyncState(
                    110,
                    10007);
            callbacks.notifyLoginError(result.secondaryCode);
            ErrorReportLogger.logVerbose(TAG, "Login_in_processing");
            return;
        }
 
        statusMonitor.setDownloading(true);
        Runnable r = new LoginRunnable(this, requestType, message);
        service.startSCServiceSelf();
        boolean isPosted = loginHandler.post(r);
        if (!isPosted) {
            service.stopSCServiceSelf();
        }
    }

    @Override
    public void registerCallback(final int requestType, final ISCLoginCallback callback) {
        callbacks.registerCallback(requestType, callback);
    }

    @Override
    public boolean setUserAccount(final int requestType, final String authId, final String password) {
        boolean isSucceed = false;
        // Registration goes ahead only when a legacy secret exists; otherwise it returns false
        // after a warning.
        String tid = SecureStorage.loadLegacySecret(context);
        if (tid != null){
            if (statusMonitor.isDownloading()){
                ErrorReportLogger.logDebug(TAG, "Login_in_processing");
                return false;
            }
            statusMonitor.setDownloading(true);
            // Runs synchronously on the caller's thread while holding the busy flag, which is
            // released before the result is examined, so both outcomes free it.
            SyncState result = loginClient.registerLoginInfo(authId, password);
            statusMonitor.setDownloading(false);
            if (result.primaryCode != 0){
                ErrorReportLogger.logDebug(TAG, "Error: setUserAccount");
                return false;
            }
            isSucceed = true;
        } else {
            ErrorReportLogger.logWarn(TAG, "tid == null");
        }
        return isSucceed;
    }

    @Override
    public void unregisterCallback(final ISCLoginCallback callback) {
        callbacks.unregisterCallback(callback);
    }

}
