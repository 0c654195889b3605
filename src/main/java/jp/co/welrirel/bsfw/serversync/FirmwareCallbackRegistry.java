/*
 * Keeps remote FirmwareCheckCallback listeners in a RemoteCallbackList and delivers one firmware
 * check result to each of them. Register and unregister ignore a null callback and log it. All
 * three methods synchronize on the registry, so a broadcast through this object never overlaps a
 * registration change.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class FirmwareCallbackRegistry {
    public static final String TAG = FirmwareCallbackRegistry.class.getSimpleName();

    private RemoteCallbackList callbackList = new RemoteCallbackList<FirmwareCheckCallback>();

    public synchronized void register(FirmwareCheckCallback cb) {
        ErrorReportLogger.logVerbose(TAG, "registerCallback");
        if (cb != null) {
            callbackList.register(cb);
        } else {
            ErrorReportLogger.logVerbose(TAG, "cb == null");
        }
    }

    public synchronized void broadcastResult(boolean isUpdate) {
        // beginBroadcast must be paired with finishBroadcast. A RemoteException from one callback
        // is caught inside the loop, so the other callbacks still get the result and the pairing
        // is kept.
        int count = callbackList.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                ((FirmwareCheckCallback) callbackList.getBroadcastItem(i)).onCheckResult(isUpdate);
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logVerbose(TAG, "RemoteException");
            }
        }
        callbackList.finishBroadcast();
    }

    public synchronized void unregister(FirmwareCheckCallback cb) {
        ErrorReportLogger.logVerbose(TAG, "unregisterCallback");
        if (cb != null) {
            callbackList.unregister(cb);
        } else {
            ErrorReportLogger.logVerbose(TAG, "cb == null");
        }
    }
}
