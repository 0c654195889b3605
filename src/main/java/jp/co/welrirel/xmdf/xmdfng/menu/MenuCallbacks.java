/*
 * Menu lifecycle events that OptionMenuController and its handler classes report;
 * MenuCallbackHandler forwards them to MenuManageView.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

interface MenuCallbacks {

    public void onMenuShown();
    public void onMenuHidden();
    public void onItemSelected(int itemId);
    public boolean onPrepareMenu(MenuItemBuilder menubuilder);
    public void onMenuCreated(MenuItemBuilder menubuilder);
    
}
