/*
 * Finishes a link jump that the enter-key handler starts. Effects are enabled while the transition
 * runs. When it ends, the background is filled, the view jumps to the stored record's page with
 * that record, and the effect is ended. Both callbacks do nothing once the view's uiBase is null.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/**
 * Effect callback that jumps to the linked position when the effect ends.
 */
class EffectCompleteListener implements EffectListener {

    final EnterKeyHandler outer;
    final BookmarkRecord markInfo;

    EffectCompleteListener(EnterKeyHandler outer, BookmarkRecord markInfo) {
        this.outer = outer;
        this.markInfo = markInfo;
    }

    @Override
    public void onStart() {
        if( this.outer.view.uiBase != null ){
            EffectController.enable();
        }
    }

    @Override
    public void onEnd(int state) {
        if( this.outer.view.uiBase != null ){
            // A failure in any of these steps is reported to the content event listener instead of
            // being thrown back to whoever delivers onEnd.
            try{
                EffectController.disable();
                this.outer.view.drawFillBackColor();
                this.outer.view.viewMoveListener.jumpTo( this.markInfo.getPage(), this.markInfo, 2 );
                this.outer.view.transitionEffect.endEffect();
            }catch(Exception e){
                this.outer.view.contentEventListener.onViewerException(e);
            }
        }
    }
}
