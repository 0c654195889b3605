package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

/**
 * エフェクトの実行状態.
 */
public class EffectStatus {

    /**
     * ページのエフェクトが実行中かどうか(EffectController の状態).
     *
     * @return 実行中なら true
     */
    public static boolean isRunning() {
        return EffectController.isEnabled();
    }
}
