/*
 * Click listener for the tab button that moves the bookshelf to tab 4 through onTabChanged.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class OtherTabClickListener implements View.OnClickListener {
    final BookShelfApp shelfApp;

    OtherTabClickListener(BookShelfApp app) {
        super();
        shelfApp = app;
    }

    @Override
    public void onClick(View v) {
        // A click while tab 4 is already current does nothing.
        if (shelfApp.mTabStateProcess.getCurrentTabId() != 4) {
            shelfApp.onTabChanged(4);
        }
    }
}
