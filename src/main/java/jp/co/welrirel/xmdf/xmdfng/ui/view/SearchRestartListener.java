package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

/**
 * Callback for restarting text search.
 */
class SearchRestartListener implements EffectListener {

    final XMDFView view;

    SearchRestartListener(XMDFView owner) {
        this.view = owner;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd(int result) {
        if( this.view.xmdfUI != null ){
            // Without a saved bookmark the search starts fresh. Otherwise the engine clears the
            // previous body search, jumps to the mark and searches from there.
            if( this.view.searchBookMark == null ){
                this.view.startSearch();
            } else {
                this.view.resetSearchState();
                this.view.xmdfUI.clearSearchBody();
                this.view.xmdfUI.jumpToBookMark( this.view.searchBookMark );
                this.view.xmdfUI.startSearchBody();
            }
            // Runs on both paths: ends the effect, then refreshes the option panel, then reports
            // the search as finished.
            this.view.effectController.endEffect();
            this.view.textSearchListener.setOptionPanelChange();
            this.view.textSearchListener.onSearchFinished();
        }
    }
}
