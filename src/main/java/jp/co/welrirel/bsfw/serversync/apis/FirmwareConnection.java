/*
 * Binding callbacks for FirmwareApi. On connect it stores the service interface in the owner,
 * registers the owner's callback and tells the listener. On disconnect it clears the connected
 * flag and tells the listener.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import jp.co.welrirel.bsfw.serversync.CheckFirmwareServiceStub;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * @see android.os.ServiceConnection
 */
class FirmwareConnection implements ServiceConnection {

    final FirmwareApi mOwner;
    
    FirmwareConnection(final FirmwareApi owner) {
        this.mOwner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Set before the service is resolved, so setListener reports a connection even if
        // registration below fails.
        mOwner.mConnected = true;

        mOwner.mFirmwareService = CheckFirmwareServiceStub.asInterface(service);
        if (null == mOwner.mFirmwareService) {
            ErrorReportLogger.logWarn(FirmwareApi.TAG, "mFirmwareService == null");
        }

        try {
            mOwner.mFirmwareService.registerCallback(mOwner.mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
            ErrorReportLogger.logWarn(FirmwareApi.TAG, "RemoteException");
            // If registration fails, the listener is not told of the connection, so no
            // onFirmwareServiceConnected arrives for this binding.
            return;
        }
        
        if (null != mOwner.mListener) {
            mOwner.mListener.onFirmwareServiceConnected();
        } else {
            ErrorReportLogger.logDebug(FirmwareApi.TAG, "call setListener before bindService");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; mFirmwareService keeps the old interface.
        mOwner.mConnected = false;
        if (null != mOwner.mListener) {
            mOwner.mListener.onFirmwareServiceDisconnected();
        }
    }
}
