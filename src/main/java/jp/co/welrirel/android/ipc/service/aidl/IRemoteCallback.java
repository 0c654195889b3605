package jp.co.welrirel.android.ipc.service.aidl;

import android.os.IInterface;

/**
 * Interface for remote callback.
 */
public interface IRemoteCallback extends IInterface {
    /**
     * Callback method called by the remote service.
     * @param tag Tag identifying the data source or action.
     * @param status Status code or error code.
     * @param data Payload data.
     */
    void onDataReceived(String tag, int status, byte[] data);
}
