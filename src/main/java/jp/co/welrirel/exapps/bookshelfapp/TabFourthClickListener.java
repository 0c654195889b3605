package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class TabFourthClickListener implements View.OnClickListener {
    final BookShelfApp shelfApp;

    TabFourthClickListener(BookShelfApp app) {
        super();
        shelfApp = app;
    }

    @Override
    public void onClick(View v) {
        if (shelfApp.mTabStateProcess.getCurrentTabId() != 4) {
            shelfApp.onTabChanged(4);
        }
    }
}
