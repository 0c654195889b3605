package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;

/**
 * Handles the confirm button of a delete dialog by clearing the dialog and selection state and
 * asking BookShelfApp to delete the content named, positioned and described by the values fixed at
 * construction.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final BookShelfApp app;
    final String contentName;
    final int position;
    final ContentEntry item;

    DeleteConfirmListener(BookShelfApp app, String str, int i, ContentEntry contentEntry) {
        this.app = app;
        this.contentName = str;
        this.position = i;
        this.item = contentEntry;
    }

    @Override
    public void onClick(DialogInterface inDialog, int inId) {
        // mIsOkClick lets only the first click delete, so repeated taps cannot call deleteContents
        // twice; this listener sets it and never clears it.
        if (!app.mIsOkClick) {
            app.mIsOkClick = true;
            app.mIsDialogShow = false;
            app.setListItemSelected(false);
            app.deleteContents(contentName, position, item);
        }
    }
}
