/*
 * Relays OptionMenu visibility changes to the controller's callbacks when set: an opened event
 * calls onMenuHidden and a closed event calls onMenuShown.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener;

class OptionMenuStateHandler implements MenuVisibilityListener {

    final OptionMenuController controller;

    OptionMenuStateHandler(OptionMenuController menuController) {
        controller = menuController;
    }

    @Override
    public void onMenuOpened() {
        if(controller.callbacks != null) {
            controller.callbacks.onMenuHidden();
        }
    }

    @Override
    public void onMenuClosed() {
        if(controller.callbacks != null) {
            controller.callbacks.onMenuShown();
        }
    }

}
