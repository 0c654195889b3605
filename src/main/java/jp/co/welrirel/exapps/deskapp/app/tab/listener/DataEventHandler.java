/*
 * Handles the same value-change flags as the book-tab handler, but for the first two tabs, routing
 * each operation to tabMenuA or tabMenuB. The selected index becomes fileType, 0 or 1. fileType
 * picks the menu whose book list is replaced or whose send method runs, and it is written into
 * PageInfo.content for flag 10. The selected page is treated as a BrowserTab and refreshed after
 * each send. Every flag that passes the index check ends with owner.requestRender().
 */
package jp.co.welrirel.exapps.deskapp.app.tab.listener;

import jp.co.welrirel.graphics.scene.ValueListener;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.title.BrowserTab;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.tabcarousel.StateHolder;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

class DataEventHandler implements ValueListener {

	final TabSprite owner;

	DataEventHandler(TabSprite owner) {
		this.owner = owner;
	}

	@Override
	public void onValueChanged(int flag, Object data) {
          // only the first two tabs are handled here
          if (owner.selectedIndex > 1) {
              return;
          }
          
        // fileType follows owner.selectedIndex: state 1 selects tabMenuB, state 0 tabMenuA.
        int fileType;
        switch (owner.selectedIndex) {
            case 0:
                fileType = 0;
                break;
            case 1:
                fileType = 1;
                break;
            default:
                fileType = 0;
                break;
        }

		// The cast assumes the page at index 0 or 1 is a BrowserTab. Only the send cases and flag
		// 20's state check use it.
		BrowserTab currenttab = (BrowserTab) owner.getSelectedPage();
		String mess = owner.context.getResources().getString(ResourceIds.progressDialogMessage);
		switch (flag) {
		// The listener moves to page 1 for a new page or 0 otherwise, but only when content is 0.
		// Null data or any other content leaves it unchanged.
		case 5:
          PageInfo page;
          if (data != null) {
              page = (PageInfo) data;
              if (page != null && page.content == 0) {
                  if (null != owner.listener) {
                      owner.listener.setPage(page.isNew ? 1 : 0);
                  }
              }
          }
          
          break;
		case 7:
          if (null != owner.listener) {
              owner.listener.dispatchEvent(4, null);
          }
          break;
		case 8:
          if (null != owner.listener) {
              owner.listener.dispatchEvent(0, null);
          }
          break;
		// An enabled selection with changed periodical data replaces the current menu's book list
		// asynchronously and re-enables the app. Otherwise the book is opened and the click is
		// logged.
		case 9:
          SelectionState selection = (SelectionState)data;
          if (selection.enabled) {
              DataLoader dataloader;
              if (((DeskApp) owner.context).isPeriodicalChanged()) {
                  // loader1 comes from tabMenuA in both branches and is used only when fileType is
                  // 0.
                  DataLoader loader1 = owner.tabMenuA.getBookList();
                  if (fileType == 1) {
                      dataloader = owner.tabMenuB.getBookList();
                  } else {
                      dataloader = loader1;
                  }
                  dataloader.deleteExpiredAndReplaceAsync();
                  ((DeskApp) owner.context).setAllDisable(false);
              } else {
                  ((DeskApp) owner.context).openBook(selection.settings);

                  LogUtil.debug("DeskTabSprite", "One item ", Integer.valueOf(-1), " is clicked.");
              }
          } else {
              ((DeskApp) owner.context).openBook(selection.settings);

              LogUtil.debug("DeskTabSprite", "One item ", Integer.valueOf(-1), " is clicked.");
          }
          break;
		case 10:
          page = (PageInfo) data;
          // Content becomes 0 or 1 from the selected tab, marking which menu the page came from,
          // where the book handler writes 3.
          page.content = fileType;
          if (owner.listener != null) {
              owner.listener.dispatchEvent(1, page);
          }
          owner.fireEvent(1, null);
          if (owner.listener != null) {
              owner.listener.setPage(2);
              owner.listener.setFlag(false);
          }
          break;
		case 11:
          ((DeskApp) owner.context).openOutTimeDialog(((StateHolder)data).state);
          break;
		// Flags 12, 13, 19, 20 and 21 map to sendDefault, sendPrimary, sendSecondary, sendQuinary
		// and sendSenary. Each sends the page's selected and order values to tabMenuA when
		// fileType is 0 or to tabMenuB when it is 1, then refreshes the tab. For example, flag 13
		// on tab 1 calls tabMenuB.sendPrimary.
		case 12:
          page = (PageInfo) data;
          if (fileType == 0) {
              owner.tabMenuA.sendDefault(page.selected, page.order);
          } else {
              owner.tabMenuB.sendDefault(page.selected, page.order);
          }
          
          currenttab.refresh();
          break;
		case 13:
          page = (PageInfo) data;
          if (fileType == 0) {
              owner.tabMenuA.sendPrimary(page.selected, page.order);
          } else {
              owner.tabMenuB.sendPrimary(page.selected, page.order);
          }
          
          currenttab.refresh();
          break;
		case 19:
          page = (PageInfo) data;
          if (fileType == 0) {
              owner.tabMenuA.sendSecondary(page.selected, page.order);
          } else {
              owner.tabMenuB.sendSecondary(page.selected, page.order);
          }
          
          currenttab.refresh();
          break;
		case 20:
          page = (PageInfo) data;

          boolean secretModeOn = ((DeskApp) owner.context)
              .isSecretModeOn();
          // The progress dialog opens before the send only when the tab state is 3 or 1 and secret
          // mode is on. Flag 19 here opens no dialog, unlike in the book handler.
          if ((currenttab.getState() == 3 ||
              currenttab.getState() == 1) && secretModeOn) {
              ((DeskApp) owner.context).openProgressDialog(mess);
          }

          if (fileType == 0) {
              owner.tabMenuA.sendQuinary(page.selected, page.order);
          } else {
              owner.tabMenuB.sendQuinary(page.selected, page.order);
          }
          
          currenttab.refresh();
          break;
		case 21:
          page = (PageInfo) data;
          if (fileType == 0) {
              owner.tabMenuA.sendSenary(page.selected, page.order);
          } else {
              owner.tabMenuB.sendSenary(page.selected, page.order);
          }
          
          currenttab.refresh();
          break;
		case 17:
          if (data != null) {
              owner.selectIndex(((Integer) data).intValue());
    
              owner.stopTabs();
          }
          break;
		// Flag 18 does only the book-list replacement part of flag 9. It reads the app through
		// getActivity() and leaves the enabled state untouched.
		case 18:
          if (((DeskApp) owner.getActivity()).isPeriodicalChanged()) {
              DataLoader dataloader;
              DataLoader loader1 = owner.tabMenuA.getBookList();
              if (fileType == 1) {
                  dataloader = owner.tabMenuB.getBookList();
              } else {
                  dataloader = loader1;
              }
              dataloader.deleteExpiredAndReplaceAsync();
          }
          break;
		// Flag 16 enables the listener only while the owner is active, and flag 22 disables it
		// unconditionally.
		case 16:
          if (null != owner.listener) {
              if (owner.isActive()) {
                  owner.listener.setEnabled(true);
              }
          }
          break;
		case 22:
          if (null != owner.listener) {
              owner.listener.setEnabled(false);
          }
          break;
		default:
          break;
		}

          owner.requestRender();
	}
}
