/*
 * Any click on the attached view calls MarkerListApp.updateSelectedHighlight with false for the
 * shared app, whichever view fired.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final MarkerListApp app;

    CloseClickListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        MarkerListApp.updateSelectedHighlight(app, false);
    }
}
