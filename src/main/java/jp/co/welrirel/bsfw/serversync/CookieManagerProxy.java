/*
 * Client side of the cookie-manager Binder interface. Each method packs the interface token and
 * its arguments into a pooled Parcel, sends it synchronously through the wrapped IBinder with a
 * fixed transaction code, and unpacks the reply. CookieManagerStub.asInterface creates this object
 * when the binder belongs to another process. On the far side, CookieManagerStub.onTransact reads
 * the same fields in the same order. Because IBinder.FIRST_CALL_TRANSACTION is 1, codes 1 to 7
 * here must stay equal to the stub's offsets 0 to 6, and the descriptor string must match its
 * DESCRIPTOR.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** リモート呼び出し用のプロキシ実装。 */
class CookieManagerProxy implements ICookieManager {
    /**
     * Binder of the service object; asBinder hands it back so callers can compare it or link to
     * it.
     */
    private IBinder remote;
    CookieManagerProxy(IBinder remote) {
        this.remote = remote;
    }
    @Override
    public IBinder asBinder() {
        return remote;
    }
    public String getDescriptor() {
        // Written as the interface token of every request; the stub's enforceInterface rejects a
        // request whose token differs, so this must equal CookieManagerStub.DESCRIPTOR.
        return "jp.co.welrirel.bsfw.serversync.ICookieManager";
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEnabled() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(getDescriptor());
            // Code 1 maps to TRANSACTION_isEnabled; flags 0 makes the call block until the stub
            // has written its reply.
            remote.transact(1, _data, _reply, 0);
            // Rethrows an exception that the service reported in place of writeNoException; it
            // must come before reading the result because the status header precedes the value in
            // the reply.
            _reply.readException();
            // The stub encodes the boolean as 1 or 0, so any non-zero value reads as true.
            _result = 0!=_reply.readInt();
        }
        finally {
            // Both parcels go back to the pool in finally, so they are released even when transact
            // or readException throws.
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /** {@inheritDoc} */
    @Override
    public String getCookie(String cookieURL) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken(getDescriptor());
            // The URL is the only argument and the stub reads it with one readString, so a null
            // URL arrives as null.
            _data.writeString(cookieURL);
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
            // Returns null when the service answered with a null string.
            _result = _reply.readString();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasSession() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(getDescriptor());
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
            _result = 0!=_reply.readInt();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /** {@inheritDoc} */
    @Override
    public void flushCookies() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getDescriptor());
            // Void calls still pass a reply parcel and call readException, so a failure inside the
            // service surfaces here as an exception.
            remote.transact(4, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void clearCookies() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getDescriptor());
            remote.transact(5, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void syncCookies() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getDescriptor());
            remote.transact(6, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setCookie(String cookieURL, String cookieStr) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getDescriptor());
            // URL first, then cookie string, because the stub reads them in this order; swapping
            // the two writes would swap the arguments on the far side.
            _data.writeString(cookieURL);
            _data.writeString(cookieStr);
            remote.transact(7, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
