/*
 * Declares three Binder calls that switch Wi-Fi power, 3G power and 3G data on or off, each
 * returning an int.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISCPowerService extends IInterface {

    public int setWifiPower(boolean onOff) throws RemoteException;

    public int set3GPower(boolean onOff) throws RemoteException;

    public int set3GData(boolean onOff) throws RemoteException;

}
