package jp.co.welrirel.uiparts.optionmenu;

/**
 * Callback for menu open/close events.
 */
public interface MenuVisibilityListener {
    /**
     * Called when the option menu is shown.
     */
    void onMenuOpened();

    /**
     * Called when the option menu is hidden.
     */
    void onMenuClosed();
}
