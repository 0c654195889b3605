/*
 * Relays option-menu events to the owning MenuManageView. Every event is ignored while the view is
 * suspended. Otherwise selection, creation and preparation go to its eventListener when one is
 * set, and the hidden event may close the view.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.graphics.Color;

class MenuCallbackHandler implements MenuCallbacks {

    final MenuManageView view;
    /**
     * Whether the next hidden event closes the view; true at start and after each shown event, and
     * set to the listener's answer on each selection.
     */
    private boolean closeRequested;

    MenuCallbackHandler(MenuManageView menuView) {
        view = menuView;
        closeRequested = true;
    }

    @Override
    public void onMenuShown() {
        if(view.suspended) {
            return;
        }
        closeRequested = true;
    }

    @Override
    public void onItemSelected(int itemId) {
        if(view.suspended) {
            return;
        }
        if(view.eventListener != null)
        {
            closeRequested = view.eventListener.onItemSelected(itemId);
        }
    }

    @Override
    public void onMenuCreated(MenuItemBuilder builder) {
        if(view.suspended) {
            return;
        }
        if(view.eventListener != null)
        {
            view.eventListener.onMenuCreated(builder);
        }
    }

    @Override
    public void onMenuHidden() {
        if(view.suspended) {
            return;
        }
        if(closeRequested && view.showOptionMenu) {
            view.hide();
        }
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onPrepareMenu(MenuItemBuilder builder) {
        // Returning true lets OptionMenuController.showAt go on, so suspension or a missing
        // listener never cancels showing the menu.
        if(view.suspended) {
            return true;
        }
        return view.eventListener != null ?
                view.eventListener.onPrepareMenu(builder) : true;
    }

}
