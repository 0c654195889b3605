package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

/** Waypoint reached at the end of a scroll animation; takes no action. */
class IdleAnimation extends Waypoint {

  final CarouselController host;

  public IdleAnimation(CarouselController host, float time) {
    super(time);
    this.host = host;
  }

  @Override
  public void onReached(AnimationController controller) {
  }
}
