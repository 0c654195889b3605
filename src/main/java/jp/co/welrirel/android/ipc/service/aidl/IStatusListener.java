package jp.co.welrirel.android.ipc.service.aidl;

import android.os.IInterface;

/**
 * Listener for Service status updates.
 */
public interface IStatusListener extends IInterface {
    /**
     * Called when a batch of properties is updated.
     */
    void onBatch(String[] names, int[] ids, int[] kinds, int[] flags);

    /**
     * Called when a list of names is available.
     * @param names Array of names.
     */
    void onNames(String[] names);

    /**
     * Called when time updates.
     * @param timeMillis Time in milliseconds.
     */
    void onTime(long timeMillis);

    /**
     * Called when an item changes.
     * @param name Item name.
     * @param flags Item flags.
     */
    void onItem(String name, int flags);

    /**
     * Called when service status changes.
     * @param code Service status code.
     */
    void onStatus(int code);
}
