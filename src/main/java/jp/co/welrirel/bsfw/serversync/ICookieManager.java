package jp.co.welrirel.bsfw.serversync;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Cookie情報を取り扱うCookieManager用のIFを定義します。
 * IPCを利用して管理情報を設定、取得します。
 */
public interface ICookieManager extends IInterface {
    /**
     * URLに紐付くCookie情報を取得します。
     *
     * @param cookieURL
     *            URL
     * @return Cookie情報
     * @throws RemoteException IPC接続に失敗した場合
     */
    public String getCookie(String cookieURL) throws RemoteException;

    /**
     * URLに紐付くCookie情報を登録/更新します。
     *
     * @param cookieURL
     *            URL
     * @param cookieStr
     *            クッキーデータ
     * @throws RemoteException IPC接続に失敗した場合
     */
    public void setCookie(String cookieURL, String cookieStr) throws RemoteException;

    /**
     * Cookie管理が有効かどうかを判定します。
     *
     * @return [true]：有効、[false]：無効
     * @throws RemoteException IPC接続に失敗した場合
     */
    public boolean isEnabled() throws RemoteException;

    /**
     * Cookieを持っているかどうかを判定します。
     *
     * @return [true]：あり、[false]：なし
     * @throws RemoteException IPC接続に失敗した場合
     */
    public boolean hasSession() throws RemoteException;

    /**
     * Cookieデータをフラッシュします。
     *
     * @throws RemoteException IPC接続に失敗した場合
     */
    public void flushCookies() throws RemoteException;

    /**
     * 全てのCookieを消去します。
     *
     * @throws RemoteException IPC接続に失敗した場合
     */
    public void clearCookies() throws RemoteException;

    /**
     * Cookieを同期します。
     *
     * @throws RemoteException IPC接続に失敗した場合
     */
    public void syncCookies() throws RemoteException;
}
