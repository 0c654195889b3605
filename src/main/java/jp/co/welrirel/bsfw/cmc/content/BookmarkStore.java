package jp.co.welrirel.bsfw.cmc.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Log;
import jp.co.welrirel.bsfw.cmc.provider.BookmarkTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;

/**
 * ブックマーク情報を管理するクラス.
 */
public class BookmarkStore {

    private static final String logTag = BookmarkStore.class.getSimpleName();

    /** 作成禁止. */
    private BookmarkStore() {
    }

    /**
     * ブックマークを登録する.
     * 
     * <ul>
     * <li>引数がnullの場合、false が返る。</li>
     * <li>種別が1以外の場合、false が返る。</li>
     * <li>登録に失敗した場合、false が返る。</li>
     * <li>登録に成功した場合、true が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param entry ブックマーク情報
     * @return 登録に成功した場合は true、それ以外は false
     * @throws SQLiteFullException データベースに空きがない場合
     */
    public static boolean insertBookmark(final Context context, final ContentEntry entry) {
        // The space check runs before the argument checks, so it can throw SQLiteFullException
        // even when context or entry is null.
        ProviderHelper.checkSpaceAvailable();
        boolean ret = false;
        if (context != null && entry != null) {
            // Only type 1 entries are inserted. Any other type returns false without touching the
            // provider.
            if (entry.getType() == 1) {
                ret = insertBookmarkRow(context, entry);
            }
        }
        return ret;
    }
    
    /**
     * 指定したコンテンツIDのブックマークを検索(KIND列が4のものを除く).
     * 
     * <ul>
     * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
     * <li>kindが0、1以外の場合、nullが返る。</li>
     * <li>該当なしの場合、空の配列が返る。</li>
     * <li>１件以上該当した場合、該当ブックマーク配列が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param contentsId コンテンツID
     * @param kind 種別
     * @return ブックマーク配列
     */
    public static ContentEntry[] queryBookmarks(Context context, String contentsId, int kind) {
        return queryBookmarks(context, contentsId, kind, null);
    }

    /**
     * 指定したコンテンツID、ビューIDでKIND列が1のブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
     * <li>kindが1以外の場合、nullが返る。</li>
     * <li>viewIdが0の場合、ビューIDで絞り込まない。</li>
     * <li>該当なしの場合、空の配列が返る。</li>
     * <li>１件以上該当した場合、該当ブックマーク配列が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param contentsId コンテンツID
     * @param viewId ビューID
     * @param kind 種別
     * @return ブックマーク配列
     */
    public static ContentEntry[] queryBookmarks(Context context, String contentsId, int viewId, int kind) {
        return queryBookmarks(context, contentsId, viewId, kind, null);
    }

    /**
     * 指定したコンテンツID、フローで、開始位置から終了位置の範囲にあるブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
     * <li>kindが1以外の場合、nullが返る。</li>
     * <li>該当なしの場合、空の配列が返る。</li>
     * <li>１件以上該当した場合、該当ブックマーク配列が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param contentsId コンテンツID
     * @param flow フロー
     * @param startOffset 開始位置
     * @param endOffset 終了位置
     * @param kind 種別
     * @return ブックマーク配列
     */
    public static ContentEntry[] queryBookmarks(Context context, String contentsId, int flow, int startOffset, int endOffset, int kind) {
        return queryBookmarks(context, contentsId, flow, startOffset, endOffset, kind, null);
    }

    /**
    * 指定したコンテンツID、ビューID、フローで、開始位置から終了位置の範囲にあるブックマークを検索.
    * 
    * <ul>
    * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
    * <li>kindが1以外の場合、nullが返る。</li>
    * <li>viewIdが0の場合、ビューIDで絞り込まない。</li>
    * <li>該当なしの場合、空の配列が返る。</li>
    * <li>１件以上該当した場合、該当ブックマーク配列が返る。</li>
    * </ul>
    * 
    * @param context アプリケーションのコンテキスト
    * @param contentsId コンテンツID
    * @param viewId ビューID
    * @param flow フロー
    * @param startOffset 開始位置
    * @param endOffset 終了位置
    * @param kind 種別
    * @return ブックマーク配列
    */
    public static ContentEntry[] queryBookmarks(Context context, String contentsId, int viewId, int flow, int startOffset, int endOffset, int kind) {
        return queryBookmarks(context, contentsId, viewId, flow, startOffset, endOffset, kind, null);
    }

    /**
    * 指定したコンテンツID、ビューID、キャンセル機能を用いてKIND列が1のブックマークを検索.
    * <ul>
    * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
    * <li>kindが1以外の場合、nullが返る。</li>
    * <li>viewIdが0の場合、ビューIDで絞り込まない。</li>
    * <li>該当なしの場合、空の配列が返る。</li>
    * <li>１件以上該当した場合、ビューID、位置の昇順でソートされた配列が返る。</li>
    * </ul>
    * 
    * @param context アプリケーションのコンテキスト
    * @param contentsId コンテンツID
    * @param viewId ビューID
    * @param kind 種別
    * @param cancelFlag 処理のキャンセル判定
    * @return ブックマーク配列
    */
    public static ContentEntry[] queryBookmarks(Context context, String contentsId, int viewId, int kind, CancelFlag cancelFlag) {
        ContentEntry[] results = null;
        // Any kind other than 1 returns null, not an empty array. Callers must tell null (rejected
        // arguments) apart from an empty array (no matching rows).
        if (context != null && contentsId != null && kind == 1) {
            String[] classType = ContentEntry.columnsFor(kind);
            // contentsId is placed inside a quoted SQL literal. Doubling single quotes keeps a
            // quote in the ID from ending the literal early, so a'b becomes 'a''b'.
            StringBuffer where = new StringBuffer();
            where.append(BookmarkTable.CONTENTS_ID);
            where.append("='");
            where.append(contentsId.replace("'", "''"));
            where.append("'");
            where.append(" AND ");
            where.append(BookmarkTable.KIND);
            where.append("=");
            where.append(1);
            // A viewId of 0 means no view filter; any other value restricts rows to that view.
            if (viewId != 0) {
                where.append(" AND ");
                where.append(BookmarkTable.VIEW_ID);
                where.append("=");
                where.append(viewId);
            }
            // The sort string carries the ORDER BY keyword itself. Every sort string in this class
            // is built the same way before it goes to queryPaged.
            StringBuffer sort = new StringBuffer();
            sort.append("ORDER BY ");
            sort.append(BookmarkTable.VIEW_ID);
            sort.append(" ASC,");
            sort.append(BookmarkTable.POSITION);
            sort.append(" ASC");
            // queryPaged returns an array of cursors. buildBookmarks joins them in array order, so
            // the requested sort order holds within each cursor's rows in that sequence.
            Cursor[] cursor = CmcResolver.queryPaged(context.getContentResolver(), 
                    "bookmarkinfo", classType, where.toString(), sort.toString(), cancelFlag);
            results = buildBookmarks(cursor, kind, cancelFlag);
        }
        return results;
    }

    /**
     * 指定したコンテンツID、ビューID、フロー、キャンセル機能を用いて、開始位置から終了位置の範囲にあるブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
     * <li>kindが1以外の場合、nullが返る。</li>
     * <li>viewIdが0の場合、ビューIDで絞り込まない。</li>
     * <li>該当なしの場合、空の配列が返る。</li>
     * <li>１件以上該当した場合、開始位置の昇順でソートされた配列が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param contentsId コンテンツID
     * @param viewId ビューID
     * @param flow フロー
     * @param startOffset 開始位置
     * @param endOffset 終了位置
     * @param kind 種別
     * @param cancelFlag 処理のキャンセル判定
     * @return ブックマーク配列
     */
    public static ContentEntry[] queryBookmarks(Context context, String contentsId, int viewId, int flow, int startOffset, int endOffset, int kind, CancelFlag cancelFlag) {
        ContentEntry[] results = null;
        if (context != null && contentsId != null && kind == 1) {
            String[] classType = ContentEntry.columnsFor(kind);
            // This is an inclusive overlap test. A row matches when its START_OFFSET..END_OFFSET
            // range meets startOffset..endOffset, so a row spanning 10 to 20 matches a request for
            // 20 to 30.
            StringBuffer where = new StringBuffer();
            where.append(BookmarkTable.CONTENTS_ID);
            where.append("='");
            where.append(contentsId.replace("'", "''"));
            where.append("'");
            where.append(" AND ");
            where.append(BookmarkTable.KIND);
            where.append(" = ");
            where.append(1);
            where.append(" AND ");
            where.append(BookmarkTable.FLOW_INDEX);
            where.append("=");
            where.append(flow);
            where.append(" AND ");
            where.append(BookmarkTable.START_OFFSET);
            where.append("<=");
            where.append(endOffset);
            where.append(" AND ");
            where.append(startOffset);
            where.append("<=");
            where.append(BookmarkTable.END_OFFSET);
            // The view filter comes after the range conditions, and 0 leaves it off, as in the
            // other queryBookmarks overloads.
            if (viewId != 0) {
                where.append(" AND ");
                where.append(BookmarkTable.VIEW_ID);
                where.append("=");
                where.append(viewId);
            }
            StringBuffer sort = new StringBuffer();
            sort.append("ORDER BY ");
            sort.append(BookmarkTable.START_OFFSET);
            sort.append(" ASC");
            Cursor[] cursor = CmcResolver.queryPaged(context.getContentResolver(), 
                    "bookmarkinfo", classType, where.toString(), sort.toString(), cancelFlag);
            results = buildBookmarks(cursor, kind, cancelFlag);
        }
        return results;
    }

    /**
     * 指定したコンテンツID、フロー、キャンセル機能を用いて、開始位置から終了位置の範囲にあるブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
     * <li>kindが1以外の場合、nullが返る。</li>
     * <li>該当なしの場合、空の配列が返る。</li>
     * <li>１件以上該当した場合、開始位置の昇順でソートされた配列が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param contentsId コンテンツID
     * @param flow フロー
     * @param startOffset 開始位置
     * @param endOffset 終了位置
     * @param kind 種別
     * @param cancelFlag 処理のキャンセル判定
     * @return ブックマーク配列
     */
    public static ContentEntry[] queryBookmarks(Context context, String contentsId, int flow, int startOffset, int endOffset, int kind, CancelFlag cancelFlag) {
        ContentEntry[] results = null;
        if (context != null && contentsId != null && kind == 1) {
            String[] classType = ContentEntry.columnsFor(kind);
            // This builds the same flow and inclusive offset-overlap condition as the overload
            // that takes viewId, but without any view filter.
            StringBuffer where = new StringBuffer();
            where.append(BookmarkTable.CONTENTS_ID);
            where.append("='");
            where.append(contentsId.replace("'", "''"));
            where.append("'");
            where.append(" AND ");
            where.append(BookmarkTable.KIND);
            where.append(" = ");
            where.append(1);
            where.append(" AND ");
            where.append(BookmarkTable.FLOW_INDEX);
            where.append("=");
            where.append(flow);
            where.append(" AND ");
            where.append(BookmarkTable.START_OFFSET);
            where.append("<=");
            where.append(endOffset);
            where.append(" AND ");
            where.append(startOffset);
            where.append("<=");
            where.append(BookmarkTable.END_OFFSET);
            StringBuffer sort = new StringBuffer();
            sort.append("ORDER BY ");
            sort.append(BookmarkTable.START_OFFSET);
            sort.append(" ASC");
            Cursor[] cursor = CmcResolver.queryPaged(context.getContentResolver(), 
                    "bookmarkinfo", classType, where.toString(), sort.toString(), cancelFlag);
            results = buildBookmarks(cursor, kind, cancelFlag);
        }
        return results;
    }

    /**
     * 指定したコンテンツID、キャンセル機能を用いてブックマークを検索(KIND列が4のものを除く).
     * 
     * <ul>
     * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
     * <li>kindが0、1以外の場合、nullが返る。</li>
     * <li>該当なしの場合、空の配列が返る。</li>
     * <li>１件以上該当した場合、ビューID、位置の昇順、KIND列の降順、開始位置、更新日時の降順でソートされた配列が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param contentsId コンテンツID
     * @param kind 種別
     * @param cancelFlag 処理のキャンセル判定
     * @return ブックマーク配列
     */
    public static ContentEntry[] queryBookmarks(Context context, String contentsId, int kind, CancelFlag cancelFlag) {
        ContentEntry[] results = null;
        // Both kind 0 and kind 1 are accepted, but the WHERE clause only excludes KIND 4. kind
        // decides the columns read and how entries are built, not which rows match.
        if (context != null && contentsId != null && (kind == 0 || kind == 1)) {
            String[] classType = ContentEntry.columnsFor(kind);
            StringBuffer where = new StringBuffer();
            where.append(BookmarkTable.CONTENTS_ID);
            where.append("='");
            where.append(contentsId.replace("'", "''"));
            where.append("'");
            where.append(" AND ");
            where.append(BookmarkTable.KIND);
            where.append(" != ");
            where.append(4);
            StringBuffer sort = new StringBuffer();
            sort.append("ORDER BY ");
            sort.append(BookmarkTable.VIEW_ID);
            sort.append(" ASC,");
            sort.append(BookmarkTable.POSITION);
            sort.append(" ASC,");
            sort.append(BookmarkTable.KIND);
            sort.append(" DESC,");
            // START_OFFSET has no direction, so it sorts ascending. Only UPDATED is descending.
            sort.append(BookmarkTable.START_OFFSET);
            sort.append(",");
            sort.append(BookmarkTable.UPDATED);
            sort.append(" DESC");
            Cursor[] cursor = CmcResolver.queryPaged(context.getContentResolver(), 
                    "bookmarkinfo", classType, where.toString(), sort.toString(), cancelFlag);
            results = buildBookmarks(cursor, kind, cancelFlag);
        }
        return results;
    }

    /**
     * Turns the paged cursors into entries. Null cursor slots are skipped, and every non-null
     * cursor is closed on every path. The result is never null, but it can hold fewer entries than
     * the rows counted if the query is cancelled or a memory check fails.
     */
    private static ContentEntry[] buildBookmarks(final Cursor[] cursor, final int kind, final CancelFlag cancelFlag) {
        // The first pass sizes the array from every cursor's count before any row is read. The
        // array is trimmed afterwards if fewer rows get read.
        int total = 0;
        for (int i = 0; i < cursor.length; i++) {
            if (cursor[i] != null) {
                total += cursor[i].getCount();
            }
        }
        ContentEntry[] values = new ContentEntry[total];
        int index = 0;
        for (int i = 0; i < cursor.length; i++) {
            if (cursor[i] != null) {
                // Once cancellation is seen, the remaining cursors are only closed and none of
                // their rows are read.
                if (cancelFlag == null || !cancelFlag.isCancelled()) {
                    // 4番目以降のカーソルはメモリを確認し、不足していれば読み飛ばす
                    if (i > 2) {
                        try {
                            CmcResolver.checkMemory();
                        } catch (OutOfMemoryError e) {
                            cursor[i].close();
                            continue;
                        }
                    }
                    int end = cursor[i].getCount();
                    cursor[i].moveToFirst();
                    for (int j = 0; j < end; j++) {
                        // Breaking out here leaves this cursor partly read. It is still closed
                        // below, and the outer loop then closes the rest without reading them.
                        if (cancelFlag != null && cancelFlag.isCancelled()) {
                            break;
                        }
                        // The entry is built from the cursor's current row, so moveToNext must
                        // come after it and not before.
                        values[index] = new ContentEntry(cursor[i], kind);
                        cursor[i].moveToNext();
                        index++;
                    }
                    cursor[i].close();
                } else {
                    cursor[i].close();
                }
            }
        }
        ContentEntry[] results = values;
        // This drops the unused tail slots. For example, 50 rows counted with 30 read before
        // cancellation gives a 30-element array.
        if (index < values.length) {
            results = new ContentEntry[index];
            System.arraycopy(values, 0, results, 0, index);
        }
        return results;
    }

    /**
     * 指定したコンテンツIDでKIND列が4のブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはidがnullの場合、nullが返る。</li>
     * <li>typeが1以外の場合、nullが返る。</li>
     * <li>１件も該当しない場合、nullが返る。</li>
     * <li>該当した場合、先頭のブックマークが返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param id コンテンツID
     * @param type 種別
     * @return ブックマーク
     */
    public static ContentEntry getBookmark(Context context, String id, int type) {
        return getBookmark(context, id, type, null);
    }

    /**
     * 指定したコンテンツIDでKIND列が4のブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはidがnullの場合、nullが返る。</li>
     * <li>typeが1以外の場合、nullが返る。</li>
     * <li>１件も該当しない場合、nullが返る。</li>
     * <li>該当した場合、先頭のブックマークが返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param id コンテンツID
     * @param type 種別
     * @param cancelFlag 処理のキャンセル判定
     * @return ブックマーク
     */
    public static ContentEntry getBookmark(Context context, String id, int type, CancelFlag cancelFlag) {
        ContentEntry result = null;
        // type must be 1 even though the rows matched have KIND 4. type only selects the columns
        // and how entries are built.
        if (context != null && id != null && type == 1) {
            String[] classType = ContentEntry.columnsFor(type);
            StringBuffer where = new StringBuffer();
            where.append(BookmarkTable.KIND);
            where.append("=");
            where.append(4);
            where.append(" AND ");
            where.append(BookmarkTable.CONTENTS_ID);
            where.append("='");
            where.append(id.replace("'", "''"));
            where.append("'");
            Cursor[] cursor = CmcResolver.queryPaged(context.getContentResolver(), 
                    "bookmarkinfo", classType, where.toString(), null, cancelFlag);
            ContentEntry[] values = buildBookmarks(cursor, type, cancelFlag);
            // No sort order is given, so the entry returned is the first row in whatever order the
            // provider returns.
            if (values.length >= 1) {
                result = values[0];
            }
        }
        return result;
    }

    /**
     * ブックマークを削除.
     * 
     * <ul>
     * <li>引数がnullの場合、false が返る。</li>
     * <li>１件以上削除した場合、true が返る。</li>
     * <li>該当なしの場合、false が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param entry ブックマーク情報
     * @return 削除した場合は true そうでなければ false。
     */
    public static boolean hasBookmark(final Context context, final ContentEntry entry) {
        // This deletes every row matching the entry's selection across all stores reached by
        // deleteFromAll. It returns true when at least one row was removed.
        ProviderHelper.checkSpaceAvailable();
        boolean ret = false;
        if (context != null && entry != null) {
            String where = ContentEntry.buildSelection(entry);
            int count = CmcResolver.deleteFromAll(context.getContentResolver(), 
                    "bookmarkinfo", where);
            if (count > 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 指定したコンテンツID、ビューIDでKIND列が3のブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
     * <li>contentsIdが0文字の場合、nullが返る。</li>
     * <li>kindが1以外の場合、nullが返る。</li>
     * <li>viewIdが負の場合、nullが返る。</li>
     * <li>該当なしの場合、空の配列が返る。</li>
     * <li>１件以上該当した場合、該当ブックマーク配列が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param contentsId コンテンツID
     * @param viewId ビューID
     * @param kind 種別
     * @return オブジェクトブックマーク配列
     */
    public static ContentEntry[] queryBookmarks2(Context context, String contentsId, int viewId, int kind) {
        return queryBookmarks2(context, contentsId, viewId, kind, null);
    }

    /**
     * 指定したコンテンツID、ビューIDでKIND列が3のブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
     * <li>contentsIdが0文字の場合、nullが返る。</li>
     * <li>kindが1以外の場合、nullが返る。</li>
     * <li>viewIdが負の場合、nullが返る。</li>
     * <li>該当なしの場合、空の配列が返る。</li>
     * <li>１件以上該当した場合、位置の昇順でソートされた配列が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param contentsId コンテンツID
     * @param viewId ビューID
     * @param kind 種別
     * @param cancelFlag 処理のキャンセル判定
     * @return オブジェクトブックマーク配列
     */
    public static ContentEntry[] queryBookmarks2(Context context, String contentsId, int viewId, int kind, CancelFlag cancelFlag) {
        ContentEntry[] results = null;
        // Unlike queryBookmarks, a viewId of 0 here is a real filter value that matches view 0
        // exactly. Negative values return null.
        if (context != null && contentsId != null && kind == 1
                && contentsId.length() != 0 && !contentsId.equals("") && viewId >= 0) {
            String[] classType = ContentEntry.columnsFor(kind);
            StringBuffer where = new StringBuffer();
            where.append(BookmarkTable.CONTENTS_ID);
            where.append("='");
            where.append(contentsId.replace("'", "''"));
            where.append("'");
            where.append(" AND ");
            where.append(BookmarkTable.VIEW_ID);
            where.append(" = ");
            where.append(viewId);
            where.append(" AND ");
            where.append(BookmarkTable.KIND);
            where.append(" = ");
            where.append(3);
            StringBuffer sort = new StringBuffer();
            sort.append("ORDER BY ");
            sort.append(BookmarkTable.POSITION);
            sort.append(" ASC");
            Cursor[] cursor = CmcResolver.queryPaged(context.getContentResolver(), 
                    "bookmarkinfo", classType, where.toString(), sort.toString(), cancelFlag);
            results = buildBookmarks(cursor, kind, cancelFlag);
        }
        return results;
    }

    /**
     * ブックマークを更新.
     * 
     * <ul>
     * <li>引数がnullの場合、false が返る。</li>
     * <li>種別が3、4以外の場合、false が返る。</li>
     * <li>該当なしの場合、新規登録する。</li>
     * <li>更新または登録に成功した場合、true が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param obj オブジェクトブックマーク情報
     * @return 更新した場合は true そうでなければ false。
     */
    public static boolean updateBookmark(final Context context, final ContentEntry obj) {
        ProviderHelper.checkSpaceAvailable();
        boolean result = false;
        if (context != null && obj != null) {
            // The owner is used as the contents ID, both for the URI lookup and for the WHERE
            // clause.
            String contentsId = obj.getOwner();
            if (contentsId != null
                    && contentsId.length() != 0 && !contentsId.equals("")
                    && (obj.getType() == 4
                    || obj.getType() == 3)) {
                // CONTENTS_IDからdbのuriを取得します。　URI = uriset.uri + "bookmarkinfo"
                Uri[] uriset = ContentManager.resolveUris(context, contentsId);
                // Exactly two URIs are required: the first is used for the bookmark table, the
                // second for the delete below. Any other result returns false without writing
                // anything.
                if (uriset != null && uriset.length == 2) {
                    Uri bkmUri = Uri.withAppendedPath(uriset[0],
                            "bookmarkinfo");
                    ContentResolver cr = context.getContentResolver();
                    StringBuffer where = new StringBuffer();
                    where.append(BookmarkTable.CONTENTS_ID);
                    where.append("='");
                    where.append(contentsId.replace("'", "''"));
                    where.append("'");
                    where.append(" AND ");
                    where.append(BookmarkTable.KIND);
                    where.append("=");
                    where.append(obj.getType());
                    // For KIND 3, rows are also matched on BOOKMARK_COLOR equal to
                    // getSectionStart(). Each such value therefore keeps its own row.
                    if (obj.getType() == 3) {
                        where.append(" AND ");
                        where.append(BookmarkTable.BOOKMARK_COLOR);
                        where.append("=");
                        where.append(obj.getSectionStart());

                    }
                    try {
                        ContentValues values = ContentEntry.toContentValues(obj);
                        // The update is tried first, and its count decides between leaving the
                        // data as is, deleting and re-inserting, or inserting.
                        int count = cr.update(bkmUri, values, where.toString(), null);
                        // The delete targets the middleware URI of the same store as the
                        // update. Count is then reset to 0, so a single fresh row is inserted
                        // below.
                        if (count > 1) {
                            // 複数件該当した場合は削除して登録し直す
                            int ret = cr.delete(Uri.withAppendedPath(uriset[1], 
                                    "bookmarkinfo"), where.toString(), null);
                            Log.d(logTag, "can't delete autobookmark: where=" + where.toString() 
                                    + " ret=" + ret + " count=" + count);
                            count = 0;
                        }
                        // This runs both when nothing matched and after the multi-row delete.
                        // result becomes true once insert returns without throwing.
                        if (count < 1) {
                            //なければ登録
                            cr.insert(bkmUri, values);

                        }
                        result = true;
                    } catch (Exception e) {
                        Log.e(logTag, e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * 指定したコンテンツIDでKIND列が1のブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
     * <li>kindが1以外の場合、nullが返る。</li>
     * <li>該当なしの場合、空の配列が返る。</li>
     * <li>１件以上該当した場合、該当ブックマーク配列が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param contentsId コンテンツID
     * @param kind 種別
     * @return ブックマーク配列
     */
    public static ContentEntry[] queryBookmarks3(Context context, String contentsId, int kind) {
        return queryBookmarks3(context, contentsId, kind, null);
    }

    /**
     * 指定したコンテンツID、キャンセル機能を用いてKIND列が1のブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
     * <li>kindが1以外の場合、nullが返る。</li>
     * <li>該当なしの場合、空の配列が返る。</li>
     * <li>１件以上該当した場合、ビューID、位置の昇順でソートされた配列が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param contentsId コンテンツID
     * @param kind 種別
     * @param cancelFlag 処理のキャンセル判定
     * @return ブックマーク配列
     */
    public static ContentEntry[] queryBookmarks3(Context context, String contentsId, int kind, CancelFlag cancelFlag) {
        ContentEntry[] results = null;
        if (context != null && contentsId != null && kind == 1) {
            String[] classType = ContentEntry.columnsFor(kind);
            StringBuffer where = new StringBuffer();
            where.append(BookmarkTable.CONTENTS_ID);
            where.append("='");
            where.append(contentsId.replace("'", "''"));
            where.append("'");
            where.append(" AND ");
            where.append(BookmarkTable.KIND);
            where.append("=");
            where.append(1);
            StringBuffer sort = new StringBuffer();
            sort.append("ORDER BY ");
            sort.append(BookmarkTable.VIEW_ID);
            sort.append(" ASC,");
            sort.append(BookmarkTable.POSITION);
            sort.append(" ASC");
            Cursor[] cursor = CmcResolver.queryPaged(context.getContentResolver(), 
                    "bookmarkinfo", classType, where.toString(), sort.toString(), cancelFlag);
            results = buildBookmarks(cursor, kind, cancelFlag);
        }
        return results;
    }

    /**
     * 指定したIDのブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはidがnullの場合、nullが返る。</li>
     * <li>kindが1以外の場合、nullが返る。</li>
     * <li>１件だけ該当した場合、該当ブックマークが返る。それ以外はnullが返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param id ID
     * @param kind 種別
     * @return ブックマーク
     */
    public static ContentEntry getBookmarkByTitle(Context context, String id, int kind) {
        return getBookmarkByTitle(context, id, kind, null);
    }

    /**
     * 指定したIDのブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはidがnullの場合、nullが返る。</li>
     * <li>kindが1以外の場合、nullが返る。</li>
     * <li>１件だけ該当した場合、該当ブックマークが返る。それ以外はnullが返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param id ID
     * @param kind 種別
     * @param cancelFlag 処理のキャンセル判定
     * @return ブックマーク
     */
    public static ContentEntry getBookmarkByTitle(Context context, String id, int kind, CancelFlag cancelFlag) {
        ContentEntry result = null;
        if (context != null && id != null && kind == 1) {
            String[] classType = ContentEntry.columnsFor(kind);
            // Rows are matched on ID alone, with no KIND condition. Exactly one match is required,
            // so two or more return null.
            String where = BookmarkTable.ID + "='" + id.replace("'", "''") + "'";
            Cursor[] cursor = CmcResolver.queryPaged(context.getContentResolver(), 
                    "bookmarkinfo", classType, where, null, cancelFlag);
            ContentEntry[] values = buildBookmarks(cursor, kind, cancelFlag);
            if (values.length == 1) {
                result = values[0];
            }
        }
        return result;
    }

    /**
     * ブックマーク項目を削除
     * 
     * <ul>
     * <li>指定されたブックマーク項目に合致する項目を削除する。
     * <li>合致する項目がない場合、falseを返す。
     * </ul>
     * 
     * @param context   Android コンテキスト
     * @param item ブックマーク項目
     * @return true:ブックマークがデータベースより削除された場合 false:ブックマークがデータベースより削除されなかった場合
     */
    public static boolean hasBookmark2(final Context context, final ContentEntry item) {
        ProviderHelper.checkSpaceAvailable();
        boolean result = false;
        if (context != null && item != null) {
            String where = ContentEntry.buildSelection(item);
            int count = CmcResolver.deleteFromAll(context.getContentResolver(), 
                    "bookmarkinfo", where);
            if (count > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * SQLiteFullException is rethrown so callers of insertBookmark see a full database. Other
     * failures are logged and return false.
     */
    private static boolean insertBookmarkRow(final Context context, final ContentEntry item) {
        boolean result = false;
        Uri[] uriset = ContentManager.resolveUris(context, item.getOwner());
        // Exactly two URIs are required, and the first one gives the store for the bookmark table.
        if (uriset != null && uriset.length == 2) {
            try {
                Uri table = Uri.withAppendedPath(uriset[0],
                        "bookmarkinfo");
                ContentValues values = ContentEntry.toContentValues(item);
                context.getContentResolver().insert(table, values);
                result = true;
            } catch (SQLiteFullException e) {
                throw e;
            } catch (Exception e) {
                // 挿入エラー
                Log.e(logTag, e.getMessage());
            }
        }
        return result;
    }

    /**
     * 指定したコンテンツIDでKIND列が3のブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
     * <li>contentsIdが0文字の場合、nullが返る。</li>
     * <li>kindが1以外の場合、nullが返る。</li>
     * <li>該当なしの場合、空の配列が返る。</li>
     * <li>１件以上該当した場合、該当ブックマーク配列が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param contentsId コンテンツID
     * @param kind 種別
     * @return オブジェクトブックマーク配列
     */
    public static ContentEntry[] queryObjectBookmarks(Context context, String contentsId, int kind) {
        return queryObjectBookmarks(context, contentsId, kind, null);
    }

    /**
     * 指定したコンテンツIDでKIND列が3のブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはcontentsIdがnullの場合、nullが返る。</li>
     * <li>contentsIdが0文字の場合、nullが返る。</li>
     * <li>kindが1以外の場合、nullが返る。</li>
     * <li>該当なしの場合、空の配列が返る。</li>
     * <li>１件以上該当した場合、ビューID、位置の昇順でソートされた配列が返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param contentsId コンテンツID
     * @param kind 種別
     * @param cancelFlag 処理のキャンセル判定
     * @return オブジェクトブックマーク配列
     */
    public static ContentEntry[] queryObjectBookmarks(Context context, String contentsId, int kind, CancelFlag cancelFlag) {
        ContentEntry[] results = null;
        // Empty or null contentsId and any kind other than 1 return null. Matching rows have KIND
        // 3, and kind only selects the columns.
        if (context != null && contentsId != null && kind == 1
                && contentsId.length() != 0 && !contentsId.equals("")) {
            String[] classType = ContentEntry.columnsFor(kind);
            StringBuffer where = new StringBuffer();
            where.append(BookmarkTable.CONTENTS_ID);
            where.append("='");
            where.append(contentsId.replace("'", "''"));
            where.append("'");
            where.append(" AND ");
            where.append(BookmarkTable.KIND);
            where.append(" = ");
            where.append(3);
            StringBuffer sort = new StringBuffer();
            sort.append("ORDER BY ");
            sort.append(BookmarkTable.VIEW_ID);
            sort.append(" ASC,");
            sort.append(BookmarkTable.POSITION);
            sort.append(" ASC");
            Cursor[] cursor = CmcResolver.queryPaged(context.getContentResolver(), 
                    "bookmarkinfo", classType, where.toString(), sort.toString(), cancelFlag);
            results = buildBookmarks(cursor, kind, cancelFlag);
        }
        return results;
    }

    /**
     * 指定したフォルダIDのフォルダブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはfolderIdがnullの場合、nullが返る。</li>
     * <li>kindが2以外の場合、nullが返る。</li>
     * <li>１件だけ該当した場合、フォルダブックマークが返る。それ以外はnullが返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param folderId フォルダID
     * @param kind 種別
     * @return フォルダブックマーク
     */
    public static ContentEntry getFolderBookmark(Context context, String folderId, int kind) {
        return getFolderBookmark(context, folderId, kind, null);
    }

    /**
     * 指定したフォルダIDのフォルダブックマークを検索.
     * 
     * <ul>
     * <li>contextまたはfolderIdがnullの場合、nullが返る。</li>
     * <li>kindが2以外の場合、nullが返る。</li>
     * <li>１件だけ該当した場合、フォルダブックマークが返る。それ以外はnullが返る。</li>
     * </ul>
     * 
     * @param context アプリケーションのコンテキスト
     * @param folderId フォルダID
     * @param kind 種別
     * @param cancelFlag 処理のキャンセル判定
     * @return フォルダブックマーク
     */
    public static ContentEntry getFolderBookmark(Context context, String folderId, int kind, CancelFlag cancelFlag) {
        ContentEntry result = null;
        // Only kind 2 is accepted. The query matches on ID alone, and exactly one match is
        // required for a result.
        if (context != null && folderId != null && kind == 2) {
            String[] classType = ContentEntry.columnsFor(kind);
            StringBuffer where = new StringBuffer();
            where.append(BookmarkTable.ID);
            where.append("='");
            where.append(folderId.replace("'", "''"));
            where.append("'");
            Cursor[] cursor = CmcResolver.queryPaged(context.getContentResolver(), 
                    "bookmarkinfo", classType, where.toString(), null, cancelFlag);
            ContentEntry[] values = buildBookmarks(cursor, kind, cancelFlag);
            if (values.length == 1) {
                result = values[0];
            }
        }
        return result;
    }

    /**
     * マーカーを削除する(hasBookmark2 と同じ).
     */
    public static boolean deleteMarker(final Context context, final ContentEntry item) {
        return hasBookmark2(context, item);
    }

    /**
     * しおりを削除する(hasBookmark と同じ).
     */
    public static boolean deleteBookmark(final Context context, final ContentEntry entry) {
        return hasBookmark(context, entry);
    }

    /**
     * マーカーIDで検索する(getBookmarkByTitle と同じ).
     */
    public static ContentEntry getByMarkerId(Context context, String id, int kind) {
        return getBookmarkByTitle(context, id, kind);
    }

    /**
     * コンテンツIDで検索する(getBookmark と同じ).
     */
    public static ContentEntry getByContentId(Context context, String id, int type) {
        return getBookmark(context, id, type);
    }
}
