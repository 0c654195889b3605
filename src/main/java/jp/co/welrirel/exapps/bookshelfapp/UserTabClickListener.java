/*
 * Click listener for the tab button that moves the bookshelf to tab 3 through onTabChanged.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class UserTabClickListener implements View.OnClickListener {
    final BookShelfApp shelfApp;

    UserTabClickListener(BookShelfApp app) {
        super();
        shelfApp = app;
    }

    @Override
    public void onClick(View v) {
        // A click while tab 3 is already current does nothing.
        if (shelfApp.mTabStateProcess.getCurrentTabId() != 3) {
            shelfApp.onTabChanged(3);
        }
    }
}
