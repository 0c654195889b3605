/*
 * Reached 100 ms into animateItemTo's color change; it clears the item controller, then adds a 100
 * ms gray to white color animation to the same item.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.animation.Waypoint;

/** Waypoint that fades the item from gray to white. */
class ItemMoveAnimation extends Waypoint {

  final CarouselController host;

  private DisplayItem item = null;

  public ItemMoveAnimation(CarouselController host, float time, DisplayItem item) {
    super(time);
    this.host = host;
    this.item = item;
  }

  @Override
  public void onReached(AnimationController controller) {

    // Clearing first removes the finished track and this waypoint before the next animation is
    // added.
    controller.reset();
    controller.resetTracks();
    controller.clearWaypoints();

    PropertyAnimation anim =
        host.createColorAnimation(ScreenLayout.colorGray, ScreenLayout.colorWhite, 100);
    item.addAnimation(anim);
    controller.cancel();
  }
}
