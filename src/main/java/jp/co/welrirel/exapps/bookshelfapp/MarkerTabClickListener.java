/*
 * Click listener for the tab button that moves the bookshelf to tab 2 through onTabChanged.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class MarkerTabClickListener implements View.OnClickListener {
    final BookShelfApp shelfApp;

    MarkerTabClickListener(BookShelfApp app) {
        super();
        shelfApp = app;
    }

    @Override
    public void onClick(View v) {
        // A click while tab 2 is already current does nothing.
        if (shelfApp.mTabStateProcess.getCurrentTabId() != 2) {
            shelfApp.onTabChanged(2);
        }
    }
}
