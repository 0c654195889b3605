/*
 * Waypoint that startItemAnimation queues in place of ItemAnimation. When it is reached it calls
 * handleItemTap with the stored index, so the book opens only after the gray hold ends.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class ItemSelectAnimation extends Waypoint {
    final TableInputController controller;

    public ItemSelectAnimation(final TableInputController controller, final float dur, final int viewIndex) {
        super(dur);
        this.controller = controller;
        index = viewIndex;
    }

    /**
     * Item managed by this class
     */
    private int index = -1;

    @Override
    public void onReached(final AnimationController controller) {
        this.controller.handleItemTap(index);
    }
}
