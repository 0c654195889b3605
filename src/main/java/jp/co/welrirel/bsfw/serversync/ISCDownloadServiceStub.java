/*
 * Receives ISCDownloadService calls over Binder and dispatches them to the abstract methods a
 * service subclass implements. Callers get an ISCDownloadService through asInterface, which hands
 * back this object itself in the same process and otherwise wraps the binder in
 * SCDownloadServiceProxy. For each transaction code, onTransact checks the interface token, reads
 * the arguments in the exact order the proxy wrote them, and calls the method. It then writes a
 * no-exception marker followed by any result. The codes and argument order form a contract shared
 * with SCDownloadServiceProxy, so a change on one side must be mirrored on the other.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of ISCDownloadService; the codes match SCDownloadServiceProxy.
 */
abstract public class ISCDownloadServiceStub extends Binder implements ISCDownloadService {

    /**
     * Interface token that every proxy call writes first and that enforceInterface checks; it is
     * also the key under which attachInterface registers this object for queryLocalInterface.
     */
    static final String DESCRIPTOR = "jp.co.welrirel.bsfw.serversync.ISCDownloadService";

    /**
     * Codes run from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 14 in a fixed order;
     * renumbering any of them breaks proxies that still send the old value.
     */
    static final int TRANSACTION_addDownloadList = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_addDownloadListWithFuncFlag = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_cancelAll = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_cancelSampleDownload = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_delete = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_deleteAll = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_downloadSampleContent = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_getProgress = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_restart = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_restartAll = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_getCookie = IBinder.FIRST_CALL_TRANSACTION + 14;

    public ISCDownloadServiceStub() {
        // Registers this object under DESCRIPTOR so that asInterface in the same process finds it
        // and skips parceling.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the local object when queryLocalInterface finds one
     * implementing ISCDownloadService, and a new SCDownloadServiceProxy otherwise, so in-process
     * calls run directly without Parcel traffic.
     */
    public static ISCDownloadService asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof ISCDownloadService))) {
            return ((ISCDownloadService) iin);
        }
        return new SCDownloadServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answers the standard descriptor query with DESCRIPTOR; it is handled before any
            // token check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_addDownloadList: {
                data.enforceInterface(DESCRIPTOR);
                // Reads one int and then twelve strings, matching the order in which the proxy's
                // addDownloadList writes type, title, url and the rest; the boolean result travels
                // as 1 or 0.
                boolean _result = this.addDownloadList(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_addDownloadListWithFuncFlag: {
                data.enforceInterface(DESCRIPTOR);
                // Takes the same thirteen arguments as addDownloadList followed by one more int,
                // read last because the proxy writes it last.
                boolean _result = this.addDownloadListWithFuncFlag(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_startDownload: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.startDownload(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_cancel: {
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read left to right, so the first int is the type and the second
                // the id, as the proxy writes them.
                this.cancel(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cancelAll: {
                data.enforceInterface(DESCRIPTOR);
                this.cancelAll(data.readInt());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cancelSampleDownload: {
                data.enforceInterface(DESCRIPTOR);
                this.cancelSampleDownload(data.readInt());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_delete: {
                data.enforceInterface(DESCRIPTOR);
                this.delete(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_deleteAll: {
                data.enforceInterface(DESCRIPTOR);
                this.deleteAll(data.readInt());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_downloadSampleContent: {
                data.enforceInterface(DESCRIPTOR);
                this.downloadSampleContent(data.readInt(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getProgress: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getProgress(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_restart: {
                data.enforceInterface(DESCRIPTOR);
                this.restart(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_restartAll: {
                data.enforceInterface(DESCRIPTOR);
                this.restartAll(data.readInt());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);
                // The callback arrives as a binder and is turned into a DownloadCallback through
                // DownloadCallbackStub.asInterface before registration.
                this.registerCallback(data.readInt(), DownloadCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface(DESCRIPTOR);
                // Unregistering reads only the binder, with no type int before it.
                this.unregisterCallback(DownloadCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getCookie: {
                data.enforceInterface(DESCRIPTOR);
                // Takes no arguments beyond the token; the int result follows the no-exception
                // marker, which is the order in which the proxy reads them.
                int _result = this.getCookie();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            default: {
                break;
            }
        }
        // Unknown codes fall through to Binder.onTransact, which handles the standard system
        // transactions and otherwise reports the code as not handled.
        return super.onTransact(code, data, reply, flags);
    }
}
