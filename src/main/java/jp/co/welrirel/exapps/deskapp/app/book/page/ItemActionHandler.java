/*
 * Turns item events into title grid actions. Focusing grays the item when the carousel is in tap
 * mode. A long press either opens the expired-book dialog or builds a PageInfo for the callback
 * and flips to the page. Selection disables the app's controls and scrolls to the current item.
 * Item data is read from both the host's pageStore and its dataSource.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.title.BrowserTab;
import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;
import jp.co.welrirel.util.BookAppUtil;

/**
 * Handles item selection, long press, and focus events from the gesture and scroll layers.
 */
class ItemActionHandler implements ItemEventListener {

  final TitleGridView host;

  ItemActionHandler(TitleGridView host) {
    this.host = host;
  }

  /**
   * Called when an item is focused
   */
  @Override
  public void onItemFocused(int index) {
    DisplayItem displayItem = host.pageStore.getItem(index);
    BrowserTab browserTab = (BrowserTab) host.getBrowserTab();
    TabCarousel carousel = (TabCarousel) browserTab.getTabCarousel();
    int carouselFlags = carousel.getFlags();

    // The focus highlight is shown only when the carousel's MODE_TAP flag is set.
    if ((carouselFlags & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP) {
      // Fades from the item's getRotation2 color to gray over 100 ms on its own controller and
      // keeps the item so a later pinch start can fade it back to white.
      host.pageTurner.animateItemOut(displayItem, displayItem.getRotation2(), ScreenLayout.colorGray);
      host.focusedPage = displayItem;
    }
  }

  /**
   * Called when an item is pressed long
   *
   */
  @Override
  public void onItemLongPressed(int index) {
    DataItem item = host.dataSource.getItem(4).getItem(index);
    ContentInfo2 info = item.getContent();

    // Expiry is checked by the content's group name; the expired branch only opens the dialog
    // before refreshState.
    if (BookAppUtil.isBookExpired(host.context, info.getGroupName())) {
      ((DeskApp) host.context).openOutTimeDialog(item);
    } else {
      DisplayItem displayItem = host.pageStore.getItem(index);

      if (displayItem != null) {
        DataItem dataItem = displayItem.dataItem;
        host.selectedItem =
            new PageInfo(index, dataItem.missingUrl,
                dataItem.hasLocalFile || dataItem.needsDownload, dataItem.hasCount,
                dataItem.flagged, 4, info.getContentId(), dataItem);
        host.callback.onSelect(host.selectedItem);
      }

      // Runs even when pageStore has no item at index, so the flip happens without onSelect being
      // called.
      host.setAttribute(1, null);
      host.setRenderDisabled();
      host.resetAndFlip(index);
    }

    host.refreshState();
  }

  /**
   * Called when an item is selected
   *
   */
  @Override
  public void onItemSelected(int index) {
    ((DeskApp) host.context).setAllDisable(true);
    host.onItemSelected(index);

    host.scrollToCurrent();
    host.gridScroller.computeBounds();
  }
}
