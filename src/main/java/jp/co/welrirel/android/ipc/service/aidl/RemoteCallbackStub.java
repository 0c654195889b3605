package jp.co.welrirel.android.ipc.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Stub implementation for IRemoteCallback.
 * <p>
 * Note: The server implementation must be provided by extending this class.
 */
public abstract class RemoteCallbackStub extends Binder implements IRemoteCallback {

    /**
     * Subclasses must supply onDataReceived, since this class leaves it abstract.
     */
    public RemoteCallbackStub() {
    }

    /**
     * Always returns null, even for a non-null binder. Callers must check for null.
     */
    public static IRemoteCallback asInterface(IBinder obj) {
        return null;
    }

    @Override
    public IBinder asBinder() {
        // Always returns null rather than this object.
        return null;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Always returns false, so no transaction code is handled here.
        return false;
    }
}
