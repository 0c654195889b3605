package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

/**
 * エフェクトの有効状態を受け取るインターフェース.
 *
 */
public interface EffectSwitch {
    /**
     * エフェクトの有効状態を設定する.
     *
     * @param enabled 適用の有効状態
     */
    public void setEnabled(boolean enabled);

    /**
     * エフェクトの有効状態を取得する.
     * @return 適用の有効状態
     */
    public boolean isEnabled();
}
