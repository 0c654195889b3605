package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * On any dismissal of its dialog, clears BookShelfApp's dialog-shown flag and unselects the list
 * item.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    final BookShelfApp app;

    DialogDismissListener(BookShelfApp app) { this.app = app; }

    @Override
    public void onDismiss(DialogInterface dialog) {
        app.mIsDialogShow = false;
        app.setListItemSelected(false);
    }
}
