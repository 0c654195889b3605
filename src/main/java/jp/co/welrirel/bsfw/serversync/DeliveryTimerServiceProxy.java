/*
 * Client side of ISCDeliveryTimerService. Both calls send the interface token, block until the
 * service replies, rethrow any remote exception and decode one int from the reply.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class DeliveryTimerServiceProxy implements DeliveryTimerService
{
    private IBinder remote;

    DeliveryTimerServiceProxy(IBinder remote)
    {
        this.remote = remote;
    }

    public String getInterfaceDescriptor()
    {
    	return "jp.co.welrirel.bsfw.serversync.ISCDeliveryTimerService";
    }

    @Override
    public IBinder asBinder()
    {
        return this.remote;
    }

    @Override
    public int startTimer(boolean flg) throws RemoteException
    {
        // Only an initial value; a failing call throws instead, so -1 reaches the caller only if
        // the service itself returned it.
        int result = -1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCDeliveryTimerService");
            // The flag is sent as 1 or 0; the stub treats any non-zero int as true.
            data.writeInt(flg ? 1 : 0);
            this.remote.transact(DeliveryTimerServiceStub.TRANSACTION_startTimer, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        }
        finally
        {
            // Recycled even if transact throws, which returns both parcels to the pool.
            reply.recycle();
            data.recycle();
        }
        return result;
    }
    
    @Override
    public boolean isTimerRunning() throws RemoteException
    {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCDeliveryTimerService");
            this.remote.transact(DeliveryTimerServiceStub.TRANSACTION_isTimerRunning, data, reply, 0);
            reply.readException();
            // The stub writes 1 or 0, and any non-zero value is taken as true.
            result = reply.readInt() != 0;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
