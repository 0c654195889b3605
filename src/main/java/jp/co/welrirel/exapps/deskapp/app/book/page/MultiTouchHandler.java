/*
 * Reacts to pinch gestures on the title grid. onPinchStart disables input, fades any focused item
 * back to white, picks the page nearest the touch when none is pending, and installs an
 * AnimationEndListener on pageStore. onPinchEnd and that listener both clear the pending page and
 * scroll back to the camera's target Y. Both clearing paths act only when the host is not switched
 * to expanded and the gesture handler is in mode 0.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.title.BrowserTab;
import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.Callback;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.util.log.LogUtil;

/**
 * Handles multi-touch pinch gesture for the title grid. Manages focus tracking,
 * page transitions, and animation lifecycle during pinch interactions.
 */
class MultiTouchHandler implements PinchListener {

  final TitleGridView host;

  MultiTouchHandler(TitleGridView host) {
    this.host = host;
  }

  /**
   * Vertical pixel distance between the item's current position and the camera target Y; an item
   * at y 300 with the target at 120 pixels gives 180. Throws when pageStore has no item at index.
   */
  private float itemOffset(int index) {
    Point3 point = new Point3();
    DisplayItem item = host.pageStore.getItem(index);

    if (item == null) {
      throw new IllegalArgumentException("This item must be NOT null." + index);
    }

    point.y = item.getPosition().y;
    float offset =
        point.y - host.camera.scaleToPixels(host.camera.getTargetY());
    return offset;
  }

  /**
   * Maps the touch to pixels and returns the visible index whose layout position is nearest in
   * straight-line distance; touch (10, 20) and cell (13, 24) are 5 apart. Only a strictly smaller
   * distance replaces the best, so ties keep the earlier index. Both Point3s are borrowed from the
   * host pool and pushed back in finally even if a call throws.
   */
  private int findNearestIndex(float x, float y) {
    ObjectStack stack = host.pool.getStack();
    int nearest = -1;
    Point3 touchPoint = (Point3) stack.pop();
    Point3 cellPoint = (Point3) stack.pop();

    try {
      host.camera.mapToScreen(x, y, 0.0f, touchPoint);
      touchPoint.x = host.camera.scaleToPixels(touchPoint.x);
      touchPoint.y = host.camera.scaleToPixels(touchPoint.y);
      Range range = host.pageStore.getVisibleRange();
      double minDist = Double.MAX_VALUE;
      int first;
      int last;

      synchronized (range) {
        first = range.getFirstIndex();
        last = range.getLastIndex();
      }

      for (int i = first; i <= last; i++) {
        host.layout.getItemPosition(i, cellPoint);

        double dist =
            Math.sqrt((touchPoint.x - cellPoint.x) * (touchPoint.x - cellPoint.x)
                + (touchPoint.y - cellPoint.y) * (touchPoint.y - cellPoint.y));

        if (dist < minDist) {
          nearest = i;
          minDist = dist;
        }
      }
    } finally {
      stack.push((Object) touchPoint);
      stack.push((Object) cellPoint);
    }

    return nearest;
  }

  private void updateFocusOffset() {
    if (host.pendingPage != -1) {
      host.scrollOffset = itemOffset(host.pendingPage);
    }
  }

  /**
   * Unlike settleFocus, this also clears finishing and leaves the grid scroller selection, overlay
   * and callback refresh untouched.
   */
  private void resetFocus() {
    if (!host.switchedToExpanded && host.gestureHandler.getMode() == 0) {
      host.finishing = false;
      host.pendingPage = -1;
      host.pageStore.setCallback((Callback) null);
      host.onPageScrollStep(host.camera.getTargetY(), 1.0f, 500);

      if (host.callback != null) {
        host.callback.onCancel();
        host.callback.setBusy(true);
      }
    }
  }

  final void settleFocus() {
    if (!host.switchedToExpanded && host.gestureHandler.getMode() == 0) {
      host.pendingPage = -1;
      host.gridScroller.setSelectedIndex(host.pendingPage);
      host.pageStore.setCallback((Callback) null);
      host.onPageScrollStep(host.camera.getTargetY(), 1.0f, 500);
      host.updateOverlay();
      if (host.callback != null) {
        host.callback.onCancel();
        host.callback.setBusy(true);
        host.callback.refresh();
      }

      host.updateOverlay();
    }
  }

  @Override
  public void onPinchEnd() {
    if (host.finishing) {
      resetFocus();
    } else {
      settleFocus();
    }
    LogUtil.trace("3D", "Multi touch end!");
  }

  @Override
  public void onPinchStart(float x, float y) {
    ((DeskApp) host.context).setAllDisable(false);
    host.gestureHandler.cancelDrag();

    if (host.callback != null) {
      host.callback.setBusy(false);
    }

    if (host.focusedPage != null) {
      host.focusedPage.getAnimator().clearWaypoints();
      host.pageTurner.animateItemOut(host.focusedPage, host.focusedPage.getRotation2(),
          ScreenLayout.colorWhite);
    }

    BrowserTab tab = (BrowserTab) host.getBrowserTab();
    tab.setInputEnabled(false);

    // pendingPageがクリアされていたら新規に取得する
    if (host.pendingPage == -1) {
      host.pendingPage = findNearestIndex(x, y);
      host.gridScroller.setSelectedIndex(host.pendingPage);
      updateFocusOffset();
    }

    // resetFocus and settleFocus remove this listener by setting the pageStore callback to null.
    host.pageStore.setCallback(new AnimationEndListener(this));

    LogUtil.trace("3D", "Multi touch begin! focus index:" + host.pendingPage);
  }

  @Override
  public void onPinchScale(int scale) {
  }

}
