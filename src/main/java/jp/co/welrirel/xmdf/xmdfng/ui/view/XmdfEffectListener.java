package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

class XmdfEffectListener implements EffectListener {
    final XMDFView view;

    XmdfEffectListener(XMDFView xMDFView) {
        this.view = xMDFView;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener
    public void onStart() {
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener
    public void onEnd(int i) {
        // Nothing runs when xmdfUI is null.
        if (this.view.uiBase != null) {
            XMDFView.access$12100(this.view, this.view.searchText, true, 0, false);
        }
    }
}
