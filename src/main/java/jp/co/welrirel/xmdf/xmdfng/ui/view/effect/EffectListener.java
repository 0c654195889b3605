package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

/**
 * エフェクトのイベントリスナー.
 *
 */
public interface EffectListener {

    /**
     * エフェクトの値なしを表す.
     */
    int NONE = -1;

    /**
     * エフェクトの開始を通知する.
     */
    void onStart();

    /**
     * エフェクトの終了を通知する.
     *
     * @param value 効果
     */
    void onEnd(int value);

    /**
     * エフェクトの終了を通知する(onEnd と同じ).
     *
     * @param value 効果
     */
    default void onEffectEnd(int value) {
        onEnd(value);
    }
}
