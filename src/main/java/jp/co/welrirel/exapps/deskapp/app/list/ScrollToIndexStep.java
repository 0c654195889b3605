/*
 * Waypoint that asks its owner's listener to open the index stored at construction, not the
 * slider's current item; nothing happens without a listener.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class ScrollToIndexStep extends Waypoint {
    final PageSlider owner;
    private int index;

    public ScrollToIndexStep(PageSlider owner, float time, int position) {
        super(time);
        this.owner = owner;
        index = position;
    }

    @Override
    public void onReached(AnimationController source) {
        if (this.owner.owner.listener != null) {
            this.owner.owner.listener.onOpenItem(index);
        }
    }

}
