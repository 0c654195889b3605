/*
 * Click listener for bookmark error dialogs that takes no action on any button;
 * BookmarkMenuHandler passes it to XmdfException2 as errorListener.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * ブックマーク処理で例外発生時のダイアログ用リスナ
 * 
 */
class EmptyBookmarkClickListener implements DialogInterface.OnClickListener {
	final BookmarkMenuHandler bookmarkHandler;

    EmptyBookmarkClickListener(BookmarkMenuHandler bmh){
    	bookmarkHandler = bmh;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 処理は何もしない
    }
}
