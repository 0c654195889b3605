/*
 * Switches to tab 2 when its view is clicked, and skips the switch when tab 2 is already the
 * current tab.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class ThirdTabClickListener implements View.OnClickListener {
    final MarkerListApp app;

    ThirdTabClickListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        if (app.tabManager.getCurrentTabId() != 2) {
            MarkerListApp.switchTab(app, 2);
        }
    }
}
