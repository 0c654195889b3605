package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class TabSecondClickListener implements View.OnClickListener {
    final BookShelfApp shelfApp;

    TabSecondClickListener(BookShelfApp app) {
        super();
        shelfApp = app;
    }

    @Override
    public void onClick(View v) {
        if (shelfApp.mTabStateProcess.getCurrentTabId() != 2) {
            shelfApp.onTabChanged(2);
        }
    }
}
