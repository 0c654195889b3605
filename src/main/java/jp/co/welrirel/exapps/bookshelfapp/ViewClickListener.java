/*
 * Passes each click to MarkerListApp.onViewClicked, the same handler EnterKeyListener uses for the
 * Enter key.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class ViewClickListener implements View.OnClickListener {
    final MarkerListApp app;

    ViewClickListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View view) {
        MarkerListApp.onViewClicked(app, view);
    }
}
