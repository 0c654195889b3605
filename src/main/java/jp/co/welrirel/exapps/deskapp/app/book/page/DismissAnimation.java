/*
 * Reached when animateOut's 500 ms fade ends: clears the gesture selection to -1, refreshes the
 * host callback if present, then resets the carousel, emptying its range.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

/** Waypoint that dismisses the carousel and notifies the callback. */
class DismissAnimation extends Waypoint {

  final CarouselController host;

  public DismissAnimation(CarouselController host, float time) {
    super(time);
    this.host = host;
  }

  @Override
  public void onReached(AnimationController controller) {
    host.host.gestureHandler.setSelectedIndex(-1);
    if (host.host.callback != null) {
      host.host.callback.refresh();
    }
    host.reset();
  }
}
