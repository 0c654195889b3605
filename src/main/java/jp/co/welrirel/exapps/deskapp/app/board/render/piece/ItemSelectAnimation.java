/*
 * Waypoint that, once the animation reaches its offset, calls onPageFocus on the owner's listener
 * with the index fixed at construction. Nothing is sent when no listener is set.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class ItemSelectAnimation extends Waypoint {

    final PageAnimator view;

    private int index;

    public ItemSelectAnimation(PageAnimator v, float offset, int index) {
        super(offset);
        this.view = v;
        this.index = index;
    }

    @Override
    public void onReached(AnimationController controller) {
        if (view.owner.listener != null) {
            view.owner.listener.onPageFocus(index);
        }
    }
}
