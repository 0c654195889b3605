package jp.co.welrirel.exapps.deskapp.app.overlay;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener;

/**
 * Keeps the host's menu-shown flag in step with the option menu.
 */
class OptionMenuVisibilityListener implements MenuVisibilityListener {
    final OverlayView overlayView;

    OptionMenuVisibilityListener(OverlayView parent) {
        this.overlayView = parent;
    }

    /**
     * The menu has closed: DecorView.dismiss reports it as onMenuOpened, and show as onMenuClosed.
     */
    @Override // jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener
    public void onMenuOpened() {
        ((DeskApp) this.overlayView.context).mOptionMenuIsShow = false;
        // The host's menu is not hidden while an action is pending; closed without a choice, the
        // tabs go back one step (event 4), as the choices do.
        if (!this.overlayView.pendingAction) {
            ((DeskApp) this.overlayView.context).menuHide();
            this.overlayView.fireEvent(4, null);
        }
    }

    @Override // jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener
    public void onMenuClosed() {
        ((DeskApp) this.overlayView.context).mOptionMenuIsShow = true;
        // Opening the option menu hides the ad menu if it is showing.
        if (((DeskApp) this.overlayView.context).mAdMenu != null && ((DeskApp) this.overlayView.context).mAdMenu.isShown()) {
            ((DeskApp) this.overlayView.context).mAdMenu.hide();
        }
    }
}
