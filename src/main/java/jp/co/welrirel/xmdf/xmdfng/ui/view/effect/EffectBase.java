package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

/**
 * エフェクトの基本クラス.
 */
public abstract class EffectBase {
    /**
     * リスナー.
     */
    private EffectListener listener;
    /**
     * 終了判断.
     */
    private boolean finished;
    /**
     * エフェクトのレベル.
     */
    private int level;
    /**
     * 順序.
     */
    private int order;

    /**
     * エフェクトのレベルを取得する.
     *
     * @return エフェクトのレベル
     */
    public int getLevel() {
        return level;
    }

    /**
     * エフェクトのレベルを設定する.
     *
     * @param level エフェクトのレベル
     */
    protected void setLevel(final int level) {
        this.level = level;
    }

    /**
     * リスナーを設定する.
     *
     * @param listener リスナー
     */
    protected void setListener(final EffectListener listener) {
        // Assigning a non-null listener immediately calls its onStart, so every call here is
        // itself a start notification.
        this.listener = listener;
        if (null != this.listener) {
            this.listener.onStart();
        }
    }

    /**
     * 終了判定を設定する.
     *
     * @param finished 終了判定
     */
    protected void setFinished(final boolean finished) {
        this.finished = finished;
    }

    /**
     * 順序を取得する.
     *
     * @return 順序
     */
    public int getOrder() {
        return order;
    }

    /**
     * 順序を設定する.
     *
     * @param order 順序
     */
    protected void setOrder(final int order) {
        this.order = order;
    }

    /**
     * リスナーを取得する.
     *
     * @return リスナー
     */
    public EffectListener getListener() {
        return listener;
    }

    /**
     * 終了判定を取得する
     *
     * @return 終了判定
     */
    public boolean isFinished() {
        return finished;
    }

}
