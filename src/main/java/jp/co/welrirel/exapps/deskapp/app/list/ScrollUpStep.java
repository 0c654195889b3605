/*
 * Waypoint that, when reached, reports the index stored at construction to its owner's listener as
 * focused; nothing is sent if the listener is null.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class ScrollUpStep extends Waypoint {
    final PageSlider owner;
    private int index;

    public ScrollUpStep(PageSlider owner, float time, int position) {
        super(time);
        this.owner = owner;
        index = position;
    }

    @Override
    public void onReached(AnimationController source) {
        if (this.owner.owner.listener != null) {
            this.owner.owner.listener.onFocusItem(index);
        }
    }

}
