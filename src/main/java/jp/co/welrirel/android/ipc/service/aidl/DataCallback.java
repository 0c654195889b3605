package jp.co.welrirel.android.ipc.service.aidl;

/**
 * Callback interface for data responses.
 */
public interface DataCallback {
    /**
     * Called when data is received.
     * @param status Status code.
     * @param tag Tag identifying the data.
     * @param data The received data.
     */
    void onData(int status, String tag, byte[] data);
}
