/*
 * Declares three int-returning queries that CheckTimeServiceProxy and CheckTimeServiceStub carry
 * across a Binder connection.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IInterface;
import android.os.RemoteException;

public interface CheckTimeService extends IInterface {
    
    public int getTime() throws RemoteException;

    public int getLastTime() throws RemoteException;
    
    public int getTimeAt(int index) throws RemoteException;
}
