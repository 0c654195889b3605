/*
 * Turns value codes reported by the toolbar into calls on the owner's tab sprite, toolbar and tab
 * state. Codes 1, 4, 5, 10 and 11 act on the sprite only while the first tab is selected. Code 2
 * and any code outside 0 to 14 are ignored.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.group;

import jp.co.welrirel.graphics.scene.ValueListener;

class TabGroupMessageHandler implements ValueListener {

  final TabGroupPart owner;

  TabGroupMessageHandler(TabGroupPart tabGroupPart) {
    super();
    owner = tabGroupPart;
  }

  @Override
  public void onValueChanged(int what, Object arg) {
    switch (what) {
      case 0:
        // arg must be an Integer or null; any other type fails the cast.
        Integer select = (Integer) arg;
        owner.toolView.selectIndex(select);
        break;
      case 1:
        if (owner.isFirstTabActive()) {
          owner.toolView.toggleTab();
        }
        break;
      case 3:
        // Suspends the tab, puts the toolbar in state 2 and sets the tab state to 3; tab state 3
        // makes onKeyDown swallow a fresh MENU press.
        owner.toolView.suspendTab();
        owner.toolbar.setState(2, null);
        owner.tabState.setState(3);
        break;
      case 4:
        if (owner.isFirstTabActive()) {
          owner.toolView.stepAngle();
        }
        // Runs whichever tab is selected, unlike the gated stepAngle call above.
        owner.toolbar.setState(0, null);
        break;
      case 5:
        if (owner.isFirstTabActive()) {
          owner.toolView.postShowMessage();
        }
        break;
      case 6:
        owner.toolView.onTabAButton();
        break;
      case 7:
        owner.toolView.onTabBButton();
        break;
      case 8:
        owner.toolView.onTabCButton();
        break;
      case 9:
        owner.toolView.initGl();
        break;
      case 10:
        if (owner.isFirstTabActive()) {
          owner.toolView.onTabDButton();
        }
        break;
      case 11:
        if (owner.isFirstTabActive()) {
          owner.toolView.onTabEButton();
        }
        break;
      case 12:
        owner.toolView.notifyTabsChanged();
        break;
      case 13:
        owner.toolView.postCancelMessage();
        break;
      case 14:
        owner.toolView.postFinishMessage();
        break;
      default:
        break;
    }
  }
}
