/*
 * Forwards ISCCheckFirmwareService calls across a Binder connection. Each call packs its arguments
 * into a Parcel and sends it under the matching transaction code from CheckFirmwareServiceStub. It
 * then rethrows any exception the remote side reported. Every call is synchronous, so transact
 * blocks until the remote onTransact returns.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class CheckFirmwareServiceProxy implements ISCCheckFirmwareService {

    /**
     * Binder of the remote service; every call is sent through it, and asBinder returns it
     * unchanged.
     */
    private IBinder remote;

    CheckFirmwareServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    public String getInterfaceDescriptor() {
        return "jp.co.welrirel.bsfw.serversync.ISCCheckFirmwareService";
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void checkFirmware(boolean force) throws RemoteException {
        // Both parcels come from the shared pool and are recycled in the finally block, so they go
        // back even when transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data
                    .writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCCheckFirmwareService");
            // The boolean travels as an int, 1 or 0; the stub reads any non-zero value as true.
            _data.writeInt(((force) ? (1) : (0)));
            remote.transact(CheckFirmwareServiceStub.TRANSACTION_checkFirmware, _data,
                    _reply, 0);
            // Rethrows on this side any exception the service wrote into the reply before
            // returning.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void registerCallback(FirmwareCheckCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data
                    .writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCCheckFirmwareService");
            // A null callback is sent as a null binder instead of causing a NullPointerException
            // here.
            _data
                    .writeStrongBinder((((callback != null)) ? ((callback
                            .asBinder())) : (null)));
            remote.transact(CheckFirmwareServiceStub.TRANSACTION_registerCallback, _data,
                    _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void unregisterCallback(FirmwareCheckCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data
                    .writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCCheckFirmwareService");
            _data
                    .writeStrongBinder((((callback != null)) ? ((callback
                            .asBinder())) : (null)));
            remote.transact(CheckFirmwareServiceStub.TRANSACTION_unregisterCallback, _data,
                    _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

}
