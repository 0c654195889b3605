/*
 * Binding callbacks for LoginApi, written straight into its package-private fields. On connect
 * they store the login service, fetch a cookie into appId, register the callback under that cookie
 * and signal onLoginStarted. On disconnect they signal onLoginFinished.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import jp.co.welrirel.bsfw.serversync.ISCLoginServiceStub;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * @see android.os.ServiceConnection
 */
class LoginConnection implements ServiceConnection {
    final LoginApi mLoginApi;
    
    LoginConnection(final LoginApi loginapi) {
        this.mLoginApi = loginapi;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Set before the null check below, so connected stays true even when no usable interface
        // was obtained.
        mLoginApi.connected = true;
        mLoginApi.loginService = ISCLoginServiceStub.asInterface(service);

        if (null == mLoginApi.loginService) {
            ErrorReportLogger.logError("SCLoginApi", "mLoginService == null");
            return;
        }

        // サービスに接続できたことを確認するためのログ出力
        ErrorReportLogger.logVerbose("SCLoginApi", "mLoginConnection is created.");

        try {
            // If getCookie fails, appId keeps its earlier value and the registration below still
            // runs with it.
            mLoginApi.appId = mLoginApi.loginService.getCookie();
        } catch (RemoteException e) {
            e.printStackTrace();
            ErrorReportLogger.logError("SCLoginApi", "RemoteException");
        }

        try {
            // A failure here is only logged; onLoginStarted is still signalled afterwards.
            mLoginApi.loginService.registerCallback(mLoginApi.appId, mLoginApi.callback);
        } catch (RemoteException e) {
            e.printStackTrace();
            ErrorReportLogger.logError("SCLoginApi", "RemoteException");
        }

        if (null != mLoginApi.listener) {
            mLoginApi.listener.onLoginStarted();
        } else {
            ErrorReportLogger.logWarn("SCLoginApi", "call setListener befor bind");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mLoginApi.connected = false;
        // onLoginFinished is signalled only when a service had been obtained and a listener is
        // set.
        if (null == mLoginApi.loginService) {
            ErrorReportLogger.logError("SCLoginApi", "mLoginService == null");
        } else if (null != mLoginApi.listener) {
            mLoginApi.listener.onLoginFinished();
        }
    }
}
