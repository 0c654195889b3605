/*
 * Receives ISCLoginCallback calls over Binder and dispatches them to the abstract callback methods
 * a client implements. asInterface returns this object directly in the same process and otherwise
 * wraps a remote binder in LoginCallbackProxy. Unlike the service stubs, no case writes anything
 * to reply, because LoginCallbackProxy sends every call one-way and no caller reads an answer.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of ISCLoginCallback. The proxy sends every call one-way.
 */
abstract public class ISCLoginCallbackStub extends Binder implements ISCLoginCallback {

    static final String DESCRIPTOR = "jp.co.welrirel.bsfw.serversync.ISCLoginCallback";

    /**
     * Codes FIRST_CALL_TRANSACTION + 0 to + 4 are also used by LoginCallbackProxy, so both sides
     * must keep the same numbering.
     */
    static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_onNext = IBinder.FIRST_CALL_TRANSACTION + 4;

    public ISCLoginCallbackStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static ISCLoginCallback asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof ISCLoginCallback))) {
            return ((ISCLoginCallback) iin);
        }
        return new LoginCallbackProxy(obj);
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
            case TRANSACTION_onComplete: {
                data.enforceInterface(DESCRIPTOR);
                this.onComplete();
                return true;
            }
            case TRANSACTION_onError: {
                data.enforceInterface(DESCRIPTOR);
                // Reads the single int that the proxy's send helper writes for onError.
                this.onError(data.readInt());
                return true;
            }
            case TRANSACTION_onMessage: {
                data.enforceInterface(DESCRIPTOR);
                // onMessage and onNext each carry one string, possibly null, which the proxy
                // writes directly.
                this.onMessage(data.readString());
                return true;
            }
            case TRANSACTION_onCancel: {
                data.enforceInterface(DESCRIPTOR);
                this.onCancel();
                return true;
            }
            case TRANSACTION_onNext: {
                data.enforceInterface(DESCRIPTOR);
                this.onNext(data.readString());
                return true;
            }
            default: {
                break;
            }
        }
        // Unrecognised codes go to Binder.onTransact.
        return super.onTransact(code, data, reply, flags);
    }
}
