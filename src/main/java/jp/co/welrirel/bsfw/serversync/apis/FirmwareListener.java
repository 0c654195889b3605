package jp.co.welrirel.bsfw.serversync.apis;

/**
 * FirmwareApiの通知用リスナ<br>
 * CheckFirmwareServiceとの接続・切断・チェック完了時に通知される
 */
public interface FirmwareListener {
    /**
     * CheckFirmwareServiceとの接続完了後に通知されるイベント<br>
     */
    public void onFirmwareServiceConnected();
    
    /**
     * CheckFirmwareServiceとの切断後に通知されるイベント<br>
     */
    public void onFirmwareServiceDisconnected();

    /**
     * チェック完了時に通知されるイベント<br>
     * @param isUpdated アップデートがあればtrue、でなければfalse
     */
    void onFinished(boolean isUpdated);
}
