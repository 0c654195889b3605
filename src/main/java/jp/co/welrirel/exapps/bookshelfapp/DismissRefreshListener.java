/*
 * Calls showScrollbar on the shared MarkerListApp whenever the dialog it is attached to is
 * dismissed, however it was closed.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

class DismissRefreshListener implements DialogInterface.OnDismissListener {
    final MarkerListApp app;

    DismissRefreshListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        app.showScrollbar();
    }
}
