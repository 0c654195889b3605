/*
 * Waypoint that, once the animation reaches its offset, reports a page tap to the owner's
 * listener. It passes the animator's current page as read at that moment, and does nothing when no
 * listener is set.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class ItemCenterAnimation extends Waypoint {

    final PageAnimator view;

    private int index;

    public ItemCenterAnimation(PageAnimator v, float offset, int index) {
        super(offset);
        this.view = v;
        this.index = index;
    }

    @Override
    public void onReached(AnimationController controller) {
        if (view.owner.listener != null) {

            view.owner.listener.onPageTap(view.currentPage);
        }
    }
}
