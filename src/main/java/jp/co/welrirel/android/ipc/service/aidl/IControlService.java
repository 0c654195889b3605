package jp.co.welrirel.android.ipc.service.aidl;

import android.os.IInterface;

/**
 * AIDL interface for the control/management service.
 */
public interface IControlService extends IInterface {
    
    /**
     * Get the current status code.
     */
    int getStatus();

    /**
     * Get the current mode value associated with a mode key.
     * @param modeKey Symbolic mode key
     */
    int getModeOf(String modeKey);

    /**
     * Get the current mode.
     */
    int getMode();

    /**
     * Set the mode for a given key.
     * @param modeKey Symbolic mode key
     * @param val New mode value
     */
    int setModeOf(String modeKey, int val);

    /**
     * Implementations define every method here. The comments describe intent only.
     */
    int getVersion();

    int getVersionOf(String namespace);

    int getCount();

    int getTotal();

    int getTotalOf(String name);

    /**
     * Counterpart of getTotalOf for the same name.
     */
    int setTotalOf(String name, int val);

    /**
     * Has no return code, unlike the other setters, so failure cannot be reported here.
     */
    void removeItem(String key);

    /**
     * Register a remote callback for receiving data updates.
     * @param id Identifier for the callback
     * @param callback The callback to register
     */
    int registerCallback(String id, IRemoteCallback callback);

    int getItemFlag(String type);

    /**
     * The parameter is named for an item id or an extra, and the interface fixes no format for it.
     */
    int setItemFlag(String itemIdOrExtra, int flags);

    /**
     * Set an enabled/disabled flag for an item identified by key.
     * @param data Item identifier
     * @param enabled True to enable, false to disable
     */
    int setEnabled(String data, boolean enabled);

    int getErrorOf(String key);

    int setIntValue(String stateKey, int value);

    /**
     * Register a listener for status updates.
     * @param key Identifier for the listener
     * @param listener The listener to register
     */
    void registerListener(String key, IStatusListener listener);

    int getError();
}
