/*
 * Receives ISCLoginService calls over Binder and dispatches them to the abstract login methods a
 * service subclass implements. asInterface gives back this object when the caller is in the same
 * process and otherwise wraps the binder in SCLoginServiceProxy. Each onTransact case checks the
 * token, reads the arguments in the order the proxy writes them, and calls the method. It then
 * writes a no-exception marker followed by any result.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of ISCLoginService; the codes match SCLoginServiceProxy.
 */
abstract public class ISCLoginServiceStub extends Binder implements ISCLoginService {

    private static final String DESCRIPTOR = "jp.co.welrirel.bsfw.serversync.ISCLoginService";

    /**
     * Plain numbers 1 to 8; since FIRST_CALL_TRANSACTION is 1, these equal FIRST_CALL_TRANSACTION
     * + 0 to + 7, and the proxy must send exactly these values.
     */
    static final int TRANSACTION_getCookie          = 1;
    static final int TRANSACTION_registerCallback   = 2;
    static final int TRANSACTION_unregisterCallback = 3;
    static final int TRANSACTION_activate           = 4;
    static final int TRANSACTION_reLogin            = 5;
    static final int TRANSACTION_passwordLogin      = 6;
    static final int TRANSACTION_setUserAccount     = 7;
    static final int TRANSACTION_getUserId          = 8;

    public ISCLoginServiceStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static ISCLoginService asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        // Finds this stub itself when caller and service share a process, so those calls then run
        // without parceling.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof ISCLoginService))) {
            return ((ISCLoginService) iin);
        }
        return new SCLoginServiceProxy(obj);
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
            case TRANSACTION_getCookie: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getCookie();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The int is read before the binder because the proxy writes it first.
                // ISCLoginCallbackStub.asInterface yields null for a null binder, the local
                // callback object in the same process, or otherwise a LoginCallbackProxy whose
                // calls are one-way.
                ISCLoginCallback _arg1 = ISCLoginCallbackStub.asInterface(data.readStrongBinder());
                this.registerCallback(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface(DESCRIPTOR);
                // Converted the same way as in registerCallback, but here no int precedes the
                // binder.
                ISCLoginCallback _arg0 = ISCLoginCallbackStub.asInterface(data.readStrongBinder());
                this.unregisterCallback(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_activate: {
                data.enforceInterface(DESCRIPTOR);
                // Reads an int and then two strings in that order; swapping the two readString
                // calls would silently exchange the values.
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                this.activate(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_reLogin: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                this.reLogin(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_passwordLogin: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                this.passwordLogin(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setUserAccount: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                // The boolean result is sent as 1 or 0 after the no-exception marker.
                boolean _result = this.setUserAccount(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getUserId: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getUserId();
                reply.writeNoException();
                // writeString also accepts null, so a null user id reaches the caller as null.
                reply.writeString(_result);
                return true;
            }
            default: {
                break;
            }
        }
        // Codes outside 1 to 8, other than the descriptor query, go to Binder.onTransact.
        return super.onTransact(code, data, reply, flags);
    }
}
