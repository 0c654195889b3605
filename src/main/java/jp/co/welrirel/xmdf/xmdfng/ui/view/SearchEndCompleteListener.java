/*
 * When a body search ends, clears isSearching, sets isSearchHit and refreshes the option panel
 * state. It then installs redrawCompleteListener, so the next drawing completion on uiBase goes to
 * that listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.SearchBodyListener;

/**
 * End-of-search listener that finalizes the search UI state.
 */
class SearchEndCompleteListener implements SearchBodyListener {

    final XMDFView view;

    SearchEndCompleteListener(XMDFView owner) {
        this.view = owner;
    }

    @Override
    public void onSearchEnd(boolean hadHit, boolean canContinue) {
        this.view.isSearchHit = true;
        this.view.isSearching = false;
        this.view.textSearchEffectListener.setOptionPanelChange();
        this.view.uiBase.setCompleteListener( this.view.redrawCompleteListener );
    }
}
