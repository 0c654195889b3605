package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.exapps.deskapp.layout.Callback;
import jp.co.welrirel.util.log.LogUtil;

/**
 * Callback fired when container animation completes, resetting focus to the pending page.
 */
class AnimationEndListener implements Callback {

  final MultiTouchHandler host;

  AnimationEndListener(MultiTouchHandler handler) {
    this.host = handler;
  }

  @Override
  public void run() {
    host.host.switchedToExpanded = false;
    host.settleFocus();
    // Long press is enabled again only after the animation has ended.
    host.host.gestureHandler.setLongPressEnabled(true);
    LogUtil.trace("3D", "On animation end.");
  }
}
