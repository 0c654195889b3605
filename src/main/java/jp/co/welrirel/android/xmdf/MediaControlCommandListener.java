package jp.co.welrirel.android.xmdf;

/**
 * 動画/音声の再生要求リスナー.
 */
public interface MediaControlCommandListener {

    /**
     * 動画再生要求.
     *
     * @param path パス
     * @param time 時間
     * @param type 種別
     * @param info 要求情報
     * @return 処理結果
     */
    int playMovie(String path, long time, int type, MovieControlCommandInfo info);

    /**
     * 音声再生要求.
     *
     * @param path パス
     * @param time 時間
     * @param type 種別
     * @param info 要求情報
     * @return 処理結果
     */
    int playSound(String path, long time, int type, SoundControlCommandInfo info);

    /**
     * 停止要求.
     *
     * @param path パス
     * @param type 種別
     * @param info 要求情報
     * @return 処理結果
     */
    int stop(String path, int type, SoundControlCommandInfo info);
}
