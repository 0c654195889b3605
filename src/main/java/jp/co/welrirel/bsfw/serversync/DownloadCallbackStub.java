/*
 * Receives download notifications on the callback side and dispatches them to an abstract
 * subclass. onTransact matches the transaction code sent by DownloadCallbackProxy, checks the
 * interface token, reads the arguments in the order the proxy wrote them and calls the matching
 * method. No case writes anything to the reply, which matches the proxy's one-way calls that never
 * read one. asInterface hands back the local callback when it lives in this process and a new
 * proxy otherwise.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

abstract public class DownloadCallbackStub extends Binder implements DownloadCallback {

    private static final String DESCRIPTOR = "jp.co.welrirel.bsfw.serversync.ISCDownloadCallback";

    /**
     * Ten consecutive codes starting at FIRST_CALL_TRANSACTION, in an order that differs from the
     * interface's declarations, so proxy and stub must both keep using these constants rather than
     * declaration positions.
     */
    static final int TRANSACTION_onDownloadPercent = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_onFileName = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_onFileComplete = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_onFinish = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_onFileProgress = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 9;

    public DownloadCallbackStub() {
        // Attaching under DESCRIPTOR lets asInterface return this object itself to in-process
        // callers, so their notifications call the methods directly without a Parcel.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static DownloadCallback asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // A local object of another interface type falls through to the proxy branch.
        if (((iin != null) && (iin instanceof DownloadCallback))) {
            return ((DownloadCallback) iin);
        }
        return new DownloadCallbackProxy(obj);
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
            case TRANSACTION_onDownloadPercent: {
                // Each case checks the token first; a parcel written for another interface makes
                // enforceInterface throw, and the method is not called.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                // No writeNoException follows, because the call was one-way and nothing reads a
                // reply.
                this.onDownloadPercent(_arg0);
                return true;
            }
            case TRANSACTION_onFileName: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                // Yields null when the proxy wrote a null string.
                _arg0 = data.readString();
                this.onFileName(_arg0);
                return true;
            }
            case TRANSACTION_onFileComplete: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                this.onFileComplete(_arg0);
                return true;
            }
            case TRANSACTION_onStart: {
                data.enforceInterface(DESCRIPTOR);
                this.onStart();
                return true;
            }
            case TRANSACTION_onFinish: {
                data.enforceInterface(DESCRIPTOR);
                this.onFinish();
                return true;
            }
            case TRANSACTION_onError: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onError(_arg0);
                return true;
            }
            case TRANSACTION_onProgress: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                // The first int read becomes the first argument and the second read follows,
                // mirroring the proxy's write order; for onProgress(3, 10) the proxy writes 3 then
                // 10, and this case calls onProgress(3, 10).
                _arg0 = data.readInt();
                int _arg1;
                _arg1 = data.readInt();
                this.onProgress(_arg0, _arg1);
                return true;
            }
            case TRANSACTION_onStatusChanged: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onStatusChanged(_arg0);
                return true;
            }
            case TRANSACTION_onFileProgress: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                int _arg1;
                _arg1 = data.readInt();
                this.onFileProgress(_arg0, _arg1);
                return true;
            }
            case TRANSACTION_onResult: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onResult(_arg0);
                return true;
            }
            default: {
                break;
            }
        }
        // Codes not matched above, including unknown ones, go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
