/*
 * Waypoint that PageSlider.animateAll places at MOVE_DURATION, after every visible tile has moved
 * back to its layout position.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class RefreshCallback extends Waypoint {

  final PageSlider owner;

  public RefreshCallback(PageSlider owner, float offset) {
    super(offset);
    this.owner = owner;
  }

  @Override
  public void onReached(AnimationController animator) {
    // Must run before owner.reset(), which sets current to -1, so the listener still receives the
    // focused index.
    if (owner.owner.listener != null) {
      owner.owner.listener.onFocusItem(owner.current);
    }
    owner.owner.resetScene();
    owner.reset();
  }
}
