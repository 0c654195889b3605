/*
 * Receives ISCCheckFirmwareService calls on the service side and dispatches them to the abstract
 * methods a subclass implements. onTransact checks the interface token, unpacks the arguments a
 * CheckFirmwareServiceProxy wrote, calls the method and writes an empty success reply. asInterface
 * hands out either the local object or a new proxy, so callers use one interface in either
 * process.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

abstract public class CheckFirmwareServiceStub extends Binder implements ISCCheckFirmwareService {

    /**
     * Must equal the token string the proxy writes, or enforceInterface rejects the call with a
     * SecurityException.
     */
    private static final String DESCRIPTOR = 
        "jp.co.welrirel.bsfw.serversync.ISCCheckFirmwareService";

    /**
     * Proxy and stub must agree on each number, so changing one here changes what every client's
     * calls are dispatched to.
     */
    static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_checkFirmware = IBinder.FIRST_CALL_TRANSACTION + 2;

    public CheckFirmwareServiceStub() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
        // returns it directly.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static ISCCheckFirmwareService asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        // Non-null only when the binder lives in this process; calls then skip Parcel packing
        // entirely.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null)
            && (iin instanceof ISCCheckFirmwareService))) {
            return ((ISCCheckFirmwareService) iin);
        }
        // The binder belongs to another process, so it is wrapped and each call is marshalled.
        return new CheckFirmwareServiceProxy(obj);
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
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);
                FirmwareCheckCallback _arg0;
                _arg0 = FirmwareCheckCallbackStub
                        .asInterface(data.readStrongBinder());
                this.registerCallback(_arg0);
                // Reached only when the method returned normally; an exception it throws leaves
                // onTransact instead.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface(DESCRIPTOR);
                FirmwareCheckCallback _arg0;
                _arg0 = FirmwareCheckCallbackStub
                        .asInterface(data.readStrongBinder());
                this.unregisterCallback(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_checkFirmware: {
                data.enforceInterface(DESCRIPTOR);
                // Decodes the 1-or-0 int the proxy wrote for the force flag.
                boolean _arg1 = (0 != data.readInt());
                this.checkFirmware(_arg1);
                reply.writeNoException();
                return true;
            }
            default:
                break ;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
