/*
 * Waypoint that scrollTo sets when the drag range is empty. After its duration it unlocks the
 * controller and calls resetAll, as InputCallback does in the other branch.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class ReturnAnimation extends Waypoint {

    ReturnAnimation(final TableInputController inputController, final float dur) {
        super(dur);
        controller = inputController;
    }

    private final TableInputController controller;

    @Override
    public void onReached(final AnimationController component) {
        controller.locked = false;
        controller.resetAll();
    }

}
