/*
 * Waypoint that, when reached, reports the slider's current item as dropped to its owner's
 * listener, and does nothing without a listener.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class ReleaseStep extends Waypoint {
    final PageSlider owner;

    public ReleaseStep(PageSlider owner, float time) {
        super(time);
        this.owner = owner;
    }

    @Override
    public void onReached(AnimationController source) {
        if (this.owner.owner.listener != null) {
            this.owner.owner.listener.onDropItem(this.owner.current);
        }
    }

}
