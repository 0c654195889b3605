/*
 * Click listener that forwards every click, with the clicked view, to BookShelfApp.processSearch.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

    final BookShelfApp shelfApp;

    SearchClickListener(BookShelfApp app) {
        super();
        this.shelfApp = app;
    }

    @Override
    public void onClick(View v) {
        shelfApp.processSearch(v);
    }
}
