/*
 * Client-side proxy that turns each ISCPowerService call into a Binder transaction on the wrapped
 * IBinder. Every method writes the interface token and the flag as int 1 or 0, makes a blocking
 * call, rethrows an exception written by the remote side and reads one int result. The transaction
 * codes are FIRST_CALL_TRANSACTION plus 0, 1 and 2 for Wi-Fi, 3G power and 3G data, and the
 * receiving stub must decode the same codes and token.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PowerServiceProxy implements ISCPowerService {

    private IBinder remote;

    PowerServiceProxy(IBinder binder) {
        remote = binder;
    }

    public String getInterfaceDescriptor() {
        return "jp.co.welrirel.bsfw.serversync.ISCPowerService";
    }

    public IBinder asBinder() {
        return remote;
    }

    public int setWifiPower(boolean onOff) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must equal the descriptor returned by getInterfaceDescriptor, or the
            // receiving side rejects the call.
            data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCPowerService");
            data.writeInt(onOff ? 1 : 0);
            // Flag 0 makes this a two-way call that waits for the reply, unlike FLAG_ONEWAY.
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    public int set3GPower(boolean onOff) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCPowerService");
            data.writeInt(onOff ? 1 : 0);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public int set3GData(boolean onOff) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCPowerService");
            data.writeInt(onOff ? 1 : 0);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION + 2, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

}
