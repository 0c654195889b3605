package jp.co.welrirel.bsfw.serversync;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback for login and activation, sent from the service side to the client.
 */
public interface ISCLoginCallback extends IInterface {

    public void onComplete() throws RemoteException;

    public void onError(int errorNum) throws RemoteException;

    public void onMessage(String url) throws RemoteException;

    public void onCancel() throws RemoteException;

    public void onNext(String jsonLoginRes) throws RemoteException;
}
