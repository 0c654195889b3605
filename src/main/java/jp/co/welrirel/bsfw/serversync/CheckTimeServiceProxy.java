/*
 * Client side of the time service. Each method sends a Parcel holding the ISCCheckTimeService
 * token and any argument, then waits for the synchronous reply. It rethrows any remote exception
 * and reads a single int result.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class CheckTimeServiceProxy implements CheckTimeService {

    private IBinder remote;

    CheckTimeServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public int getTime() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        // Assigned only inside the try; if transact or readException throws, the exception leaves
        // the method and _result is never returned.
        int _result;
        try {
            _data
                    .writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCCheckTimeService");
            remote.transact(CheckTimeServiceStub.TRANSACTION_getTime, _data, _reply, 0);
            // Must run before readInt, because the stub writes the no-exception marker first and
            // the int after it.
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
    
    @Override
    public int getLastTime() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data
                    .writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCCheckTimeService");
            remote.transact(CheckTimeServiceStub.TRANSACTION_getLastTime, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    
    @Override
    public int getTimeAt(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data
                    .writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCCheckTimeService");
            // The index is passed through unchecked; what an out-of-range value does is up to the
            // service's getTimeAt.
            _data.writeInt(index);
            remote.transact(CheckTimeServiceStub.TRANSACTION_getTimeAt, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }    
    /**
     * Returns the same string the methods above write as their interface token.
     */
    public String getInterfaceDescriptor() {
        return "jp.co.welrirel.bsfw.serversync.ISCCheckTimeService";
    }
}
