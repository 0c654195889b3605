/*
 * Waypoint that ends a press highlight. When its duration is reached it resets the item's
 * animator, clears its tracks and waypoints, and applies a 100 ms fade from gray back to white.
 * animateItemFocus queues it after the fade toward gray, so the item flashes gray and then
 * returns.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.animation.Waypoint;

class ItemAnimation extends Waypoint {
    final TableInputController controller;

    public ItemAnimation(final TableInputController inputController, final float dur, final DeskTableItem target) {
        super(dur);
        controller = inputController;
        item = target;
    }

    /**
     * Item managed by this class
     */
    private DeskTableItem item = null;

    @Override
    public void onReached(final AnimationController component) {
        component.reset();
        component.resetTracks();
        component.clearWaypoints();

        PropertyAnimation colorAnimation = controller.buildAnimPath(ScreenLayout.colorGray,
                ScreenLayout.colorWhite, 100);
        item.applyEvent(colorAnimation);
        component.cancel();
    }
}
