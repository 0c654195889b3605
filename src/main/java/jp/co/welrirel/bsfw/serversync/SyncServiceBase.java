/*
 * Server-side binder stub for the power service. A subclass supplies setWifiPower, set3GPower and
 * set3GData, and onTransact unpacks each incoming call, runs the matching method and writes its
 * int result back. asInterface turns an IBinder into an ISCPowerService, returning this object
 * itself when the caller is in the same process.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SyncServiceBase extends Binder implements ISCPowerService
{
    private static final String DESCRIPTOR = "jp.co.welrirel.bsfw.serversync.ISCPowerService";

    static final int TRANSACTION_setWifiPower = (FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_set3GPower   = (FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_set3GData    = (FIRST_CALL_TRANSACTION + 2);

    public SyncServiceBase() 
    {
        // Registers this object under the descriptor so that queryLocalInterface on it returns
        // this; asInterface relies on that to skip the proxy.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static ISCPowerService asInterface(IBinder obj) 
    {
        if ((obj == null)) 
        {
            return null;
        }
        // Non-null only when the binder lives in this process; a remote binder yields null and
        // falls through to a new PowerServiceProxy.
        IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof ISCPowerService))) 
        {
            return ((ISCPowerService) iin);
        }
        return new PowerServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() 
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException 
    {
        switch (code) 
        {
            // Answers the framework's descriptor query without enforcing the token.
            case INTERFACE_TRANSACTION: 
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_setWifiPower: 
            {
                data.enforceInterface(DESCRIPTOR);
                // Booleans travel as ints: 0 means false and any other value means true; the same
                // holds in the two cases below.
                boolean isPowerOn = (0 != data.readInt());
                int result = this.setWifiPower(isPowerOn);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            
            case TRANSACTION_set3GPower: 
            {
                data.enforceInterface(DESCRIPTOR);
                boolean isPowerOn = (0 != data.readInt());
                int result = this.set3GPower(isPowerOn);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            
            case TRANSACTION_set3GData: 
            {
                data.enforceInterface(DESCRIPTOR);
                boolean isDataOn = (0 != data.readInt());
                int result = this.set3GData(isDataOn);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
        }
        // Codes not listed here fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
