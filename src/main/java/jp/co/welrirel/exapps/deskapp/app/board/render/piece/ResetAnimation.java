/*
 * Waypoint that finishes a reset. When its offset is reached it unblocks dragging on the owner's
 * input controller, calls onRefresh if a view listener is set, and then selects the item index
 * given at construction.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class ResetAnimation extends Waypoint {

    final ListViewSprite owner;

    private int index = -1;

    public ResetAnimation(ListViewSprite view, float offset, int index) {
        super(offset);
        this.owner = view;
        this.index = index;
    }

    @Override
    public void onReached(AnimationController controller) {
        owner.inputController.setDragBlocked(false);
        if (owner.viewListener != null) {
            owner.viewListener.onRefresh();
        }
        owner.selectItem(index);
    }
}
