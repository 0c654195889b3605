/*
 * When a transition effect ends and uiBase still exists, reruns searchWithDiv on the view's
 * current searchText with the arguments true, 1, false; onStart does nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

/**
 * Effect callback that continues the search in forward mode.
 */
class ForwardFlowListener implements EffectListener {

    final XMDFView view;

    ForwardFlowListener(XMDFView owner) {
        this.view = owner;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd(int result) {
        if( this.view.uiBase != null ){
            this.view.searchWithDiv( this.view.searchText, true, 1, false );
        }
    }
}
