package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;
import android.widget.FrameLayout;
import jp.co.welrirel.util.DrawableIds;

/**
 * Confirms deletion of expired contents from a dialog: the first click clears the dialog-shown
 * flag, restores the selected row's background and calls BookShelfApp.deleteExpiredContents.
 */
class ExpiredDeleteListener implements DialogInterface.OnClickListener {
    final BookShelfApp app;

    ExpiredDeleteListener(BookShelfApp app) { this.app = app; }

    @Override
    public void onClick(DialogInterface inDialog, int inId) {
        // mIsOkClick blocks a repeated click from deleting twice; it is set here and never
        // cleared.
        if (!app.mIsOkClick) {
            app.mIsOkClick = true;
            app.mIsDialogShow = false;
            // mSelectedView is null when no row was recorded; otherwise the cast assumes a
            // FrameLayout whose first child carries the highlighted background.
            if (app.mSelectedView != null) {
                FrameLayout fl = (FrameLayout) app.mSelectedView;
                fl.getChildAt(0).setBackgroundResource(DrawableIds.listItemBackground);
            }
            app.deleteExpiredContents();
        }
    }
}
