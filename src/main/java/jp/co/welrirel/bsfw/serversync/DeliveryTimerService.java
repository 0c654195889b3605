/*
 * Declares two Binder calls: one takes a flag and returns an int, the other returns a boolean.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IInterface;
import android.os.RemoteException;

public interface DeliveryTimerService extends IInterface {
    public abstract int startTimer(boolean flg) throws RemoteException;
    public abstract boolean isTimerRunning() throws RemoteException;
}
