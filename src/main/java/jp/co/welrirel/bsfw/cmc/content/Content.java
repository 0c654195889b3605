/*
 * Holds one row of a three-column cursor, reading columns by position in PROJECTION order: column
 * 0 into contentId, 1 into authorName, 2 into contentTitle.
 */
package jp.co.welrirel.bsfw.cmc.content;

import static jp.co.welrirel.bsfw.cmc.provider.AuthorTable.AUTHOR;
import static jp.co.welrirel.bsfw.cmc.provider.AuthorTable.AUTHOR_ID;
import static jp.co.welrirel.bsfw.cmc.provider.AuthorTable.AUTHOR_KANA;

import android.database.Cursor;

/**
 * Contentクラスはカーソルの1行分のカラムを保持します。<br>
 *
 */
public class Content {
    private static final String[] PROJECTION = { AUTHOR ,
                                                 AUTHOR_KANA ,
                                                 AUTHOR_ID };
    private String contentId = null;
    String authorName = null;
    String contentTitle;
    private int deleteFlag;

    /**
     * The cursor must sit on a row and have been queried with getProjection(), since columns are
     * read by index, not by name.
     */
    Content(final Cursor cursor) {
        contentId = cursor.getString(0);

        authorName = cursor.getString(1);

        contentTitle = cursor.getString(2);

        // The delete flag is not read from the cursor; every constructed Content starts at 0.
        deleteFlag = 0;
    }

    static String[] getProjection() {
        return PROJECTION;
    }

    /**
     * 1番目のカラムの値を取得します。
     * @return ContentId
     */
    public String getContentId() {
        return contentId;
    }



    /**
     * 3番目のカラムの値を取得します。
     * @return ContentTitle
     */
    public String getContentTitle() {
        return contentTitle;
    }



    /**
     * 削除フラグを取得します。
     * @return 削除フラグ
     */
    public int getDeleteFlag() {
        return deleteFlag;
    }

    /**
     * getId and getName return the same values as getContentId and getContentTitle.
     */
    public String getId() {
        return getContentId();
    }

    public String getName() {
        return getContentTitle();
    }
}
