/*
 * Receives the binding that DownloadApi.bind requests and writes the results straight into that
 * api's package-private fields. On connect it wraps the binder, reads the cookie and registers the
 * api's CallbackAdapter, and only then notifies the listener. On disconnect it clears connected
 * and notifies the listener if a proxy had been obtained.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import jp.co.welrirel.bsfw.serversync.ISCDownloadServiceStub;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/***********************************************************************
 * クラス名： DownloadConnection
 **********************************************************************/
class DownloadConnection implements ServiceConnection {

    /** DownloadApi */
    final DownloadApi api;

    /**
      * コンストラクタ
      * @param api DownloadApi
      */
    DownloadConnection(DownloadApi api) {
        this.api = api;
    }

    /**
     * サービス接続処理
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        // 接続できたかどうか
        api.connected = true;

        // connected was set true before this conversion, so it stays true even if the proxy is
        // null or registration throws, and setListener would still announce the connection.
        api.downloadService = ISCDownloadServiceStub.asInterface(iBinder);

        if (api.downloadService == null) {
            ErrorReportLogger.logWarn("SCDownloadApi", "mDownloadService == null");
        } else {
            ErrorReportLogger.logVerbose("SCDownloadApi", "mDlConnection is created.");

            try {
                // The cookie must be read before registerCallback, which takes it, and before any
                // DownloadApi command, each of which passes it.
                api.cookie = api.downloadService.getCookie();
                api.downloadService.registerCallback(api.cookie, api.callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logWarn("SCDownloadApi", "RemoteException");
                // On failure the listener is not told of the connection, although downloadService
                // keeps the proxy.
                return;
            }

            // DownloadApi利用者に接続を通知
            if (api.listener != null) {
                api.listener.onDownloadServiceConnected();
            } else {
                // With no listener yet, setListener delivers onDownloadServiceConnected later,
                // because connected is already true.
                ErrorReportLogger.logDebug("SCDownloadApi", "call setListener before bindService");
            }
        }
    }

    /**
     * サービス切断時処理
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // 接続できたかどうか
        api.connected = false;

        // downloadService is never cleared, so this check only tells whether a proxy was ever
        // obtained; if not, the listener is not notified.
        if (api.downloadService == null) {
            ErrorReportLogger.logDebug("SCDownloadApi", "mDownloadService == null");
        } else {
            if (api.listener != null) {
                api.listener.onDownloadServiceDisconnected();
            }
        }
    }

}
