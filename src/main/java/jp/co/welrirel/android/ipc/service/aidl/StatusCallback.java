package jp.co.welrirel.android.ipc.service.aidl;

/**
 * Callback interface for receiving service status events.
 */
public interface StatusCallback {
    /**
     * Called when service starts.
     */
    void onStart();

    /**
     * Called when an item is updated.
     * @param key Item key.
     * @param value Item value.
     */
    void onItem(String key, int value);

    /**
     * Called when progress updates.
     * @param percent Progress value.
     */
    void onProgress(int percent);

    /**
     * Called when time updates.
     * @param timeMillis Time in milliseconds.
     */
    void onTime(long timeMillis);

    /**
     * Called when service finishes.
     */
    void onFinish();

    /**
     * Called when a list of names is available.
     * @param names Array of names.
     */
    void onNames(String[] names);

    /**
     * Called when a batch of properties is updated.
     * @param names Array of names.
     * @param items Array of item IDs.
     * @param levels Array of status levels.
     * @param flags Array of status flags.
     */
    void onBatch(String[] names, int[] items, int[] levels, int[] flags);
}
