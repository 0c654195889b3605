/*
 * Turns grid callbacks into actions on the shared BookSprite, mostly by posting numbered events
 * through sendEvent or by calling the scroll view. It parallels ControlActions but works on the
 * scroll view rather than the list view. It reuses the same event numbers for matching payload
 * kinds: for example, 9 for a SelectionState, 11 for a StateHolder and 10 for an activated
 * PageInfo. onItemActivated is the only callback that writes the controller's selection fields.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render;

import jp.co.welrirel.exapps.deskapp.app.grideye.GridListener;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.tabcarousel.StateHolder;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;

/**
 * Grid item events
 *
 */
class SheetActions implements GridListener {
  
  final BookSprite controller;
  
  SheetActions(BookSprite holder) {
    controller = holder;
  }
  
  /**
   * Same two steps as ControlActions.onPause: overlay state 2, then the carousel stops ignoring
   * gestures.
   */
  @Override
  public void onReset() {
    controller.overlay.setState(2, null);
    ((TabCarousel) controller.getTabView()).setIgnoreGestures(false);
  }
  
  @Override
  public void onIndexChanged(int position) {
    controller.scrollView.setSelectedIndex(position);
  }
  
  @Override
  public void notifyItemReordered(PageInfo info) {
    controller.sendEvent(13, (Object) info);
  }
  
  @Override
  public void notifyItemMovedOut(PageInfo info) {
    controller.sendEvent(21, (Object) info);

  }
  
  @Override
  public void onEnabledChanged(boolean isActive) {
    controller.scrollView.setZoomFlag(isActive);
  }
  
  @Override
  public void notifyItemInserted(PageInfo info) {
    controller.sendEvent(19, (Object) info);
  }

  @Override
  public void onCategorySelected(StateHolder holder) {
    controller.sendEvent(11, (Object) holder);
  }
  
  @Override
  public void onClear() {
    controller.scrollView.selectFocusedItem();
  }
  
  @Override
  public void onResume() {
    controller.scrollView.lockInput();
  }
  
  @Override
  public void onItemSelected(SelectionState state) {
    // The event is posted before the scroll view's selected index is cleared to -1.
    controller.sendEvent(9, (Object) state);
    controller.scrollView.setSelectedIndex(-1);
  }
  
  @Override
  public void onPause() {
    controller.sendEvent(16, null);
  }
  
  @Override
  public void notifyItemChanged(PageInfo info) {
    controller.sendEvent(12, (Object) info);
  }
  
  @Override
  public void onItemActivated(PageInfo info) {
    // Label, state and page are copied onto the controller before the callback runs, so the
    // callback sees the activated page.
    controller.selectedLabel = info.label;
    controller.currentItem = info.state;
    controller.currentPage = info;
    if (controller.callback != null) {
      controller.callback.run();
    }
    // The scroll view is set to attribute 9, offset -1 and busy before the event is posted, so the
    // event goes out with the scroll view already marked busy.
    controller.scrollView.setAttribute(9, null);
    controller.scrollView.setScrollOffset(-1);
    controller.scrollView.setBusy(true);
    controller.sendEvent(10, (Object) info);
  }
  
  @Override
  public void onDestroy() {
    controller.scrollView.unlockInput();
  }
  
  @Override
  public void notifyItemDeleted(PageInfo info) {
    controller.sendEvent(20, (Object) info);
  }
}
