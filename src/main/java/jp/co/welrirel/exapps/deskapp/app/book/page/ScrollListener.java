/*
 * Scrolls the title grid to a slot: the slot's layout Y is converted to world units as the scroll
 * target, while -1 scrolls to the camera's current target Y; the Point3 is borrowed from the host
 * pool and returned.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.graphics.scene.Point3;

/**
 * Animates the carousel scroll to the selected page position.
 */
class ScrollListener implements PageScrollListener {

  final TitleGridView host;

  ScrollListener(TitleGridView host) {
    this.host = host;
  }

  @Override
  public void animateTo(int slot, int duration) {
    if (slot != -1) {
      ObjectStack stack = host.pool.getStack();
      Point3 point = (Point3) stack.pop();
      host.layout.getItemPosition(slot, point);
      host.onPageScrollStep(host.camera.scaleToWorld(point.y), 1.0f, duration);
      stack.push((Object) point);
    } else {
      host.onPageScrollStep(host.camera.getTargetY(), 1.0f, duration);
    }
  }
}
