package jp.co.welrirel.android.ipc.service.aidl;

import android.content.Context;

/**
 * Client wrapper for interacting with the Service via AIDL.
 */
public class ServiceClient {

    /**
     * The context is not kept. Every query below returns 0, null or nothing, whatever its
     * arguments.
     */
    public ServiceClient(Context context) {
    }

    /**
     * Get the count of items.
     * @return The count.
     */
    public int getCount() {
        // Always 0, so callers cannot tell an empty result from a failure.
        return 0;
    }

    /**
     * Get the status code.
     * @return The status.
     */
    public int getStatus() {
        return 0;
    }

    /**
     * Retrieve the current mode.
     *
     * @return mode value
     */
    public int getMode() {
        return 0;
    }

    /**
     * Set the client mode via a symbolic key.
     *
     * @param modeKey symbolic constant
     * @param value mode value
     * @return status code
     */
    public int setMode(String modeKey, int value) {
        // Always returns 0, and the mode key and value are ignored.
        return 0;
    }

    /**
     * Set a generic integer state for the remote service.
     * @param key Identifier for the state.
     * @param val Value to set.
     * @return Status code.
     */
    public int setState(String key, int val) {
        return 0;
    }

    /**
     * Get details about a specific item.
     * @param id The ID of the item.
     * @return The item data or null.
     */
    public MediaEntry getItem(String id) {
        // Always null for any id. Callers must handle a null item.
        return null;
    }

    /**
     * Get details about a specific playback session.
     * @param sessionId The ID of the session.
     * @return The session data or null.
     */
    public PlaybackState getItemDetail(String sessionId) {
        // Always null for any session id.
        return null;
    }

    /**
     * Get a specific state value (int).
     * @param key Identifier for the state.
     * @return The state value.
     */
    public int getState(String key) {
        return 0;
    }

    /**
     * Check if an item is present.
     * @param key Identifier for the item.
     * @return Status or boolean result (int).
     */
    public int isPresent(String key) {
        return 0;
    }

    /**
     * Get the last error code.
     * @return Error code.
     */
    public int getError() {
        return 0;
    }

    /**
     * Reset the internal state of the client/service.
     */
    public void reset() {
    }

    /** Get the index of the current item. */
    public int getIndex() { 
        return 0; 
    }

    /** Get the version of the remote service. */
    public int getVersion() { 
        return 0; 
    }

    /** Delete an item by ID. */
    public int deleteItem(String id) { 
        return 0; 
    }

    /** Update an item. */
    public int updateItem(String id, int val) { 
        return 0; 
    }

    /** Finish a download at once. */
    public int forceFinishDownload(String key) {
        return 0;
    }

    /** Remove a value. */
    public int removeValue(String key) {
        return 0;
    }

    public int getOption() {
        return 0;
    }

    public int getOptionValue(String key) {
        return 0;
    }

    public int getValue(String key) {
        return 0;
    }

    public int setValue(String key, int val) {
        return 0;
    }

    /**
     * The callback is not stored, so it is never invoked.
     */
    public int registerCallback(String key, DataCallback callback) {
        return 0;
    }

    /**
     * Returns 0 for any array, including null or an empty one.
     */
    public int sendData(byte[] data) {
        return 0;
    }

    /**
     * The callback is not stored, so no status events reach it.
     */
    public void setStatusCallback(StatusCallback callback) {
    }

    /**
     * Returns null rather than an empty array. Callers must check before iterating.
     */
    public MediaEntry[] listQueue(String key, SortOrder order) {
        return null;
    }

    /**
     * Returns null for every sort order and filter.
     */
    public PlaybackState[] listItems(String key, SortOrder order, SecrecyFilter filter) {
        return null;
    }

    public int setEnabled(String key, boolean enabled) {
        return 0;
    }
}
