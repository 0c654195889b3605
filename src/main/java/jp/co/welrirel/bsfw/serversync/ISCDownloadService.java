/*
 * Declares the Binder calls of a download service. Every call except unregisterCallback and
 * getCookie takes an int type first, and the calls acting on one item also take an int id. The
 * calls queue items, start, cancel, delete, restart, query progress and register callbacks.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISCDownloadService extends IInterface {
    /**
     * After type come twelve String fields passed purely by position, so callers must keep this
     * order exactly, including size as a string.
     */
    boolean addDownloadList(final int type, final String title, final String url, final String pcom,
            final String mcom, final String size, final String hash, final String exten, final String disposition,
            final String mimetype, final String nstat, final String dnmRc, final String lastDnrdTime)
            throws RemoteException;

    /**
     * The same parameter order as addDownloadList with one trailing int param appended.
     */
    boolean addDownloadListWithFuncFlag(final int type, final String title, final String url, final String pcom,
            final String mcom, final String size, final String hash, final String exten, final String disposition,
            final String mimetype, final String nstat, final String dnmRc, final String lastDnrdTime,
            final int param) throws RemoteException;

    boolean startDownload(final int type) throws RemoteException;

    void cancel(final int type, final int id) throws RemoteException;

    void cancelAll(final int type) throws RemoteException;

    void cancelSampleDownload(final int type) throws RemoteException;

    void delete(final int type, final int id) throws RemoteException;

    void deleteAll(final int type) throws RemoteException;

    void downloadSampleContent(final int type, final String title, final String url) throws RemoteException;

    int getProgress(final int type, final int id) throws RemoteException;

    void restart(final int type, final int id) throws RemoteException;

    void restartAll(final int type) throws RemoteException;

    void registerCallback(final int type, final DownloadCallback callback) throws RemoteException;

    void unregisterCallback(final DownloadCallback callback) throws RemoteException;

    int getCookie() throws RemoteException;
}
