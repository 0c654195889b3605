/*
 * Adapts MenuPanelView events for the listener of a ShortcutIconView. The new root panel is
 * wrapped in a ShortcutPositionSender and handed over, and a selected leaf's itemId is passed on
 * as a shortcut key.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

class ShortcutMenuHandler implements MenuListener {

    final ShortcutIconView view;

    ShortcutMenuHandler(ShortcutIconView shortcutView) {
        view = shortcutView;
    }

    @Override
    public void onMenuCreated(MenuPanel rootMenu) {
        if(view.listener != null) {
            view.listener.onShortcutSelected(new ShortcutPositionSender(rootMenu));
        }
    }

    @Override
    public boolean onMenuItemSelected(int itemId, MenuPanel menuitem) {
        if(view.listener != null) {
            view.listener.onShortcutKey(itemId);
        }
        return false;
    }
    
    @Override
    public boolean onBeforeMenuShow(MenuPanel rootMenu) {
        return false;
    }

}
