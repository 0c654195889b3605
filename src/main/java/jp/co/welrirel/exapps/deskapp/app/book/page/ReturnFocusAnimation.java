/*
 * Fires when animateItemIn's 500 ms fade ends: resets and clears the host's activePage if one is
 * set, then always calls stopDrag on the host callback.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

/** Waypoint that signals focus return is complete. */
class ReturnFocusAnimation extends Waypoint {

  final CarouselController host;

  public ReturnFocusAnimation(CarouselController host, float time) {
    super(time);
    this.host = host;
  }

  @Override
  public void onReached(AnimationController controller) {

    if (host.host.activePage != null) {
      host.host.activePage.resetState();
      host.host.activePage = null;
    }
    host.host.callback.stopDrag();
  }
}
