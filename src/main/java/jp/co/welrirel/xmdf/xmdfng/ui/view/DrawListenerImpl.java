/*
 * Bridges the drawing engine's listener calls to fields of an XMDFView: the query methods read the
 * view's weight, flags and uiBase state, while postXmdfDraw copies the state reported after a draw
 * back into the view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.depend.XmdfDraw.XMDFDrawListener;

class DrawListenerImpl implements XMDFDrawListener {

    final XMDFView view;

    DrawListenerImpl(XMDFView xmdfView) {
        this.view = xmdfView;
    }

    @Override // jp.co.welrirel.android.xmdf.depend.XmdfDraw.XMDFDrawListener
    public int getBlockWeight() {
        return view.weight;
    }

    @Override // jp.co.welrirel.android.xmdf.depend.XmdfDraw.XMDFDrawListener
    public void postXmdfDraw(int pageBindingState, boolean isLandscapeView, boolean isDictMode, boolean isSearchActive) {
        // Stores the post-draw state so later view code reads the values from the most recent
        // draw; nothing here triggers a redraw.
        view.pageBindingState = pageBindingState;
        view.isLandscapeView = isLandscapeView;
        view.isDictMode = isDictMode;
        view.isSearchActive = isSearchActive;
    }

    @Override // jp.co.welrirel.android.xmdf.depend.XmdfDraw.XMDFDrawListener
    public boolean isLvfOpened() {
        return view.isLvfOpened;
    }

    @Override // jp.co.welrirel.android.xmdf.depend.XmdfDraw.XMDFDrawListener
    public boolean isPlainText() {
        // Reports the view's isRateMode flag as the plain-text answer.
        return view.isRateMode;
    }

    @Override // jp.co.welrirel.android.xmdf.depend.XmdfDraw.XMDFDrawListener
    public boolean isBackDrawing() {
        return view.uiBase.isBackDrawing();
    }
}
