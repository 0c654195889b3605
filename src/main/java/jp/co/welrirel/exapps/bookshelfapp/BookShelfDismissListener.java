/*
 * When a bookshelf dialog is dismissed, clears the shared BookShelfApp's dialog-shown flag first
 * and then calls setListItemSelected(false) on it.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * 本棚のダイアログに関するリスナ。
 */
class BookShelfDismissListener implements DialogInterface.OnDismissListener {
    final BookShelfApp app;

    BookShelfDismissListener(BookShelfApp app) {
        this.app = app;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // ダイアログが閉じる場合、選択状態を解除する。
        app.mIsDialogShow = false;
        app.setListItemSelected(false);
    }
}
