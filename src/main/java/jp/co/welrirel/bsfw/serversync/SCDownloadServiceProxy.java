/*
 * Sends ISCDownloadService calls to a remote binder as synchronous transactions, as the
 * counterpart of ISCDownloadServiceStub. Every method follows the same sequence: obtain data and
 * reply parcels, then write the interface token and the arguments in the order the stub reads
 * them, and transact with flags 0. It then rethrows any exception the service reported via
 * readException, reads the result if there is one, and recycles both parcels in finally. The
 * transaction codes and descriptor come from ISCDownloadServiceStub, so the two classes must
 * change together.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ISCDownloadService with synchronous calls.
 */
class SCDownloadServiceProxy implements ISCDownloadService
{
    /**
     * Binder of the service, set only in the constructor and returned unchanged by asBinder.
     */
    private IBinder remote;

    SCDownloadServiceProxy(IBinder remote)
    {
        this.remote = remote;
    }

    /**
     * Returns the same token that every call writes first; this method itself sends nothing over
     * the binder.
     */
    public String getInterfaceDescriptor()
    {
        return ISCDownloadServiceStub.DESCRIPTOR;
    }

    /**
     * Returns the remote binder rather than this wrapper, so writing this interface into a Parcel
     * through asBinder sends the service's own binder.
     */
    @Override
    public IBinder asBinder()
    {
        return this.remote;
    }

    @Override
    public boolean addDownloadList(int type, String title, String url, String pcom, String mcom, String size, String hash, String exten, String disposition, String mimetype, String nstat, String dnmRc, String lastDnrdTime) throws RemoteException
    {
        // Overwritten once readInt succeeds; if transact or readException throws, the exception
        // propagates and this default is never returned.
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            // The token must come first because the stub's enforceInterface reads it before any
            // argument.
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            // One int and twelve strings follow, in exactly the order in which the stub's readInt
            // and twelve readString calls consume them; a null string is written and read back as
            // null.
            data.writeInt(type);
            data.writeString(title);
            data.writeString(url);
            data.writeString(pcom);
            data.writeString(mcom);
            data.writeString(size);
            data.writeString(hash);
            data.writeString(exten);
            data.writeString(disposition);
            data.writeString(mimetype);
            data.writeString(nstat);
            data.writeString(dnmRc);
            data.writeString(lastDnrdTime);
            // Flags 0 make the call synchronous, so the calling thread blocks until the service
            // has filled reply.
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_addDownloadList, data, reply, 0);
            // Reads the marker the stub writes with writeNoException and throws if the service
            // reported an exception instead, so this must come before reading the result.
            reply.readException();
            // The stub sends the boolean as 1 or 0, and any nonzero int counts as true.
            result = reply.readInt() != 0;
        }
        finally
        {
            // Both parcels come from Parcel's pool and are returned on every path, including when
            // transact throws.
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public boolean addDownloadListWithFuncFlag(int type, String title, String url, String pcom, String mcom, String size, String hash, String exten, String disposition, String mimetype, String nstat, String dnmRc, String lastDnrdTime, int param) throws RemoteException
    {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            data.writeInt(type);
            data.writeString(title);
            data.writeString(url);
            data.writeString(pcom);
            data.writeString(mcom);
            data.writeString(size);
            data.writeString(hash);
            data.writeString(exten);
            data.writeString(disposition);
            data.writeString(mimetype);
            data.writeString(nstat);
            data.writeString(dnmRc);
            data.writeString(lastDnrdTime);
            // The extra int goes last, after the twelve strings, matching the stub, which reads it
            // after lastDnrdTime.
            data.writeInt(param);
            // Uses the separate code for this variant, so the stub reads the extra int only in
            // this case.
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_addDownloadListWithFuncFlag, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Same sequence with a single int argument and a boolean result.
     */
    @Override
    public boolean startDownload(int type) throws RemoteException
    {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            data.writeInt(type);
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_startDownload, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public void cancel(int type, int id) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            data.writeInt(type);
            // Type then id; the stub reads them in this order, so swapping these two writes would
            // exchange the values on the service side.
            data.writeInt(id);
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_cancel, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Void calls still use a reply parcel and readException so that a service-side exception
     * reaches the caller.
     */
    @Override
    public void cancelAll(int type) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            data.writeInt(type);
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_cancelAll, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void cancelSampleDownload(int type) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            data.writeInt(type);
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_cancelSampleDownload, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Writes type and id in the same order as cancel, matching the stub's delete case.
     */
    @Override
    public void delete(int type, int id) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            data.writeInt(type);
            data.writeInt(id);
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_delete, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void deleteAll(int type) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            data.writeInt(type);
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_deleteAll, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void downloadSampleContent(int type, String title, String url) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            data.writeInt(type);
            // Title comes before url, as the stub's two readString calls expect.
            data.writeString(title);
            data.writeString(url);
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_downloadSampleContent, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getProgress(int type, int id) throws RemoteException
    {
        // Replaced by the service's int once the reply is read without an exception.
        int result = -1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            data.writeInt(type);
            data.writeInt(id);
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_getProgress, data, reply, 0);
            reply.readException();
            // Read only after readException has confirmed that the service reported no exception;
            // the meaning of the value is decided by the service.
            result = reply.readInt();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public void restart(int type, int id) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            data.writeInt(type);
            data.writeInt(id);
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_restart, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void restartAll(int type) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            data.writeInt(type);
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_restartAll, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void registerCallback(int type, DownloadCallback callback) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            data.writeInt(type);
            // A null callback is sent as a null binder; otherwise its binder is written so the
            // service can call back through it.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_registerCallback, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void unregisterCallback(DownloadCallback callback) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            // Only the binder is sent here, with no type int, matching the stub's
            // unregisterCallback case.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_unregisterCallback, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getCookie() throws RemoteException
    {
        int result = -1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(ISCDownloadServiceStub.DESCRIPTOR);
            // Sends only the interface token, and the service's int comes back after the exception
            // marker.
            this.remote.transact(ISCDownloadServiceStub.TRANSACTION_getCookie, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
