/*
 * Sends download events to remote DownloadCallback binders held in a RemoteCallbackList, storing
 * the int key given at registration as each callback's cookie. The broadcast methods call every
 * registered callback, log any RemoteException and carry on. The post methods target either all
 * callbacks or only those whose cookie equals the key, and they stop at the first RemoteException
 * and return false. Every method pairs beginBroadcast with finishBroadcast, even on early returns,
 * and all are synchronized so two broadcasts never overlap on the same list.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class DownloadCallbackList {
    public static final String TAG = "SCDownloadCallbackList";

    /**
     * Only registerCallback adds entries, so every item is a DownloadCallback and every cookie is
     * an Integer, which the casts below rely on.
     */
    private RemoteCallbackList callbacks;

    /**
     * Calls onStatusChanged on every callback; a failing callback is logged and skipped, so the
     * remaining callbacks still get the status.
     */
    public synchronized void broadcastDownloadStatus(int status) {
        // broadcast status changed
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            DownloadCallback cb = ((DownloadCallback)callbacks.getBroadcastItem(i));
            try {
                cb.onStatusChanged(status);
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logDebug(TAG ,"RemoteException");
            }
        }
        // Must run after the loop, because RemoteCallbackList will not start a new beginBroadcast
        // until the previous one is finished.
        callbacks.finishBroadcast();
    }

    /**
     * Follows the same pattern as broadcastDownloadStatus, passing count and remain to
     * onFileProgress.
     */
    public synchronized void broadcastDownloadCounts(int count, int remain) {
        int size = callbacks.beginBroadcast();
        for (int i = 0; i < size; i++) {
            DownloadCallback cb = ((DownloadCallback)callbacks.getBroadcastItem(i));
            try {
                cb.onFileProgress(count, remain);
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logDebug(TAG ,"RemoteException");
            }
        }
        callbacks.finishBroadcast();
    }

    public DownloadCallbackList() {
        callbacks = new RemoteCallbackList();
    }

    /**
     * The key becomes the cookie that the key-taking post methods match on; a null callback is
     * only logged.
     */
    public synchronized void registerCallback(int key, DownloadCallback cb) {
        ErrorReportLogger.logVerbose(TAG, "registerCallback");
        if (cb != null)
            callbacks.register (cb, new Integer(key));
        else
            ErrorReportLogger.logDebug(TAG, "cb == null");
    }

    /**
     * Unregistering by binder removes the callback whatever its key; null is only logged.
     */
    public synchronized void unregisterCallback(DownloadCallback cb) {
        ErrorReportLogger.logVerbose(TAG, "unregisterCallback");
        if (cb != null)
            callbacks.unregister(cb);
        else
            ErrorReportLogger.logDebug(TAG, "cb == null");
    }

    /**
     * Passes path to onFileComplete on each callback registered with this key; several callbacks
     * may share a key, and all of them are called. Returns true when no callback matches, for
     * example key 7 when only cookie 3 is registered.
     */
    public synchronized boolean postSampleDownloadFinished(int key, String path) {
        ErrorReportLogger.logVerbose(TAG,"postOnSampleDownloadFinishedForCookie cookie= " + key);
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            Integer cookie = (Integer)callbacks.getBroadcastCookie(i);
            // Integer.equals compares values, so the freshly boxed key matches any cookie
            // registered with the same int.
            if (new Integer(key).equals(cookie)) {
                DownloadCallback cb = ((DownloadCallback)callbacks.getBroadcastItem(i));
                try {
                    cb.onFileComplete (path);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ErrorReportLogger.logDebug(TAG, "Error: postOnSampleDownloadFinishedForCookie: RemoteException");
                    // Ends the broadcast before the early return; callbacks after the failing one
                    // are not called.
                    callbacks.finishBroadcast();
                    return false;
                }
            }
        }
        callbacks.finishBroadcast();
        return true;

    }

    /**
     * Sends url to every callback through onFileName, ignoring keys; returns false on the first
     * RemoteException.
     */
    public synchronized boolean postLaunchLoginUrl(String url) {
        ErrorReportLogger.logVerbose(TAG,"postLaunchLoginUrlForBroadcast: " + url);
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            DownloadCallback cb = ((DownloadCallback)callbacks.getBroadcastItem(i));
            try {
                cb.onFileName (url);
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logDebug(TAG,"Error: postLaunchLoginUrlForBroadcast: RemoteException");
                callbacks.finishBroadcast();
                return false;
            }
        }
        callbacks.finishBroadcast();
        return true;
    }

    /**
     * Passes total and downloaded to onProgress in that order; failures are logged and skipped.
     */
    public synchronized void broadcastDownloadTotals(int total, int downloaded) {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            DownloadCallback cb = ((DownloadCallback)callbacks.getBroadcastItem(i));
            try {
                cb.onProgress(total,downloaded);
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logDebug(TAG, "RemoteException");
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Passes code to every callback's onDownloadPercent; stops and returns false at the first
     * RemoteException.
     */
    public synchronized boolean postError2(int code) {
        ErrorReportLogger.logVerbose(TAG,"postError(onReceivedError) detail= " + code);
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            DownloadCallback cb = ((DownloadCallback)callbacks.getBroadcastItem(i));
            try {
                cb.onDownloadPercent (code);
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logDebug(TAG,"Error: postOnReceivedErrorForBroadcast: RemoteException");
                callbacks.finishBroadcast();
                return false;
            }
        }
        callbacks.finishBroadcast();
        return true;
    }

    /**
     * Reports downloadId to all callbacks through onResult, ignoring keys; returns false if one
     * throws RemoteException.
     */
    public synchronized boolean postItemAdded(int downloadId) {
        ErrorReportLogger.logVerbose(TAG,"postOnItemAddedForBroadcast downloadId= " + downloadId);
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            DownloadCallback cb = ((DownloadCallback)callbacks.getBroadcastItem(i));
            try {
                cb.onResult(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
                ErrorReportLogger.logDebug(TAG,"postOnItemAddedForBroadcast: RemoteException: ");
                callbacks.finishBroadcast();
                return false;
            }
        }
        callbacks.finishBroadcast();
        return true;
    }

    /**
     * Calls onError(code) only on callbacks registered under key; returns true when none match or
     * all calls succeed.
     */
    public synchronized boolean postSampleDownloadError(int key, int code) {
        ErrorReportLogger.logVerbose(TAG,"postOnSampleDownloadCanceledForCookie cookie= " + key);
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            Integer cookie = (Integer)callbacks.getBroadcastCookie(i);
            if (new Integer(key).equals(cookie)) {
                DownloadCallback cb = ((DownloadCallback)callbacks.getBroadcastItem(i));
                try {
                    cb.onError (code);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ErrorReportLogger.logDebug(TAG, "Error: postOnSampleDownloadErrorForCookie: RemoteException");
                    callbacks.finishBroadcast();
                    return false;
                }
            }
        }
        callbacks.finishBroadcast();
        return true;

    }

    /**
     * Calls onFinish only on callbacks under key, with the same early-false rule as
     * postSampleDownloadFinished.
     */
    public synchronized boolean postSampleDownloadStarted(int key) {
        ErrorReportLogger.logVerbose(TAG,"postOnSampleDownloadStartedForCookie cookie= " + key);
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            Integer cookie = (Integer)callbacks.getBroadcastCookie(i);
            if (new Integer(key).equals(cookie)) {
                DownloadCallback cb = ((DownloadCallback)callbacks.getBroadcastItem(i));
                try {
                    cb.onFinish ();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ErrorReportLogger.logDebug(TAG, "Error: postOnSampleDownloadStartedForCookie: RemoteException");
                    callbacks.finishBroadcast();
                    return false;
                }
            }
        }
        callbacks.finishBroadcast();
        return true;
    }

    /**
     * Calls onStart only on callbacks under key, with the same early-false rule as
     * postSampleDownloadFinished.
     */
    public synchronized boolean postSampleDownloadCanceled(int key) {
        ErrorReportLogger.logVerbose(TAG,"postOnSampleDownloadCanceledForCookie cookie= " + key);
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            Integer cookie = (Integer)callbacks.getBroadcastCookie(i);
            if (new Integer(key).equals(cookie)) {
                DownloadCallback cb = ((DownloadCallback)callbacks.getBroadcastItem(i));
                try {
                    cb.onStart ();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ErrorReportLogger.logDebug(TAG, "Error: postOnSampleDownloadCanceledForCookie: RemoteException");
                    callbacks.finishBroadcast();
                    return false;
                }
            }
        }
        callbacks.finishBroadcast();
        return true;
    }
}
