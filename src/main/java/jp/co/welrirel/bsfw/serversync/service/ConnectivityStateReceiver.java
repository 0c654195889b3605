/*
 * Tracks the mobile data connection state for threads that wait on a shared ServiceStateHolder. An
 * any-data-state broadcast is parsed into a ConnectivityState, stored in the holder, and the
 * holder's waiters are woken. The static cancel() marks the holder cancelled and also wakes them.
 * All reads and writes of the holder happen under its monitor. Until setLockObject has been
 * called, broadcasts and cancel() only log.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class ConnectivityStateReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectivityStateReceiver";


    public static final String ACTION_ANY_DATA_STATE = "android.intent.action.ANY_DATA_STATE";

    static final String EXTRA_STATE = "state";


    /**
     * Static, so every instance and the static cancel() share one holder, and setLockObject on any
     * instance replaces it for all of them. Volatile, so a holder set on one thread is seen by the
     * thread that delivers broadcasts.
     */
    private static volatile ServiceStateHolder lockObject = null;

    /**
     * A missing "state" extra counts as DISCONNECTED; a value that names no ConnectivityState
     * constant makes valueOf throw IllegalArgumentException.
     */
    private static ConnectivityState parseState(Intent intent) {
        String state = intent.getStringExtra(EXTRA_STATE);
        return state != null ? ConnectivityState.valueOf(state) : ConnectivityState.DISCONNECTED;
    }

    /**
     * Sets the cancelled flag only once but wakes every thread waiting on the holder either way,
     * so a repeated cancel still releases waiters. With no holder set, it only logs a warning.
     */
    public static void cancel() {
        ErrorReportLogger.logDebug(TAG, "ConnectivityStateReceiver Canceled");
        if (lockObject != null) {
            synchronized (lockObject) {
                if (lockObject.isCancelled()) {
                    lockObject.notifyAll();
                } else {
                    lockObject.setCancelled(true);
                    lockObject.notifyAll();
                }
            }
        } else {
            ErrorReportLogger.logWarn(TAG, "lockobj is null");
        }

    }

    public void setLockObject(ServiceStateHolder lockObject) {
        this.lockObject = lockObject;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Once the holder is cancelled, broadcasts no longer change the stored state; they only
        // wake the waiters.
        if (lockObject != null) {
            synchronized (lockObject) {
                if (lockObject.isCancelled()) {
                    lockObject.notifyAll();
                } else {

                    String action = intent.getAction();
                    if (action.equals(ACTION_ANY_DATA_STATE)) {

                        ErrorReportLogger.logDebug(TAG, "ACTION_ANY_DATA_CONNECTION_STATE_CHANGED received: " + intent.toString());

                        ConnectivityState state = parseState(intent);

                        if (lockObject.isCancelled()) {
                            lockObject.notifyAll();
                        }
                        // Verify the state.
                        switch (state) {
                            // Only CONNECTED and DISCONNECTED are stored. Any other
                            // ConnectivityState constant leaves the holder unchanged and wakes no
                            // one.
                            case CONNECTED: {
                                lockObject.setState(ConnectivityState.CONNECTED);
                                lockObject.notifyAll();
                                break;
                            }
                            case DISCONNECTED: {
                                lockObject.setState(ConnectivityState.DISCONNECTED);
                                lockObject.notifyAll();
                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        ErrorReportLogger.logDebug(TAG, "Unknown intent received: " + intent.toString());
                    }
                } // end of lockObject.isCancelled()
            } // end of synchronized (lockObject)
        } else {
            ErrorReportLogger.logError(TAG, "LockObject is null");
        }
    }
}
