/*
 * Relays a selected option menu item to the controller's callbacks when they are set, then always
 * dismisses the option menu, whatever the callback did.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import jp.co.welrirel.uiparts.optionmenu.ItemSelectListener;

class OptionMenuItemClickHandler implements ItemSelectListener {

    final OptionMenuController controller;

    OptionMenuItemClickHandler(OptionMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemSelected(int itemId) {
        if(controller.callbacks != null) {
            controller.callbacks.onItemSelected(itemId);
        }
        controller.optionMenu.dismiss();
    }

}
