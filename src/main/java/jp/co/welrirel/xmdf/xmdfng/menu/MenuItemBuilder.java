/*
 * Handed to menu callbacks so they can add option menu items and change their labels and enabled
 * state through the controller's OptionMenu. Each setter looks the item up by id and does nothing
 * when no item matches.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import jp.co.welrirel.uiparts.optionmenu.OptionMenuItem;

public class MenuItemBuilder {
    final OptionMenuController controller;

    MenuItemBuilder(OptionMenuController menuController) {
        controller = menuController;
    }

    /** 
     * 追加したメニュー項目の名称を設定する。
     * 
     * @param id 識別子
     * @param titleResId メニュー項目名を示す文字列のリソースID
     */
    public void setItemTitleResource(int id, int titleResId)
    {
        OptionMenuItem menuItem = controller.optionMenu.getItem(id);
        if(menuItem != null)
        {
            menuItem.setLabel(controller.resources.getString(titleResId));
        }
    }
    /**
     * Resolves the title string from the controller's resources, then adds and records the item
     * the same way addItem does.
     */
    public void addItemByResource(int titleResId, int id, int iconId, int itemId, int order)
    {
        OptionMenuItem newItem = controller.optionMenu.createItem(controller.resources.getString(titleResId), id);
        controller.optionMenu.addItem(newItem, iconId, itemId, order);
        
        // Recording itemId lets the controller disable this item again before every onPrepareMenu
        // call.
        controller.addedItemIds.add(Integer.valueOf(itemId));
    }

    /** 
     * メニュー項目の名称を設定する。
     * 
     * @param id 識別子
     * @param title メニュー項目名を示す文字列 
     */
    public void setItemTitle(int id, String title)
    {
        OptionMenuItem menuItem = controller.optionMenu.getItem(id);
        if(menuItem != null)
        {
            menuItem.setLabel(title);
        }
    }

    public void setItemEnabled(int id, boolean enabled)
    {
        OptionMenuItem menuItem = controller.optionMenu.getItem(id);

        if(menuItem != null)
        {
            menuItem.setEnabled(enabled);
        }
    }
    public void addItem(String title, int id, int iconId, int itemId, int order) {
        OptionMenuItem newItem = controller.optionMenu.createItem(title, id);
        controller.optionMenu.addItem(newItem, iconId, itemId, order);

        controller.addedItemIds.add(Integer.valueOf(itemId));
    }

    /**
     * Visibility is expressed as the enabled state: the flag is passed to setItemEnabled
     * unchanged.
     */
    public void setVisible(int id, boolean visible) {
        setItemEnabled(id, visible);
    }
}
