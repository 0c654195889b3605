package jp.co.welrirel.android.xmdf;

/**
 * バックライト要求リスナー.
 */
public interface BackLightRequestListener {

    /**
     * バックライト点滅開始.
     *
     * @param interval 点灯時間
     * @param period 消灯時間
     * @param count 繰り返し回数
     * @param reqInfo 要求情報
     * @return 処理結果
     */
    int start(int interval, int period, int count, BackLightRequestInfo reqInfo);

    /**
     * バックライト点滅停止.
     *
     * @param reqInfo 要求情報
     * @return 処理結果
     */
    int stop(BackLightRequestInfo reqInfo);
}
