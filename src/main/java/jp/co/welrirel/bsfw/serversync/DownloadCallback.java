/*
 * Declares ten download progress and status notifications. DownloadCallbackProxy carries each one
 * one-way across Binder and DownloadCallbackStub dispatches it, so no method returns a value.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IInterface;
import android.os.RemoteException;

public interface DownloadCallback extends IInterface {
    
    public void onDownloadPercent(int rate) throws RemoteException;
    
    public void onFileName(java.lang.String title) throws RemoteException;
    
    public void onFinish() throws RemoteException;

    
    public void onFileComplete(java.lang.String fname) throws RemoteException;    
    
    public void onStart() throws RemoteException;
    
    public void onError(int errortype) throws RemoteException;
    
    /**
     * Takes two ints, which proxy and stub pass in declaration order.
     */
    public void onProgress(int fnum, int total) throws RemoteException;
    
    public void onStatusChanged(int whatstate) throws RemoteException;
    
    
    public void onFileProgress(int fidx, int total)throws RemoteException;

    public void onResult(int state) throws RemoteException;
}
