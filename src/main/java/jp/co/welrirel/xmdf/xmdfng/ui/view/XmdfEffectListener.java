/*
 * When an effect ends and the view still has a UI base, runs the search again on the current
 * search text through searchWithDiv with fixed arguments. The start of an effect needs no action.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

class XmdfEffectListener implements EffectListener {
    final XMDFView view;

    XmdfEffectListener(XMDFView view) {
        this.view = view;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener
    public void onStart() {
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener
    public void onEnd(int i) {
        if (this.view.uiBase != null) {
            this.view.searchWithDiv(this.view.searchText, true, 0, false);
        }
    }
}
