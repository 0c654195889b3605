package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * When its dialog closes, cancels BookShelfApp's mTask if one exists, allowing interruption, and
 * then shows the scroll bar.
 */
class TaskCancelDismissListener implements DialogInterface.OnDismissListener {
    final BookShelfApp app;

    TaskCancelDismissListener(BookShelfApp app) { this.app = app; }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (app.mTask != null) {
            // cancel(true) lets a running task's thread be interrupted and stops its onPostExecute
            // from running.
            app.mTask.cancel(true);
        }
        app.showScrollbar();
    }
}
