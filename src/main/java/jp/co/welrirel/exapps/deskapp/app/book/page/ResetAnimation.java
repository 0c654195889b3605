/*
 * Ends animateFocusReturn: calls the host listener's onDismiss when one is set, then resets the
 * CarouselController, so the listener runs before the range is emptied.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

/** Waypoint that notifies the listener and resets the carousel. */
class ResetAnimation extends Waypoint {

  final CarouselController host;

  public ResetAnimation(CarouselController host, float time) {
    super(time);
    this.host = host;
  }

  @Override
  public void onReached(AnimationController controller) {
    if (host.host.listener != null) {
      host.host.listener.onDismiss();
    }
    host.reset();
  }
}
