/*
 * Turns arrays of cursors into Author arrays. The public loadAuthors returns null without querying
 * anything. The private reader walks each cursor row by row and closes it.
 */
package jp.co.welrirel.bsfw.cmc.content;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 *  Authorの取得のみを行うためのクラスです
 */
public class AuthorReader {

    private AuthorReader() {
    }

    /**
     * Authorクラス配列を取得します
     *
     * @param context コンテキスト
     * @return 常にnullを返す
     */
    public static Author[] loadAuthors(final Context context) {
        return null;
    }

    /**
     * カーソルからAuthorを読み込みます
     *
     * @param cursor Cursor 配列
     * @return Author配列
     */
    private static Author[] readAuthors(final Cursor[] cursor) {

        final List<Author> results = new ArrayList<Author>();
        // Null cursor slots are skipped, such as the slots CmcResolver query methods leave null on
        // failure.
        for (int ci = 0; ci < cursor.length; ci++) {
            if (cursor[ci] != null) {
                final int count = cursor[ci].getCount();
                // Rows are read by count rather than by testing moveToNext, so each row yields one
                // Author, in cursor order.
                cursor[ci].moveToFirst();
                for (int i = 0; i < count; i++) {
                    results.add(new Author(cursor[ci]));
                    cursor[ci].moveToNext();
                }
                // Each non-null cursor is closed once it has been read, so the caller must not use
                // it afterwards.
                cursor[ci].close();
            }
        }

        // An empty or all-null input gives a zero-length array, not null.
        return results.toArray(new Author[results.size()]);
    }

}
