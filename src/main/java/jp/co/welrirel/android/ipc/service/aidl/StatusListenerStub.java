/*
 * Binder subclass for IStatusListener whose conversion and dispatch methods return null or false,
 * so a subclass supplies the listener callbacks themselves.
 */
package jp.co.welrirel.android.ipc.service.aidl;

import android.os.Binder;
import android.os.IBinder;

/**
 * Stub implementation for IStatusListener interface.
 */
public abstract class StatusListenerStub extends Binder implements IStatusListener {

    public StatusListenerStub() {
    }

    /**
     * Returns null for any binder passed in, including null.
     */
    public static IStatusListener asInterface(IBinder obj) {
        return null;
    }

    @Override
    public IBinder asBinder() {
        // Returns null rather than this object, so callers get no binder from it.
        return null;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) {
        // Returning false reports every transaction code as unhandled.
        return false;
    }
}
