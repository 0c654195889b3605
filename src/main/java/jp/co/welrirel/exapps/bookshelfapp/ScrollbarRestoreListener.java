package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * Dismiss listener that shows BookShelfApp's scroll bar again whenever its dialog closes.
 */
class ScrollbarRestoreListener implements DialogInterface.OnDismissListener {
    final BookShelfApp app;

    ScrollbarRestoreListener(BookShelfApp app) { this.app = app; }

    @Override
    public void onDismiss(DialogInterface dialog) {
        app.showScrollbar();
    }
}
