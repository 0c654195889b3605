package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class TabThirdClickListener implements View.OnClickListener {
    final BookShelfApp shelfApp;

    TabThirdClickListener(BookShelfApp app) {
        super();
        shelfApp = app;
    }

    @Override
    public void onClick(View v) {
        if (shelfApp.mTabStateProcess.getCurrentTabId() != 3) {
            shelfApp.onTabChanged(3);
        }
    }
}
