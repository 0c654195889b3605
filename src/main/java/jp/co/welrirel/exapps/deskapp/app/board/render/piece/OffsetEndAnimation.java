/*
 * Waypoint that calls onPageEnable on the owner's listener with the animator's current page, read
 * when the offset is reached. It does nothing when no listener is set.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class OffsetEndAnimation extends Waypoint {

    final PageAnimator view;

    public OffsetEndAnimation(PageAnimator v, float offset) {
        super(offset);
        this.view = v;
    }

    @Override
    public void onReached(AnimationController controller) {
        if (view.owner.listener != null) {
            view.owner.listener.onPageEnable(view.currentPage);
        }
    }
}
