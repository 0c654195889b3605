package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * Dismiss listener that clears BookShelfApp's dialog-shown flag whenever its dialog closes,
 * leaving the list selection as it is.
 */
class ShowFlagResetListener implements DialogInterface.OnDismissListener {
    final BookShelfApp app;

    ShowFlagResetListener(BookShelfApp app) { this.app = app; }

    @Override
    public void onDismiss(DialogInterface dialog) {
        app.mIsDialogShow = false;
    }
}
