package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * Events MenuPanelView sends its owner: root menu creation, leaf item selection, and the step
 * before showing.
 */
interface MenuListener
{
    public abstract void onMenuCreated(MenuPanel root);
    public abstract boolean onMenuItemSelected(int itemId, MenuPanel menuitem);
    public abstract boolean onBeforeMenuShow(MenuPanel root);
}
