/*
 * Declares the Binder calls for starting a firmware check with a force flag and for adding or
 * removing FirmwareCheckCallback listeners.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISCCheckFirmwareService extends IInterface {
    void checkFirmware(boolean force) throws RemoteException;

    void registerCallback(FirmwareCheckCallback callback) throws RemoteException;

    void unregisterCallback(FirmwareCheckCallback callback) throws RemoteException;
}
