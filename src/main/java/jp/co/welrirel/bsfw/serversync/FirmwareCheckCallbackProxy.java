/*
 * Client side of the firmware-check callback: onCheckResult sends its result as a one-way Binder
 * call to the wrapped IBinder, and FirmwareCheckCallbackStub decodes it with the same descriptor
 * and transaction code 1.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * リモート呼び出し用のプロキシ実装。
 */
class FirmwareCheckCallbackProxy implements FirmwareCheckCallback {
    private IBinder remote;
    FirmwareCheckCallbackProxy(IBinder remote) {
        this.remote = remote;
    }
    @Override
    public IBinder asBinder() {
        return remote;
    }
    public String getDescriptor() {
        return "jp.co.welrirel.bsfw.serversync.ISCCheckFirmwareCallback";
    }

    /** {@inheritDoc} */
    @Override
    public void onCheckResult(boolean isUpdate) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(getDescriptor());
            data.writeInt(isUpdate ? 1 : 0);
            // FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is used and
            // exceptions thrown by the callback do not come back here; true is sent as 1.
            remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        }
        finally {
            data.recycle();
        }
    }
}
