/*
 * Completes a bookmark overwrite once the confirmation dialog is answered. On the positive button
 * the current position is saved with type 3 under the bookmarkId that the handler stored before
 * showing the dialog. Any button then ends the palette. A database-full error is reported as
 * 79006, and other failures as 76001 with the handler's errorListener.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteFullException;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/**
 * ブックマーク上書き確認ダイアログ
 *
 *
 */
class BookmarkConfirmListener implements DialogInterface.OnClickListener {
	final BookmarkMenuHandler bookmarkHandler;

    BookmarkConfirmListener(BookmarkMenuHandler bmh){
    	bookmarkHandler = bmh;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Other buttons skip saving but still reach onEndPalet below.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (bookmarkHandler.activity.mContentView != null) {
                    BookmarkRecord bmi = bookmarkHandler.activity.mContentView.getCurrentPosition();
                    if (bmi == null) {
                        // ブックマーク位置情報が取れなかったのでエラー
                        throw new Exception("BookMarkInfo is null.");
                    }

                    // ブックマーク保存
                    bmi.setType(3);

                    bookmarkHandler.activity.mBookMarkManager.register(bookmarkHandler.activity, bmi, bookmarkHandler.bookmarkId);
                }
            }
            if (bookmarkHandler.activity.mContentView != null) {
                bookmarkHandler.activity.mContentView.onEndPalet(true);
            }
        } catch (SQLiteFullException e) {
            // データベース上にこれ以上空き領域なし
        	bookmarkHandler.activity.onViewerException(new XmdfException2(79006, e));
        } catch (Exception e) {
            // A null position also lands here, and onEndPalet is then skipped.
            bookmarkHandler.activity.onViewerException(new XmdfException2(76001, e, bookmarkHandler.errorListener));
        }
    }
}
