/*
 * Placed by animateTo where its color tracks end; when reached it resets the CarouselController,
 * emptying its item range and clearing the animator.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

/** Waypoint that resets the carousel when reached. */
class RefreshAnimation extends Waypoint {

  final CarouselController host;

  public RefreshAnimation(CarouselController host, float time) {
    super(time);
    this.host = host;
  }

  @Override
  public void onReached(AnimationController controller) {
    host.reset();
  }
}
