package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * Dialog click listener that keeps a BookShelfApp reference but has an empty onClick, so a click
 * changes no app state.
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    final BookShelfApp app;

    DismissClickListener(BookShelfApp app) { this.app = app; }

    @Override
    public void onClick(DialogInterface inDialog, int inId) {
    }
}
