/*
 * Reacts to page animation milestones by branching on the scroll view's current state code and
 * then driving the list view, scroll view, overlay and activity to match. Each method reads the
 * state fresh from the shared BookSprite instead of caching it. onPageFocus sets the scroll lock
 * and onPageTap clears it at its end, so a focus followed by a tap brackets the lock. States that
 * no case lists fall through with no state-specific action. onPageCancel ends every path by
 * resetting the overlay, showing it and re-enabling the activity.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.PageCommandListener;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.TabSprite;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;
import jp.co.welrirel.util.log.LogUtil;

/**
 * Page rendering events
 */
class ModeEventHandler implements PageCommandListener {
  
  final BookSprite controller;

  ModeEventHandler(BookSprite holder) {
    controller = holder;
  }

  /**
   * The scroll lock is set before the state is read, so it stays set whichever branch runs,
   * including states that have no case.
   */
  @Override
  public void onPageFocus(int position) { 
    controller.scrollView.setScrollLock(true);
    switch (controller.scrollView.getState()) {
      case 5: {
        controller.setOverlayVisible(false);
        controller.listView.unlockInput();
        controller.listView.isZoomReady();
        
        break;
      }
      case 7: {
        controller.setOverlayVisible(false);
        
        break;
      }
      case 8: {
        controller.setOverlayVisible(false);
        
        break;
      }
      // In state 3 the only step is a zoom copy on the list view; the overlay is left as it is.
      case 3: {
        
        controller.listView.createZoomCopy();
        break;
      }
    }
  }
  
  @Override
  public void onPageOpen(int position) {
    
    // The position argument is used only in state 4, where it becomes the scroll view's item
    // index.
    switch (controller.scrollView.getState()) {
      case 5: {
        controller.scrollView.onPause();
        break;
      }
      case 6: {
        controller.listView.unlockInput();
        controller.listView.isZoomReady();
        break;
      }
      case 7: {
        controller.scrollView.setAttribute(4, null);
        break;
      }
      case 8: {
        controller.scrollView.setAttribute(6, null);
        break;
      }
      case 3: {
        controller.scrollView.onPause();
        break;
      }
      case 4: {
        controller.scrollView.setItemIndex(position);
        break;
      }
    }
  }

  @Override
  public void onPageTap(int position) {
    
    controller.listView.getExpandedIndex();

    // The tab view is cast to TabSprite here because state 5 compares its current index with the
    // overlay's. The zoom item layout is refreshed only when the two indices match.
    TabSprite tabs = (TabSprite) controller.getTabView();
    
    switch (controller.scrollView.getState()) {
      case 6: {
        controller.listView .getExpandedIndex();
        controller.listView.collapseList();
        controller.scrollView.onResume();
        controller.scrollView.updateZoomItemLayout();
        break;
      }
      case 5: {
        controller.listView.collapseList();
        controller.scrollView.onResume();
        if (tabs.getCurrentIndex() == controller.overlay.getCurrentIndex()) {
          controller.scrollView.updateZoomItemLayout();
        }
        break;
      }
      // States 3 and 4 run identical steps. They reset both views' attributes, resume zoom, clear
      // the highlight and drawing, re-enable the activity and show the overlay.
      case 3: {
        controller.scrollView.setAttribute(2, null);
        controller.listView.setAttribute(0, null);
        controller.listView.refreshHoverItem();
        controller.listView.resumeZoom();
        controller.scrollView.clearZoomHighlight();
        controller.scrollView.setDrawFlag(false);
        ((DeskApp) controller.activity).setAllDisable(false);
        controller.setOverlayVisible(true);
        break;
      }
      case 4: {
        controller.scrollView.setAttribute(2, null);
        controller.listView.setAttribute(0, null);
        controller.listView.refreshHoverItem();
        controller.listView.resumeZoom();
        controller.scrollView.clearZoomHighlight();
        controller.scrollView.setDrawFlag(false);
        ((DeskApp) controller.activity).setAllDisable(false);
        controller.setOverlayVisible(true);
        break;
      }
    }
    
    // Runs after the switch, so the lock set in onPageFocus is cleared in every state, listed or
    // not.
    controller.scrollView.setScrollLock(false);
  }
  
  @Override
  public void onPageDisable(int position) {
    LogUtil.trace("3D", "on raise title magazine begin.");
    
    // Hides the overlay whatever the scroll state; the position argument is not used.
    controller.setOverlayVisible(false);
  }

  @Override
  public void onPageEnable(int position) {
    switch (controller.scrollView.getState()) {
      case 3: {
        // Acts only while the overlay is not busy. State 3 also hands the position to the scroll
        // view as its item state, and state 4 does not.
        if (!controller.overlay.isBusy()) {
          controller.listView.setBusy(true);
          controller.listView.setAttribute(3, null);
          controller.scrollView.setItemState(position);
        }
        break;
      }
      case 4: {
        if (!controller.overlay.isBusy()) {
          controller.listView.setBusy(true);
          controller.listView.setAttribute(3, null);
        }
        break;
      }
    }
  }
  
  @Override
  public void onPageCancel(int position) {
    // States 5 and 6 share the same scroll view cleanup before the common steps below.
    switch (controller.scrollView.getState()) {
      case 5: {
        controller.scrollView.setAttribute(0, null);
        controller.scrollView.clearZoomHighlight();
        controller.scrollView.setDrawFlag(false);
        controller.listView.getItemList();
        break;
      }
      case 6: {
        controller.scrollView.setAttribute(0, null);
        controller.scrollView.clearZoomHighlight();
        controller.scrollView.setDrawFlag(false);
        controller.listView.getItemList();
        break;
      }
    }
    // The overlay reset and the visibility change run after the switch, in every scroll state.
    controller.overlay.setState(3, -1);
    controller.setOverlayVisible(true);
    // The carousel layout is reset only while the scroll view is in transition.
    if (controller.scrollView.transitioning)  {
      ((TabCarousel) controller.getTabView()).resetLayout();
    }

    ((DeskApp) controller.activity).setAllDisable(false);
  }
}
