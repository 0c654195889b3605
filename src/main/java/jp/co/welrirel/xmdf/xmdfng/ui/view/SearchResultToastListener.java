/*
 * Handles the end of one body search pass. A hit clears isSearching, sets isSearchHit, and waits
 * for the redraw completion listener. A miss picks a toast message by mode, redraws, shows the
 * toast, and closes the effect and the search UI. When canContinue is true, onSearchContinued is
 * called after either outcome.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.SearchBodyListener;

/**
 * Search-end listener that completes the search and reports hit status.
 */
class SearchResultToastListener implements SearchBodyListener {

    final XMDFView view;
    final int mode;

    SearchResultToastListener(XMDFView owner, int mode) {
        this.view = owner;
        this.mode = mode;
    }

    @Override
    public void onSearchEnd(boolean hadHit, boolean canContinue) {
        if( hadHit ){
            this.view.isSearchHit = true;
            this.view.isSearching = false;
            this.view.textSearchEffectListener.setOptionPanelChange();
            this.view.uiBase.setCompleteListener( this.view.redrawCompleteListener );
        } else {
            // 78015 is the default message. Mode 1 switches to 78009 if an earlier pass already
            // hit, and mode 2 switches to 78010 only when the search is also no longer running.
            // For example, mode 2 with isSearchHit and isSearching both true keeps 78015.
            int messageId = 78015;
            switch( this.mode ){
                case 1:
                    if( this.view.isSearchHit ){
                        messageId = 78009;
                    }
                    break;
                case 2:
                    if( !this.view.isSearching && this.view.isSearchHit ){
                        messageId = 78010;
                    }
                    break;
                default:
                    break;
            }
            // isSearching is cleared only after the switch, because mode 2 reads its earlier
            // value.
            this.view.isSearching = false;
            this.view.uiBase.redraw();
            this.view.contentEventListener.onShowAlertToast( messageId );
            this.view.transitionEffect.endEffect();
            this.view.textSearchEffectListener.setOptionPanelChange();
            this.view.textSearchEffectListener.onSearchFinished();
        }
        if( canContinue ){
            this.view.textSearchEffectListener.onSearchContinued();
        }
    }
}
