package jp.co.welrirel.exapps.deskapp.app.board.render;

import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.CameraListener;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;

/**
 * Camera updated event
 */
public class ReadyListener implements CameraListener {
  
  final BookSprite controller;
  
  public ReadyListener(BookSprite holder) {
    controller = holder;
  }

  @Override
  public void onCameraUpdated(Camera2 camera, int mask) {
    boolean ready = true;
    boolean scrollSettled = false;
    // The scroll view counts as settled in states 0 and 2.
    switch (controller.scrollView.getState()) {
      case 2: {
        scrollSettled = true;
        break;
      }
      case 0: {
        scrollSettled  = true;
        break;
      }
    }
    // a list view outside state 0 is only ready while the scroll view is settled
    switch (controller.listView.getState()) {
      case 0: {
        break;
      }
      default: {
        ready = scrollSettled;
        break;
      }
    }
    if (ready && !controller.isBusy()) {
      // The move needs the carousel's MODE_TAP flag and swiping to be enabled; if either is missing,
      // nothing happens and no event is sent.
      if (((((TabCarousel) controller.getTabView()).getFlags() & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP) && (controller.swipeEnabled)) {
        controller.getScene().getCamera().moveTo(mask);
        controller.finishAction();
      }
    } else {
      controller.sendEvent(22, null);
    }
  }
}
