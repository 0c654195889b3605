/*
 * Waypoint that, once reached, resets its animation controller and clears the controller's tracks
 * and waypoints. It then hands the display item a transform that the animator builds from
 * ScreenLayout's gray and white colours and 100, and finally cancels the controller.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;

class TitleRedrawAnimation extends Waypoint {

    final PageAnimator view;
    /**
     * Display item that receives the colour change; set once by the constructor.
     */
    private DisplayItem renderer = null;

    public TitleRedrawAnimation(PageAnimator v, float offset, DisplayItem renderer) {
        super(offset);
        this.view = v;
        this.renderer = renderer;
    }

    @Override
    public void onReached(AnimationController controller) {
        controller.reset();
        controller.resetTracks();
        controller.clearWaypoints();

        this.renderer.onColorChanged(view.createTransform(ScreenLayout.colorGray, ScreenLayout.colorWhite, 100));

        controller.cancel();
    }
}
