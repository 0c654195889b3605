package jp.co.welrirel.bsfw.serversync;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * ファームウェアチェック結果を通知するコールバックIF。
 */
public interface FirmwareCheckCallback extends IInterface {
    /**
     * ファームウェアチェック結果を通知する。
     *
     * @param isUpdate ファームウェアチェック結果
     * @throws RemoteException IPC接続に失敗した場合
     */
    void onCheckResult(boolean isUpdate) throws RemoteException;
}
