/*
 * Tracks the link-jump transition effect. ready stays true while the effect runs, and at the end,
 * if the effect callback isn't drawing, the view moves to the target of the bookmark record parsed
 * from the tapped link.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

class ViewEffectListener implements EffectListener {

    final HtmlWebBasicView view;

    ViewEffectListener(HtmlWebBasicView view) {
        this.view = view;
    }

    @Override
    public void onStart() {
        view.ready = true;
    }

    @Override
    public void onEnd(int responseScreenAction) {
        if (view.effectCallback != null && !view.effectCallback.isDrawing()) {
            view.viewMoveListener.moveTo(view.bookmarkRecord.getTarget(), view.bookmarkRecord, 2);
        }
        view.ready = false;
    }

}
