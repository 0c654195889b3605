/*
 * Declares the Binder calls of a login service: activation with a mode and two ids, password and
 * repeat login by type, user id and account setup, callback registration keyed by type, and an int
 * cookie.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISCLoginService extends IInterface {

    void activate(int mode, String apiApplicationId, String apiClientId) throws RemoteException;

    void passwordLogin(int type) throws RemoteException;

    String getUserId() throws RemoteException;

    boolean setUserAccount(int type, String userID, String actbarUserId) throws RemoteException;

    void reLogin(int type, String deviceId) throws RemoteException;

    void registerCallback(int type, ISCLoginCallback callback) throws RemoteException;

    void unregisterCallback(ISCLoginCallback callback) throws RemoteException;

    int getCookie() throws RemoteException;
}
