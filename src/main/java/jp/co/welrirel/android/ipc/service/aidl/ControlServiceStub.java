package jp.co.welrirel.android.ipc.service.aidl;

import android.os.Binder;
import android.os.IBinder;

/**
 * Stub implementation for IControlService.
 * <p>
 * Note: The server implementation (subclass) must be provided.
 */
public abstract class ControlServiceStub extends Binder implements IControlService {

    /**
     * Subclasses must implement every IControlService method.
     */
    public ControlServiceStub() {
    }

    /**
     * Always returns null for any binder.
     */
    public static IControlService asInterface(IBinder obj) {
        return null;
    }

    @Override
    public IBinder asBinder() {
        // Returns null rather than this object.
        return null;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) {
        // Always returns false, so no transaction code is dispatched to the interface methods.
        return false;
    }
}
