/*
 * Forwards each selected option-menu item id to the overlay's handleMenuChoice, but drops the
 * selection while the overlay has an action pending.
 */
package jp.co.welrirel.exapps.deskapp.app.overlay;

import jp.co.welrirel.uiparts.optionmenu.ItemSelectListener;

class OptionMenuItemListener implements ItemSelectListener {
    final OverlayView overlayView;

    OptionMenuItemListener(OverlayView parent) {
        this.overlayView = parent;
    }

    @Override // jp.co.welrirel.uiparts.optionmenu.ItemSelectListener
    public void onItemSelected(int itemId) {
        if (!this.overlayView.pendingAction) {
            this.overlayView.handleMenuChoice(itemId);
        }
    }
}
