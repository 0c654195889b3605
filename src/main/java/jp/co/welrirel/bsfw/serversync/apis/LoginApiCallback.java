/*
 * Routes the login service's callbacks to the listener held by a LoginApi. Each override writes a
 * verbose log under the tag "SCLoginApi" and then calls the matching listener method. onComplete
 * calls onActivateFinished, onMessage calls loadLoginUrl, onCancel calls onLoginFinished, and
 * onNext calls onLoginFinishedUrl. The listener is read from the api each time a callback runs, so
 * it can be set or changed after this object is created.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import jp.co.welrirel.bsfw.serversync.ISCLoginCallbackStub;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * ログイン処理のコールバックを受け、状態に応じてリスナへ通知する。
 *
 */
class LoginApiCallback extends ISCLoginCallbackStub {
    /**
     * The owning LoginApi, which supplies both the listener and the isAllowedError check on every
     * callback.
     */
    final LoginApi api;

    /**
     * コンストラクタ
     * 
     * @param loginApi LoginApi
     */
    LoginApiCallback(final LoginApi loginApi) {
        super();
        api = loginApi;
    }

    @Override
    public void onComplete() {
        ErrorReportLogger.logVerbose("SCLoginApi", "onActivateFinished check.");
        // The four success-path callbacks notify only when a listener is set and
        // api.isAllowedError(1) returns true; otherwise the event is logged and dropped.
        if (api.listener != null && api.isAllowedError(1)) {
            api.listener.onActivateFinished();
        }
    }

    @Override
    public void onError(int errorNum) {
        ErrorReportLogger.logVerbose("SCLoginApi", "onReceivedError check. errorNum = " + errorNum);
        // Errors skip the isAllowedError check and reach any registered listener with the raw
        // error number.
        if (api.listener != null) {
            api.listener.onReceivedError(errorNum);
        }
    }

    @Override
    public void onMessage(String url) {
        ErrorReportLogger.logVerbose("SCLoginApi", "loadLoginUrl check. url = " + url + "");
        if (api.listener != null && api.isAllowedError(1)) {
            api.listener.loadLoginUrl(url);
        }
    }

    @Override
    public void onCancel() {
        ErrorReportLogger.logVerbose("SCLoginApi", "onLoginFinished check.");
        if (api.listener != null && api.isAllowedError(1)) {
            api.listener.onLoginFinished();
        }
    }

    @Override
    public void onNext(String jsonLoginRes) {
        ErrorReportLogger.logVerbose("SCLoginApi", "onLoginFinishedUrl check. url = " + jsonLoginRes + "");
        if (api.listener != null && api.isAllowedError(1)) {
            api.listener.onLoginFinishedUrl(jsonLoginRes);
        }
    }
}
