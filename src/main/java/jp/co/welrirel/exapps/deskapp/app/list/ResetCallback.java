package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

/**
 * Waypoint that PageSlider.hideAll places at MOVE_DURATION after the tiles fade to white; it
 * clears the controller's focus and unlocks input.
 */
class ResetCallback extends Waypoint {

  final PageSlider owner;

  public ResetCallback(PageSlider owner, float offset) {
    super(offset);
    this.owner = owner;
  }

  @Override
  public void onReached(AnimationController animator) {
    owner.owner.controller.setCurrent(-1);
    owner.owner.unlockInput();
    // The slider's tiles are released only in mode 0.
    if (owner.owner.mode == 0) {
      owner.reset();
    }
  }
}
