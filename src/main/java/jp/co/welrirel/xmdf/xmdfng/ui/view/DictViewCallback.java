package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/**
 * Calls the dictionary view makes to its host: finishing, fetching the preview state, reporting
 * errors and moving to a bookmark.
 */
public interface DictViewCallback {
    void finish();

    BookmarkRecord getPreviewState();

    void onError(Exception exc);

    void updateBookMark(BookMark bookMark);
}
