/*
 * Client-side binder proxy for the login service. Each interface method writes the interface token
 * and its arguments into a Parcel, sends them with a synchronous transact under a fixed code,
 * rethrows any exception the remote side wrote, and reads back a reply value if there is one. The
 * proxy holds no state except the remote IBinder. Every call therefore blocks the caller until the
 * service answers, and fails with RemoteException if the service process is gone.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class SCLoginServiceProxy implements ISCLoginService
{
    /**
     * Written first into every request; the receiving side normally checks it with
     * enforceInterface, so it must match the descriptor the service is registered under.
     */
    private static final String DESCRIPTOR = "jp.co.welrirel.bsfw.serversync.ISCLoginService";

    /**
     * Codes the service dispatches on; they equal FIRST_CALL_TRANSACTION plus 0 to 7, since that
     * constant is 1. Each code must pair with the same method and argument order on the receiving
     * side, or the call runs another method or reads misaligned data.
     */
    private static final int TRANSACTION_getCookie          = 1;
    private static final int TRANSACTION_registerCallback   = 2;
    private static final int TRANSACTION_unregisterCallback = 3;
    private static final int TRANSACTION_activate           = 4;
    private static final int TRANSACTION_reLogin            = 5;
    private static final int TRANSACTION_passwordLogin      = 6;
    private static final int TRANSACTION_setUserAccount     = 7;
    private static final int TRANSACTION_getUserId          = 8;

    /**
     * The remote service binder, set once at construction and returned by asBinder.
     */
    private IBinder mRemote;

    SCLoginServiceProxy(IBinder remote)
    {
        mRemote = remote;
    }

    public String getInterfaceDescriptor()
    {
        return DESCRIPTOR;
    }

    @Override
    public void activate(int cookie, String mServerName, String regiCode) throws RemoteException
    {
        // Arguments go out in declaration order, the int and then the two strings, and must be
        // read back in that order. Both Parcels come from the pool and are returned in finally,
        // even when transact throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(cookie);
            _data.writeString(mServerName);
            _data.writeString(regiCode);
            // Flag 0 makes the call synchronous, so the reply is waited for even though this
            // method returns nothing.
            mRemote.transact(TRANSACTION_activate, _data, _reply, 0);
            // Rethrows an exception the service recorded in the reply; without this a remote
            // failure would pass silently.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    @Override
    public IBinder asBinder()
    {
        return mRemote;
    }

    @Override
    public int getCookie() throws RemoteException
    {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_getCookie, _data, _reply, 0);
            _reply.readException();
            // The reply holds the exception header first and then the int, so the int can only be
            // read after readException has consumed that header.
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getUserId() throws RemoteException
    {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_getUserId, _data, _reply, 0);
            _reply.readException();
            // readString yields null if the service wrote a null string.
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void passwordLogin(int cookie) throws RemoteException
    {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(cookie);
            mRemote.transact(TRANSACTION_passwordLogin, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void reLogin(int cookie, String url) throws RemoteException
    {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(cookie);
            _data.writeString(url);
            mRemote.transact(TRANSACTION_reLogin, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void registerCallback(int cookie, ISCLoginCallback cb) throws RemoteException
    {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(cookie);
            // A null callback is sent as a null binder instead of throwing here; otherwise the
            // callback's binder is sent along with the cookie, so the service can call back into
            // this process.
            _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
            mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean setUserAccount(int cookie, String userId, String password) throws RemoteException
    {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean result = false;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(cookie);
            _data.writeString(userId);
            _data.writeString(password);
            mRemote.transact(TRANSACTION_setUserAccount, _data, _reply, 0);
            _reply.readException();
            // The boolean arrives as an int: 0 becomes false, while 1 or any other nonzero value
            // becomes true.
            result = (0 != _reply.readInt());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }

    @Override
    public void unregisterCallback(ISCLoginCallback cb) throws RemoteException
    {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Unlike registerCallback, no cookie is written; only the callback binder is sent.
            _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
            mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
