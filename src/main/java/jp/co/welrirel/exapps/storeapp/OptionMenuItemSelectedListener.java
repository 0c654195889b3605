/*
 * Maps option menu selections onto the app's desk, back, reload and stop actions, then closes the
 * menu after every selection.
 */
package jp.co.welrirel.exapps.storeapp;

import jp.co.welrirel.uiparts.optionmenu.ItemSelectListener;
import jp.co.welrirel.util.log.LogUtil;

class OptionMenuItemSelectedListener implements ItemSelectListener {
    final StoreApp app;
    /**
     * Fixed at construction; decides whether the shared stop and reload item reloads or stops.
     */
    final boolean reloadOnSelect;

    OptionMenuItemSelectedListener(StoreApp app, boolean reloadOnSelect) {
        this.app = app;
        this.reloadOnSelect = reloadOnSelect;
    }

    @Override
    /**
     * オプションメニュー押下 <br>
     *
     * @param optionType
     *            メニュー種別
     */
    public void onItemSelected(int optionType) {
        LogUtil.trace("StoreApp", "OnMenuItemSelectedListener: onSelected");
        switch (optionType) {
            case StoreApp.OPTION_MENU_DESK_BUTTON_ID:
                app.onDeskClick();
                break;
            case StoreApp.OPTION_MENU_BACK_BUTTON_ID:
                app.onBackClick();
                break;
            case StoreApp.OPTION_MENU_STOP_RELOAD_BUTTON_ID:
                // For example, a listener built with true turns this item into onReloadClick, and
                // one built with false into onStopClick.
                if (reloadOnSelect) {
                    app.onReloadClick();
                } else {
                    app.onStopClick();
                }
                break;
            default:
                break;
        }
        // Reached for unknown ids too, so the menu closes on every selection.
        app.mOptionMenu.dismiss();
    }
}
