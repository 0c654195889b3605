/*
 * Turns value-change flags from the owning TabSprite into calls on its listener, its settings tab
 * sprite or the DeskApp context while the book tab is showing. Flag 5 reaches the listener before
 * any tab check. Every other flag is acted on only when selectedIndex is 3, and the selected page
 * is then treated as a BookSprite. Calls that pass the tab check end with owner.requestRender(),
 * so the scene redraws after the change.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.listener;

import jp.co.welrirel.graphics.scene.ValueListener;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.board.render.BookSprite;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.tabcarousel.StateHolder;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

class BookEventHandler implements ValueListener {

    final TabSprite owner;

    BookEventHandler(TabSprite owner) {
        this.owner = owner;
    }

	@Override
	public void onValueChanged(int flag, Object data) {
		// Flag 5 carries a Boolean and is forwarded on any tab. On a tab other than 3 the method
		// then returns without requesting a render.
		if (flag == 5) {
			Boolean enableFlag = (Boolean)data;

			if (null != owner.listener) {
				owner.listener.setEnabledFlag(enableFlag);
			}

		}
		// the remaining events are only handled on the book tab
		if (owner.selectedIndex != 3) {
			return;
		}

		// The cast assumes the page at index 3 is a BookSprite. The cases that call refresh() or
		// read getState() rely on it.
		BookSprite tab = (BookSprite) owner.getSelectedPage();

		// The progress message is looked up on every call that passes the tab check, even for
		// flags that never open the dialog.
		String mess = owner.context.getResources().getString(
				ResourceIds.progressDialogMessage);

		switch (flag) {
		case 8:
			if (null != owner.listener) {
				owner.listener.dispatchEvent(0, null);
		      }
			break;
		case 7:
			if (null != owner.listener) {
				owner.listener.dispatchEvent(4, null);
			}
			break;
        case 9:
           
        	SelectionState selection = (SelectionState) data;
          	// With an enabled selection and changed periodical data, the settings book list is
          	// replaced asynchronously and the app re-enabled instead of opening the book. In every
          	// other case the book in selection.settings is opened.
          	if (selection.enabled) {
          		if (((DeskApp) owner.context).isPeriodicalChanged()) {
          			owner.settingsTabSprite.getBookList().deleteExpiredAndReplaceAsync();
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
			PageInfo page = (PageInfo) data;
			// Content code 3 marks the page as coming from the book tab. The data handler stores 0
			// or 1 here instead.
			page.content = 3;
			if (null != owner.listener) {
				owner.listener.dispatchEvent(1, page);
			}
			owner.fireEvent(1, null);
			if (null != owner.listener) {
				owner.listener.setPage(2);
				owner.listener.setFlag(false);
			}
			break;
		case 17:
          if (data != null) {
              owner.selectIndex(((Integer) data).intValue());
    
              owner.stopTabs();
          }
          break;
        case 18:
            if (((DeskApp) owner.getActivity())
                    .isPeriodicalChanged()) {
            	owner.settingsTabSprite.getBookList().deleteExpiredAndReplaceAsync();
            }
            break;
		case 11:

			((DeskApp) owner.context)
					.openOutTimeDialog(((StateHolder)data).state);
			break;
		case 12:
			PageInfo page1 = (PageInfo) data;
			// Flags 12, 13, 19, 20 and 21 each pass the page's selected and order values to a
			// different runOperation method of the settings tab sprite, then refresh the book
			// page.
			owner.settingsTabSprite.runOperation0(page1.selected, page1.order);

			tab.refresh();
			break;
		case 13:
			PageInfo page2 = (PageInfo) data;
			owner.settingsTabSprite.runOperation1(page2.selected, page2.order);

			tab.refresh();
			break;
		case 19:
			PageInfo page3 = (PageInfo) data;
			// The progress dialog opens only while the book page state is 3 or 1. Flag 20 also
			// requires secret mode to be on.
			if (tab.getState() == 3 || tab.getState() == 1) {
				((DeskApp) owner.context).openProgressDialog(mess);
			}
			owner.settingsTabSprite.runOperation2(page3.selected, page3.order);

			tab.refresh();
			break;
		case 20:
			final PageInfo page4 = (PageInfo) data;
			
			final boolean secretModeOn = ((DeskApp) owner.context)
					.isSecretModeOn();
			if ((tab.getState() == 3 || tab.getState() == 1)
               && secretModeOn ) {
				((DeskApp) owner.context).openProgressDialog(mess);
			}

			owner.settingsTabSprite.runOperation5(page4.selected, page4.order);

		
			tab.refresh();

			break;
		case 21:				
			PageInfo page5 = (PageInfo) data;
			owner.settingsTabSprite.runOperation6(page5.selected, page5.order);

			tab.refresh();
			break;
	        
		// Enabling waits for the owner to be active, while flag 22 disables without that check.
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
