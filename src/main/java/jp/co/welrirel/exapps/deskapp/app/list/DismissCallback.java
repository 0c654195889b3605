/*
 * Waypoint that PageSlider.attachItem puts on the secondary animator at SWAP_DURATION, so it runs
 * once a tile's fade-out ends and then resets the list view.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class DismissCallback extends Waypoint {

  final PageSlider owner;

  public DismissCallback(PageSlider owner, float offset) {
    super(offset);
    this.owner = owner;
  }

  @Override
  public void onReached(AnimationController animator) {
    if (owner.owner.pendingItem != null) {
      owner.owner.pendingItem.onRelease();
      // Cleared after onRelease so the null check stops a later reach from releasing the same item
      // again.
      owner.owner.pendingItem = null;
    }
    owner.owner.callback.resetView();
  }
}
