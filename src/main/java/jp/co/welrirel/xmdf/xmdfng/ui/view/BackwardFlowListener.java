/*
 * When a transition effect ends and uiBase still exists, reruns searchWithDiv on the view's
 * current searchText with the arguments false, 2, false; onStart does nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

/**
 * Effect callback that continues the search in backward mode.
 */
class BackwardFlowListener implements EffectListener {

    final XMDFView view;

    BackwardFlowListener(XMDFView owner) {
        this.view = owner;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd(int result) {
        if( this.view.uiBase != null ){
            this.view.searchWithDiv( this.view.searchText, false, 2, false );
        }
    }
}
