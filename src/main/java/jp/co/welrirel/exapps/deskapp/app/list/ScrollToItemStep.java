/*
 * Waypoint that, when reached, resets the controller that fired it and clears its tracks and
 * waypoints, then gives the stored display item a frame animation from the layout's gray to its
 * white over 100, and finally cancels that controller.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class ScrollToItemStep extends Waypoint {
    final PageSlider owner;
    private DisplayItem view = null;

    public ScrollToItemStep(PageSlider owner, float time, DisplayItem iteminfo) {
        super(time);
        this.owner = owner;
        view = iteminfo;
    }

    @Override
    public void onReached(AnimationController source) {
        source.reset();
        source.resetTracks();
        source.clearWaypoints();
        view.setFrameAnimation(
                this.owner.createFrameAnimation(ScreenLayout.colorGray, ScreenLayout.colorWhite, 100));
        source.cancel();
    }
}
