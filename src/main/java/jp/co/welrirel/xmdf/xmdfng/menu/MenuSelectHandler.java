/*
 * Handles a click on a panel's item. A panel with children opens its level. A leaf is reported to
 * the listener, then the frame is reset when closeOnSelect is set and left INVISIBLE either way.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.View;

class MenuSelectHandler implements MenuSelectListener {

    final MenuPanelView panel;

    MenuSelectHandler(MenuPanelView menuPanel) {
        panel = menuPanel;
    }

    @Override
    public void onMenuSelected(MenuPanel menuitem)
    {
        if(menuitem.getContainer() != null) {
            panel.showMenu(menuitem);
        } else {
            if(panel.listener != null) {
                panel.listener.onMenuItemSelected(menuitem.getItemId(), menuitem);
            }

            if(panel.closeOnSelect) {
                panel.reset();
            }

            panel.setVisibility(View.INVISIBLE);
            panel.requestLayout();
        }
    }

}
