/*
 * Waypoint that, when reached, calls onEdgeReached with false on the owner's controller, then
 * finishView on the callback if one is set, and last selects the position stored at construction.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class StopStep extends Waypoint {
    final DeskListViewSprite owner;
    private int position = -1;

    public StopStep(DeskListViewSprite owner, float time, int pos) {
        super(time);
        this.owner = owner;
        position = pos;
    }

    @Override
    public void onReached(AnimationController source) {

        this.owner.controller.onEdgeReached(false);

        if (this.owner.callback != null) {
            this.owner.callback.finishView();
        }

        this.owner.onItemSelected(position);
    }
}
