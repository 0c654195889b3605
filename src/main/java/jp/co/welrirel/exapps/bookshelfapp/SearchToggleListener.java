/*
 * Option-menu visibility listener with the same steps as KeyboardToggleListener: opening clears
 * isBusyFlag and calls updateSelectedHighlight(false), and closing sets the flag, hides the soft
 * keyboard in viewMode 1 and calls updateSelectedHighlight(true).
 */
package jp.co.welrirel.exapps.bookshelfapp;

import jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener;

class SearchToggleListener implements MenuVisibilityListener {
    final MarkerListApp app;

    SearchToggleListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onMenuOpened() {
        app.isBusyFlag = false;
        MarkerListApp.updateSelectedHighlight(app, false);
    }

    @Override
    public void onMenuClosed() {
        app.isBusyFlag = true;
        if (app.viewMode == 1) {
            app.inputMethodManager.hideSoftInputFromWindow(app.searchEditText.getWindowToken(), 0);
        }
        MarkerListApp.updateSelectedHighlight(app, true);
    }
}
