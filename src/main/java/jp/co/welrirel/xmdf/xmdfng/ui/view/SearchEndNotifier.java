package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.SearchBodyListener;

/**
 * Notifies the host when a search pass ends.
 */
class SearchEndNotifier implements SearchBodyListener {

    final XMDFView view;

    SearchEndNotifier(XMDFView owner) {
        this.view = owner;
    }

    @Override
    public void onSearchEnd(boolean hadHit, boolean canContinue) {
        // Only a hit marks the search completed and stopped. A miss leaves both flags as they
        // were.
        if( hadHit ){
            this.view.isSearchHit = true;
            this.view.isSearching = false;
        }
        // The result is forwarded whenever a move listener exists, including on the final pass.
        if( this.view.viewMoveListener != null ){
            this.view.viewMoveListener.onSearchResult( hadHit );
        }
    }
}
