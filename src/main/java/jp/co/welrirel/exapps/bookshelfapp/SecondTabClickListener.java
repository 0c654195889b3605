/*
 * Switches to tab 1 when its view is clicked, and skips the switch when tab 1 is already the
 * current tab.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class SecondTabClickListener implements View.OnClickListener {
    final MarkerListApp app;

    SecondTabClickListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        if (app.tabManager.getCurrentTabId() != 1) {
            MarkerListApp.switchTab(app, 1);
        }
    }
}
