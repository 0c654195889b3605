/*
 * Dialog click listener that keeps a BookShelfApp reference but has an empty onClick, so a click
 * changes no app state.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final BookShelfApp app;

    CancelClickListener(BookShelfApp app) { this.app = app; }

    @Override
    public void onClick(DialogInterface inDialog, int inId) {
    }
}
