/*
 * Restarts a body search when a transition effect ends. With no searchStartMark it starts a new
 * search; otherwise it clears the previous search body, jumps back to the saved mark and searches
 * from there. Afterwards it ends the effect and tells the search effect listener that the search
 * is finished.
 */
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
        if( this.view.uiBase != null ){
            if( this.view.searchStartMark == null ){
                this.view.startSearch();
            } else {
                // The order is: hide the bookmark icon, clear, jump, then start, so the new search
                // begins from the position of searchStartMark.
                this.view.hideBookmarkIcon();
                this.view.uiBase.clearSearchBody();
                this.view.uiBase.jumpToBookMark( this.view.searchStartMark );
                this.view.uiBase.startSearchBody();
            }
            this.view.transitionEffect.endEffect();
            this.view.textSearchEffectListener.setOptionPanelChange();
            this.view.textSearchEffectListener.onSearchFinished();
        }
    }
}
