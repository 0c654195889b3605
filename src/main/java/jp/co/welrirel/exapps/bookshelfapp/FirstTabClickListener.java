/*
 * Switches to tab 0 when its view is clicked, and skips the switch when tab 0 is already the
 * current tab.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class FirstTabClickListener implements View.OnClickListener {
    final MarkerListApp app;

    FirstTabClickListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        if (app.tabManager.getCurrentTabId() != 0) {
            MarkerListApp.switchTab(app, 0);
        }
    }
}
