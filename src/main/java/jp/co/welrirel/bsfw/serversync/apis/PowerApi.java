/*
 * Client for the power service. bindPowerService binds to SCService, PowerConnection stores the
 * interface in mPowerService and clears it on disconnect, and the set methods forward on/off
 * requests. Each set method returns -1 when no interface is held and 0 otherwise.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import jp.co.welrirel.bsfw.serversync.ISCPowerService;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class PowerApi {
    
    private static final String TAG = "SCPowerApi";
    private Context mContext;
    /**
     * Written by PowerConnection; it is null until connected and again after a disconnect, and the
     * set methods test it first.
     */
    ISCPowerService mPowerService = null;
    private ServiceConnection mConnection = new PowerConnection(this);

    public PowerApi(Context context) {
        mContext = context;
    }
    
    public void bindPowerService() {
        // The action is named after the interface and the component is pinned to SCService in this
        // app's package.
        Intent intent = new Intent(ISCPowerService.class.getName());
        intent.setClassName(mContext.getPackageName(), "jp.co.welrirel.bsfw.serversync.service.SCService");
        if (false == mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
        {
            ErrorReportLogger.logVerbose(TAG, "bindService NG");
        } else {
            ErrorReportLogger.logVerbose(TAG, "bindService OK");
        }
    }

    public void unbindPowerService() {
        // Android throws IllegalArgumentException here if this connection was never bound.
        mContext.unbindService(mConnection);
        ErrorReportLogger.logVerbose(TAG, "unbindService OK");
    }
    
    public int setWifiPower(boolean power) {
         
        if (mPowerService == null) {
            ErrorReportLogger.logVerbose(TAG, "setWifiPower:mPowerService == null");
            return -1;
        }
        try {
            // The int the service returns is not used; the 0 below means only that the request was
            // sent, or that a RemoteException was logged.
            mPowerService.setWifiPower(power);
        } catch (RemoteException e) {
            ErrorReportLogger.logVerbose(TAG, "Error: RemoteException.");
            e.printStackTrace();
        }
        return 0;
    }

    public int set3GPower(boolean power) {
        
        // Same contract as setWifiPower: -1 when not connected, otherwise 0 whatever the remote
        // outcome; set3GData below follows it too.
        if (mPowerService == null) {
            ErrorReportLogger.logDebug(TAG, "set3GPower:mPowerService == null");
            return -1;
        }
        try {
            mPowerService.set3GPower(power);
        } catch (RemoteException e) {
            ErrorReportLogger.logVerbose(TAG, "Error: RemoteException.");
            e.printStackTrace();
        }
        return 0;
    }

    public int set3GData(boolean power) {
        if (mPowerService == null) {
            ErrorReportLogger.logVerbose(TAG, "set3GData:mPowerService == null");
            return -1;
        }
        try {
            mPowerService.set3GData(power);
        } catch (RemoteException e) {
            ErrorReportLogger.logVerbose(TAG, "Error: RemoteException.");
            e.printStackTrace();
        }
        return 0;
    }
}
