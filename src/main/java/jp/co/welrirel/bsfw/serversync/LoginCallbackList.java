/*
 * Broadcasts login events to remote ISCLoginCallback binders kept in a RemoteCallbackList. Each
 * notify method calls every registered callback, logs any RemoteException and moves on, then
 * closes the broadcast. The cookie stored at registration is never consulted here. All methods are
 * synchronized so broadcasts on the shared list do not overlap.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class LoginCallbackList {

    private static final String TAG = "SCLoginCallbackList";
    private RemoteCallbackList callbacks;

    public LoginCallbackList() {
        this.callbacks = new RemoteCallbackList();
    }

    /**
     * Null callbacks are logged and ignored rather than registered.
     */
    public synchronized void registerCallback(int cookie, ISCLoginCallback cb) {
        if (cb != null) {
            callbacks.register(cb, new Integer(cookie));
        } else {
            ErrorReportLogger.logVerbose(TAG, "cb == null");
        }
    }

    public synchronized void unregisterCallback(ISCLoginCallback cb) {
        if (cb != null) {
            callbacks.unregister(cb);
        } else ErrorReportLogger.logVerbose(TAG, "cb == null");
    }

    /**
     * Reports success through onComplete. A callback that throws does not stop the rest, and
     * finishBroadcast runs once the loop ends.
     */
    public synchronized void notifyLoggedIn() {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            ISCLoginCallback cb = ((ISCLoginCallback) callbacks.getBroadcastItem(i));
            try {
                cb.onComplete();
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logVerbose(TAG, "RemoteException");
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Passes code unchanged to onError on every callback.
     */
    public synchronized void notifyLoginError(int code) {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            ISCLoginCallback cb = ((ISCLoginCallback) callbacks.getBroadcastItem(i));
            try {
                cb.onError(code);
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logVerbose(TAG, "RemoteException");
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * The url is delivered through each callback's onMessage.
     */
    public synchronized void notifyLoginUrl(String url) {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            ISCLoginCallback cb = ((ISCLoginCallback) callbacks.getBroadcastItem(i));
            try {
                cb.onMessage(url);
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logVerbose(TAG, "RemoteException");
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Logout is reported through each callback's onCancel.
     */
    public synchronized void notifyLoggedOut() {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            ISCLoginCallback cb = ((ISCLoginCallback) callbacks.getBroadcastItem(i));
            try {
                cb.onCancel();
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logVerbose(TAG, "RemoteException");
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * The message text goes to each callback's onNext.
     */
    public synchronized void notifyLoginMessage(String msgText) {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            ISCLoginCallback cb = ((ISCLoginCallback) callbacks.getBroadcastItem(i));
            try {
                cb.onNext(msgText);
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logVerbose(TAG, "RemoteException");
            }
        }
        callbacks.finishBroadcast();
    }
}
