/*
 * Waypoint that, when reached, reports a long press on the slider's current item to its owner's
 * listener, and skips it when no listener is set.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class ScrollDownStep extends Waypoint {
    final PageSlider owner;

    public ScrollDownStep(PageSlider owner, float time, int position) {
        super(time);
        this.owner = owner;
    }

    @Override
    public void onReached(AnimationController source) {
        if (this.owner.owner.listener != null) {
            this.owner.owner.listener.onLongPressItem(this.owner.current);
        }
    }

}
