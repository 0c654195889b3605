/*
 * Placed by animateFocus where its tracks end; when reached it calls the host listener's onConfirm
 * if one is set and changes no animation state.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

/** Waypoint that notifies the listener when an animation phase finishes. */
class FinishAnimation extends Waypoint {

  final CarouselController host;

  public FinishAnimation(CarouselController host, float time) {
    super(time);
    this.host = host;
  }

  @Override
  public void onReached(AnimationController controller) {
    if (host.host.listener != null) {
      host.host.listener.onConfirm();
    }
  }
}
