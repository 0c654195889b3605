/*
 * A Waypoint that fires when the controller reaches its duration and passes the index given at
 * construction to the owner's notifyItemSelected.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

/**
 * アイテムアニメーションを連続実行させるリスナー
 */
class ItemAnimationCallback extends Waypoint {
    final Scene3DView owner;
    private int index = -1;

    public ItemAnimationCallback(final Scene3DView owner, float duration, int index) {
        super(duration);
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onReached(AnimationController controller) {
        owner.notifyItemSelected(index);
    }
}
