/*
 * Waypoint that PageSlider.slideTo places at offset 0, so the list's listener hears onDragItem
 * with the focused index as soon as the shift starts.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class NotifyCallback extends Waypoint {

  final PageSlider owner;

  public NotifyCallback(PageSlider owner, float offset) {
    super(offset);
    this.owner = owner;
  }

  @Override
  public void onReached(AnimationController animator) {
    if (owner.owner.listener != null) {
      owner.owner.listener.onDragItem(owner.current);
    }
  }
}
