/*
 * On dialog dismissal, calls cancel(true) on the MarkerListApp's current task when one exists,
 * then calls showScrollbar.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

class CancelTaskDismissListener implements DialogInterface.OnDismissListener {
    final MarkerListApp app;

    CancelTaskDismissListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null task means there is nothing to cancel, so only the scrollbar step runs.
        if (app.currentTask != null) {
            app.currentTask.cancel(true);
        }
        app.showScrollbar();
    }
}
