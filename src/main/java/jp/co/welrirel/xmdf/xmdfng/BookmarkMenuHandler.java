/*
 * Handles checking a bookmark color item. The item ID is mapped through
 * BookmarkControl.getColorForLevel to a bookmark key. An unused key gets the current reading
 * position saved at once, while a key already registered opens a confirmation dialog instead. The
 * key is kept in bookmarkId so BookmarkConfirmListener can finish the save after the user answers.
 * Errors go to onViewerException with EmptyBookmarkClickListener as the dialog listener.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteFullException;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemCheckListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

class BookmarkMenuHandler implements MenuItemCheckListener {
	final XmdfUIActivity activity;
    /**
     * ブックマークのID
     */
    int bookmarkId;
    /**
     * ブックマーク上書き確認ダイアログのリスナ
     */
    private DialogInterface.OnClickListener confirmListener;

    /**
     * 例外発生時のダイアログ用リスナ
     */
    DialogInterface.OnClickListener errorListener;

    BookmarkMenuHandler(XmdfUIActivity activity) {
    	this.activity = activity;
        confirmListener = new BookmarkConfirmListener(this);
        errorListener = new EmptyBookmarkClickListener(this);
    }

    /**
     * Returns true only when a new bookmark was registered. It returns false when the overwrite
     * dialog is shown, when mContentView is null, or after an exception.
     */
    @Override
    public boolean onItemCheckChanged(int id, boolean on) {
        try {
            int bookMarkID = BookmarkControl.getColorForLevel(id).getKey();
            if (!activity.mBookMarkManager.isRegistered(bookMarkID)) {
                if (activity.mContentView != null) {
                    BookmarkRecord bmi = activity.mContentView.getCurrentPosition();
                    if (bmi == null) {
                        // ブックマーク位置情報が取れなかったのでエラー
                        throw new Exception("BookMarkInfo is null.");
                    }

                    // ブックマーク保存
                    bmi.setType(3);

                    activity.mBookMarkManager.register(activity.getApplicationContext(), bmi, bookMarkID);
                    activity.mContentView.onEndPalet(true);
                    // ブックマーク追加成功
                    return true;
                }
            } else {
                // ブックマーク上書き確認のダイアログを表示。
                // なお、実際の処理はコールバック先に記述するため、
                // この時点ではトグルせずに終了

                bookmarkId = bookMarkID;

                // Message 78013 with type 2 asks about overwriting; confirmListener reads
                // bookmarkId, so it must be assigned before this call.
                activity.onShowAlertDialog(78013, confirmListener, 2);
            }
        } catch (SQLiteFullException e) {
            // データベース上にこれ以上空き領域なし
            activity.onViewerException(new XmdfException2(79006, e));
        } catch (Exception e) {
            activity.onViewerException(new XmdfException2(76001, e, errorListener));
        }

        return false;
    }
}
