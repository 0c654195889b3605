/*
 * Turns page-view callbacks into actions on the shared BookSprite. Each callback either calls the
 * controller's list view or overlay directly, or posts a numbered event through sendEvent with its
 * argument as the payload. The class keeps no state of its own beyond the controller reference, so
 * every effect lands on fields the controller and its other listeners share. onItemRemoved is the
 * one callback that writes the controller's selection fields before it posts its event.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render;

import jp.co.welrirel.exapps.deskapp.app.board.render.piece.PageViewListener;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.tabcarousel.StateHolder;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;

/**
 * ListView events
 *
 */
class ControlActions implements PageViewListener {
  
  /**
   * Controller that every callback writes to. It is set once in the constructor and never
   * reassigned.
   */
  final BookSprite controller;
  
  ControlActions(BookSprite holder) {
    controller = holder;
  }

  @Override
  public void onReset() {
    controller.listView.unlockInput();
    controller.listView.isZoomReady();
  }
  
  @Override
  public void onPageChanged(int position) {
    controller.listView.setFocusItem(position);
  }
  
  @Override
  public void onItemAdded(SelectionState holder) {
    controller.sendEvent(9, holder);
  }
  
  @Override
  public void onItemMoved(StateHolder state) {
    controller.sendEvent(11, (Object) state);
  }

  @Override
  public void onItemDisplayed(PageInfo info) {
    controller.sendEvent(12, (Object) info);
  }
  
  @Override
  public void onClear() {
    controller.listView.resetFocus();
  }
    
  @Override
  public void onPageRemoved(int index) {
    // The int index is boxed into an Integer so it can travel as the event's Object payload.
    controller.sendEvent(17, (Object) index);
  }

  @Override
  public void onItemHidden(PageInfo info) {
    controller.sendEvent(13, (Object) info);
  }
  
  @Override
  public void onRefresh() {
    controller.listView.getItemList();
  }
  
  @Override
  public void onItemUpdated(PageInfo info) {
    controller.sendEvent(19, (Object) info);
  }

  @Override
  public void onPageFocused(int index) {
    controller.listView.recoverToExpanded(index);
  }
  
  @Override
  public void onStart() {
    controller.listView.setZoomFlag(true);
  }
  
  @Override
  public void onItemRemoved(PageInfo info) {
    // The removed page's label, state and the page itself are stored on the controller before the
    // callback runs, so the callback already sees these values.
    controller.selectedLabel = info.label;
    controller.currentItem = info.state;
    controller.currentPage = info;
    if (controller.callback != null) {
      controller.callback.run();
    }
    // The list view is moved to attribute 2 and its item state reset to -1 only when its state is
    // not already -1.
    if (controller.listView.getState() != -1) {
      controller.listView.setAttribute(2, null);
      controller.listView.setItemState(-1);
    }
    // Posted last, after the selection fields and the list view have been updated.
    controller.sendEvent(10, (Object) info);
  }
  
  @Override
  public void onStop() {
    controller.listView.setZoomFlag(false);
  }
  
  @Override
  public void onItemSwapped(PageInfo info) {
    controller.sendEvent(20, (Object) info);
  }

  @Override
  public void onPause() {
    // Sets overlay state 2, then stops the carousel from ignoring gestures. SheetActions.onReset
    // runs the same two steps.
    controller.overlay.setState(2, null);
    ((TabCarousel) controller.getTabView()).setIgnoreGestures(false);
  }
  
  @Override
  public void onItemCleared(PageInfo info) {
    controller.sendEvent(21, (Object) info);
  }
  
  @Override
  public void onResume() {
    controller.sendEvent(16, null);
  }

  @Override
  public void onDestroy() {
    controller.listView.clearZoomHighlight();
  }
  
  @Override
  public void onShow() {
    controller.sendEvent(18, null);
  }
  
  @Override
  public void onHide() {
    controller.listView.resetTimers();
    controller.listView.getScrollState();
    controller.listView.notifyLayoutChanged();
    controller.listView.onResume();
  }
  
  @Override
  public void onFinish() {
    controller.listView.scrollToFocus();
  }
}
