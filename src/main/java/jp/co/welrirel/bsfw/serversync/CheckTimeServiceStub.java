/*
 * Service side of the time queries. onTransact matches the code sent by CheckTimeServiceProxy,
 * checks the token, calls the subclass's getTime, getLastTime or getTimeAt, and writes the
 * no-exception marker followed by the int result. asInterface returns the local object when the
 * binder is in this process and a new proxy otherwise.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

abstract public class CheckTimeServiceStub extends Binder implements CheckTimeService {

    private static final String DESCRIPTOR = "jp.co.welrirel.bsfw.serversync.ISCCheckTimeService";

    /**
     * Transaction numbers the proxy sends; getTime is FIRST_CALL_TRANSACTION, and the next two
     * follow by one each.
     */
    static final int TRANSACTION_getTime = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_getLastTime = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getTimeAt = IBinder.FIRST_CALL_TRANSACTION + 2;

    public CheckTimeServiceStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static CheckTimeService asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        // Finds this object only because the constructor attached it under the same DESCRIPTOR.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof CheckTimeService))) {
            return ((CheckTimeService) iin);
        }
        return new CheckTimeServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getTime: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getTime();
                reply.writeNoException();
                // Written after the no-exception marker because the proxy reads in that order.
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getLastTime: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getLastTime();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getTimeAt: {
                data.enforceInterface(DESCRIPTOR);
                // Only getTimeAt carries an argument, read from the same position the proxy wrote
                // it.
                int nIndex = data.readInt();
                int _result = this.getTimeAt(nIndex);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            default:
                break;
        }
        // Codes not listed fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
