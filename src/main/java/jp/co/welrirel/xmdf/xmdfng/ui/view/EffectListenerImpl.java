/*
 * Turns the effect controller on when an effect starts and off when it ends, then redraws the view
 * and reapplies its direction; both steps are skipped while the view has no uiBase.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

class EffectListenerImpl implements EffectListener {

    final XMDFView view;

    EffectListenerImpl(XMDFView xmdfView) {
        this.view = xmdfView;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener
    public void onStart() {
        if (view.uiBase != null) {
            EffectController.enable();
        }
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener
    public void onEnd(int i) {
        if (view.uiBase != null) {
            EffectController.disable();
            view.startRedraw();
            view.onDirectionChanged();
        }
    }
}
