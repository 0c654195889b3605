package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * Dismiss listener that clears BookShelfApp's dialog-shown flag and list selection, except when
 * mIsOkClick is set, in which case it changes nothing.
 */
class SelectionResetDismissListener implements DialogInterface.OnDismissListener {
    final BookShelfApp app;

    SelectionResetDismissListener(BookShelfApp app) { this.app = app; }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!app.mIsOkClick) {
            app.mIsDialogShow = false;
            app.setListItemSelected(false);
        }
    }
}
