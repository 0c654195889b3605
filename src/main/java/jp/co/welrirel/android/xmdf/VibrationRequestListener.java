package jp.co.welrirel.android.xmdf;

/**
 * バイブレーション要求リスナー.
 */
public interface VibrationRequestListener {

    /**
     * バイブレーション開始.
     *
     * @param time ミリ秒
     * @param reqInfo 要求情報
     * @return 処理結果
     */
    int start(int time, VibrationRequestInfo reqInfo);

    /**
     * バイブレーション停止.
     *
     * @param reqInfo 要求情報
     * @return 処理結果
     */
    int stop(VibrationRequestInfo reqInfo);
}
