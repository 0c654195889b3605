/*
 * Maps sprite-layer value-change flags onto the tab sprite, passing most of them to owner.listener
 * after a null check. Flag 0 stamps a page with the selected tab index, 0 to 2, and sends it on.
 * Flag 3 switches multi-touch and page activation together, and flag 8 selects a tab and stops tab
 * motion. Every flag ends in owner.requestRender(), except flag 0 on a tab index other than 0, 1
 * or 2, which returns first.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.listener;

import jp.co.welrirel.graphics.scene.ValueListener;
import jp.co.welrirel.exapps.deskapp.app.cardstack.SpriteStatus;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.util.log.LogUtil;

class SpriteEventHandler implements ValueListener {

    final TabSprite owner;

    SpriteEventHandler(TabSprite owner) {
        this.owner = owner;
    }

	@Override
	public void onValueChanged(int flag, Object data) {
      PageInfo page;
      switch (flag) {
      case 0:
          page = (PageInfo)data;
          int fileType;
          // fileType equals the selected index for tabs 0, 1 and 2. Any other index returns at
          // once, without dispatching or rendering.
          switch (owner.selectedIndex) {
          case 0:
              fileType = 0;
              break;
          case 1:
              fileType = 1;
              break;
          case 2:
              fileType = 2;
              break;
          default:
              return;
          }
          
          if (fileType == -1) {
              LogUtil.debug("DeskTabSprite", "Data's flag is error. ",
                      page.toString(), " Current sprite = ", Integer.valueOf(owner.selectedIndex));
              return;
          }
          
          page.content = fileType;
          
          if (owner.listener != null) {
              owner.listener.dispatchEvent(1, page);
          }
          // Unlike the book handlers, this step sets attribute 1 of the selected page to null
          // before the owner fires event 1.
          owner.getSelectedPage().setAttribute(1, null);
          owner.fireEvent(1, null);
          
          if (owner.listener != null) {
              owner.listener.setPage(2);
              owner.listener.setFlag(false);
          }
          break;
      case 1:
          if (data != null) {
              page = (PageInfo)data;
              if (page != null && page.content == 0) {
                  if (owner.listener != null) {
                      owner.listener.setPage(page.isNew ? 1 : 0);
                  }
              }
              // Content 0 sets the listener's page and content 2 sets its mode, each to 1 for a
              // new page and 0 otherwise. Any other content value changes nothing.
              if (page != null && page.content == 2) {
                  if (owner.listener != null) {
                      owner.listener.setMode(page.isNew ? 1 : 0);
                  }
              }
          }
          break;
      case 3:
          // The data must be a non-null Boolean. True turns multi-touch on and activates the
          // pages, and false turns it off and deactivates them.
          if ((Boolean) data) {
              owner.setMultiTouchFlag(true);
              owner.activatePages();
              break;
          }
          owner.setMultiTouchFlag(false);
          owner.deactivatePages();
          break;
      case 4:
          if (owner.listener != null) {
              owner.listener.setState(((Integer)data).intValue());
          }
          break;
      case 5:
          if (owner.listener != null) {
              // The source status is passed on only while the owner is active.
              if (owner.isActive()) {
                  owner.listener.setSource((SpriteStatus)data);
              }
          }
          break;
      case 6:
          if (owner.listener != null) {
              owner.listener.setIndex((Integer)data);
          }
          break;
      case 7:
          Boolean enabled = (Boolean) data;
          // disabling is always passed on, enabling only while active
          if (null != owner.listener && (!enabled || enabled && owner.isActive())) {
              owner.listener.setEnabled(enabled);
          }
          break;
      case 8:
          if (data != null) {
              owner.selectIndex(((Integer) data).intValue());
        
              owner.stopTabs();
          }
          break;
      default:
          break;
      }
      owner.requestRender();
  }
}
