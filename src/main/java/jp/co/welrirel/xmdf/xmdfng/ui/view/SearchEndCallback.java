/*
 * When a body search ends, clears isSearching, sets isSearchHit, and passes hadHit to
 * viewMoveListener if one is set.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.SearchBodyListener;

/**
 * Search-end listener that marks the search finished and notifies the view listener.
 */
class SearchEndCallback implements SearchBodyListener {

    final XMDFView view;

    SearchEndCallback(XMDFView owner) {
        this.view = owner;
    }

    @Override
    public void onSearchEnd(boolean hadHit, boolean canContinue) {
        this.view.isSearchHit = true;
        this.view.isSearching = false;
        if( this.view.viewMoveListener != null ){
            this.view.viewMoveListener.onSearchResult( hadHit );
        }
    }
}
