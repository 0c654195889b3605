/*
 * Client for the firmware check service. bindFirmwareService starts the binding;
 * FirmwareConnection then fills mFirmwareService, sets mConnected and registers mCallback, and
 * FirmwareCallbackAdapter passes each check result to mListener. Those package-private fields are
 * the state the three classes share. checkFirmware reaches the service only once a connection has
 * delivered it; before that it reports false through the listener.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import jp.co.welrirel.bsfw.serversync.FirmwareCheckCallback;
import jp.co.welrirel.bsfw.serversync.ISCCheckFirmwareService;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * CheckFirmwareServiceの接続、切断、チェックを行うクラス<br>
 */
public class FirmwareApi
{
    /** Log tag */
    static final String TAG = FirmwareApi.class.getSimpleName();
    private Context mContext;

    /** CheckFirmwareServiceとバインド完了時にtrueになる */
    boolean mConnected = false;
    /** CheckFirmwareServiceのCallback */
    FirmwareCheckCallback mCallback = new FirmwareCallbackAdapter(this);
    /** 通知用リスナ */
    FirmwareListener mListener;
    
    /** FWチェック用サービスのインターフェース */
    ISCCheckFirmwareService mFirmwareService;
    /** ServiceConnection */
    private ServiceConnection mConnection = new FirmwareConnection(this);

    /**
     * コンストラクタ<br>
     * @param context Context
     */
    public FirmwareApi(final Context context) {
        mContext = context;
    }
    
    /**
     * FWチェック対象のCallbackになるように、CheckFirmwareServiceへ接続
     */
    public void bindFirmwareService() {
        // The action is the interface's class name and the component is pinned to SCService in
        // this app's own package.
        Intent intent = new Intent(ISCCheckFirmwareService.class.getName());
        intent.setClassName(mContext.getPackageName(), "jp.co.welrirel.bsfw.serversync.service.SCService");

        // A false return means the binding could not be started; it is only logged, and
        // mFirmwareService then stays unset.
        if (false == mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            ErrorReportLogger.logVerbose(TAG, "bindService NG");
        } else {
            ErrorReportLogger.logVerbose(TAG, "bindService OK");
        }
    }
    
    /**            
     * リスナーの設定<br>
     * ここで設定したリスナーから値を受け取る<br>
     * @param l FirmwareListener 実装クラス
     */
    public void setListener(final FirmwareListener l) {
        ErrorReportLogger.logVerbose(TAG, "setListener");
        if (null == l) {
            ErrorReportLogger.logWarn(TAG, "listener is null");
            return;
        }
        mListener = l;
        // If the service is already connected, the new listener is told at once, so setListener
        // works before or after the connection completes.
        if (mConnected) {
            mListener.onFirmwareServiceConnected();
        }
    }
    
    /**
     * CheckFirmwareServiceへ接続解除
     */
    public void unbindFirmwareService() {
        // バインドを解除
        if (null == mFirmwareService) {
            // Nothing is unregistered or unbound if no connection ever delivered the service.
            ErrorReportLogger.logError(TAG, "mFirmwareService == null");
            return;
        }

        try {
            // The callback is unregistered before unbinding, while the binder is still usable; a
            // RemoteException is logged and unbinding still goes ahead.
            mFirmwareService.unregisterCallback(mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
            ErrorReportLogger.logError(TAG,"RemoteException");
        }
        mContext.unbindService(mConnection);
    }
    
    /**
     * アップデートのチェック要求<br>
     * CheckFirmwareServiceにbindしていない場合はFirmwareListener#onFinished(false)を通知する<br>
     * 結果は　FirmwareListener#onFinished()を通知する
     */
    public void checkFirmware() {
        if (null == mFirmwareService) {
            ErrorReportLogger.logError(TAG, "mFirmwareService == null");
            // Reports false when no service is held; this dereferences mListener, so setListener
            // must have been called first.
            mListener.onFinished(false);
            return;
        }

        try {
            // The result arrives later through mCallback rather than as a return value; a
            // RemoteException is reported as false right away.
            mFirmwareService.checkFirmware(false);
        } catch (RemoteException e) {
            e.printStackTrace();
            mListener.onFinished(false);
        }
    }
}
