/*
 * Holds one process-wide EffectSwitch in a static field and forwards enable, disable and status
 * queries to it. A missing switch counts as disabled. A switch is accepted only while none is
 * held, so clearController must run before a different switch can take its place.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

/**
 * エフェクトコントローラ.
 *
 */
public class EffectController {

    /**
     * コントローラ.
     */
    private static EffectSwitch controller = null;

    /**
     * コントローラ.
     *
     * @return コントローラ
     */
    public static EffectSwitch getController() {
        return controller;
    }

    /**
     * コントローラを設定する.
     *
     * @param controller コントローラ
     */
    public static void setController(EffectSwitch controller) {

        if (EffectController.controller == null) {
            // A later call made while a switch is held is silently ignored, even if it passes a
            // different switch.
            EffectController.controller = controller;
        }
    }

    /**
     * コントローラを有効にする.
     */
    public static void enable() {
        if (null != controller) {
            controller.setEnabled(true);
        }
    }

    /**
     * コントローラを無効にする.
     */
    public static void disable() {
        if (null != controller) {
            controller.setEnabled(false);
        }
    }

    /**
     * コントローラが有効になっているか判定する.
     *
     * @return コントローラの有効状態
     */
    public static boolean isEnabled() {
        if (null != controller) {
            return controller.isEnabled();
        }
        return false;
    }

    /**
     * コントローラを解放する.
     */
    public static void clearController() {
        // Disables first so the outgoing switch is left turned off before it is dropped.
        disable();
        controller = null;
    }

    /**
     * エフェクト実行中かどうか(isEnabled と同じ).
     */
    public static boolean isEffecting() {
        return isEnabled();
    }
}
