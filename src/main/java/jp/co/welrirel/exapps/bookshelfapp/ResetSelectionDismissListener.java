/*
 * On dismissal, if no click has set dialogPending, marks the dialog as no longer shown and calls
 * updateSelectedHighlight(false).
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

class ResetSelectionDismissListener implements DialogInterface.OnDismissListener {
    final MarkerListApp app;

    ResetSelectionDismissListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!app.dialogPending) {
            app.isDialogShown = false;
            MarkerListApp.updateSelectedHighlight(app, false);
        }
    }
}
