/*
 * Maps grid lifecycle calls onto the scroll view's state. stop pauses the scroll view only in
 * state 4. start makes a list zoom copy in state 4 and pauses the scroll view in state 6. Every
 * other state does nothing.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render;

import jp.co.welrirel.exapps.deskapp.app.grideye.GridLifecycle;

/**
 * Grid item events
 *
 */
class ScrollStateListener implements GridLifecycle {
  
  final BookSprite controller;
  
  ScrollStateListener(BookSprite holder) {
    controller = holder;
  }

  @Override
  public void stop() {
    switch (controller.scrollView.getState()) {
      case 4: {
        controller.scrollView.onPause();
        break;
      }
    }
  }
  
  @Override
  public void start() {
    switch (controller.scrollView.getState()) {
      case 4: {
        controller.listView.createZoomCopy();
        break;
      }
      case 6: {
        controller.scrollView.onPause();
        break;
      }
    }
  }
}
