/*
 * Wraps ContentResolver calls on tables addressed by appending a table path to APP_URI, PRE_URI,
 * MW_URI or a caller-given base URI. Each data-access method rethrows SQLiteFullException and
 * SQLiteDatabaseCorruptException, but logs any other exception and returns its default: 0, false,
 * or an array with null slots. Query methods hand back Cursor arrays that the caller reads and
 * closes. queryPaged splits a sorted APP_URI query into LIMIT pages and puts the PRE_URI cursor
 * after them. Transactions are requested by inserting into the transaction, commit and rollback
 * sub-paths. checkMemory throws OutOfMemoryError when heap headroom stays low after a GC request.
 */
package jp.co.welrirel.bsfw.cmc.content;

import static jp.co.welrirel.bsfw.cmc.provider.ProviderHelper.APP_URI;
import static jp.co.welrirel.bsfw.cmc.provider.ProviderHelper.MW_URI;
import static jp.co.welrirel.bsfw.cmc.provider.ProviderHelper.PRE_URI;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class CmcResolver {

    /** 対象クラス名 */
    private static final String TAG = CmcResolver.class.getSimpleName();

    /**
     * Shared empty ContentValues passed to the begin and rollback inserts; commitTransaction
     * builds its own instead.
     */
    static ContentValues emptyValues = new ContentValues();

    /** 1回の問い合わせで取得するレコード数 */
    private static int queryPageSize = 5000;

    /** 最小空きメモリ量 */
    private static final float MIN_FREE_MEMORY     = 10000000;

    /** メモリース使用閾値 */
    private static final float MEMORY_THRESHOLD_RATIO     = 0.8f;

    /**
     * Package-private constructor; every shown member is static, so no instance is needed to use
     * them.
     */
    CmcResolver() {
    }

    /**
     * レコードの更新を行う。
     * @param resolver API層から受け取るContentResolver
     * @param contentUri フレームワークのデータベースIFへのパス
     * @param tableUri 対象の構造化データ下位パス
     * @param values 対象のカラム名とそのカラムの値が保存されている
     * @param where 対象のレコードの絞込条件
     */
    public static final int updateRecord(final ContentResolver resolver, Uri contentUri,
            final String tableUri, final ContentValues values, final String where) {

        // Stays 0 when a non-SQLite exception is caught, so a 0 result means either no matching
        // rows or a logged failure.
        int result = 0;
        try {
            final Uri uri = Uri.withAppendedPath(contentUri, tableUri);
            // Selection arguments are passed as null, so where must carry its values inline.
            result = resolver.update(uri, values, where, null);

        } catch (final SQLiteFullException ex) {
            // These two catches must come before the Exception catch; otherwise that catch would
            // swallow disk-full and corruption errors, and Java rejects a subclass catch placed
            // after its superclass.
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            ErrorReportLogger.logError(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Updates the rows matching where, and inserts a row when none matched. Returns the updated
     * count, 1 after an insert that returned a Uri, or 0.
     */
    public static final int upsertRecord(final ContentResolver resolver, Uri contentUri,
            final String tableUri, final ContentValues values, String where, String lastKey) {

        int result = 0;
        try {
            final Uri uri = Uri.withAppendedPath(contentUri, tableUri);
            // Writes lastKey = 0 into the caller's own ContentValues, so the value goes into both
            // the update and the insert, and the caller still sees it afterwards.
            values.put(lastKey, 0);

            final int updated = resolver.update(uri, values, where, null);

            // Example: 3 matching rows give 3 with no insert, while 0 matching rows fall through
            // to the insert.
            if (updated > 0) {
                result = updated;
            } else {
                // 更新レコードがなかった場合、レコードの追加をする
                final Uri newUri = resolver.insert(uri, values);
                // A null Uri from insert leaves result at 0.
                if (newUri != null) {
                    result = 1;
                }
            }
        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            ErrorReportLogger.logError(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * レコードの削除を行う。
     * @param resolver API層から受け取るContentResolver
     * @param contentUri フレームワークのデータベースIFへのパス
     * @param tableUri 対象の構造化データ下位パス
     * @param where 対象のレコードの絞込条件
     */
    public static final int deleteRecord(final ContentResolver resolver, Uri contentUri,
            final String tableUri, final String where) {

        int result = 0;

        try {
            final Uri uri = Uri.withAppendedPath(contentUri, tableUri);
            // Returns the provider's deleted-row count, or 0 after a logged failure.
            result = resolver.delete(uri, where, null);

        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            ErrorReportLogger.logError(TAG, e.getMessage());
        }
        return result;

    }

    /**
     * レコードの削除を行う(既読用)。
     * @param resolver API層から受け取るContentResolver
     * @param tableUri 対象の構造化データ下位パス
     * @param where 対象のレコードの絞込条件
     */
    static final int deleteFromAll(final ContentResolver resolver, final String tableUri,
            final String where) {
        int result = 0;
        try {
            // Deletes from the APP_URI table first, then applies the same where to the PRE_URI
            // table. The result is the sum, e.g. 2 + 3 = 5.
            Uri uri = Uri.withAppendedPath(APP_URI, tableUri);
            result = resolver.delete(uri, where, null);

            uri = Uri.withAppendedPath(PRE_URI, tableUri);
            result += resolver.delete(uri, where, null);
        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            ErrorReportLogger.logError(TAG, e.getMessage());
            // A failure in either delete reports 0, even if the APP_URI delete had already removed
            // rows.
            result = 0;
        }
        return result;
    }

    /**
     * メモリが逼迫した場合に例外を出す。
     */
    static final void checkMemory() {
        final Runtime rt = Runtime.getRuntime();
        final long max = rt.maxMemory();
        final long free = rt.freeMemory();
        final long total = rt.totalMemory();
        // Used heap is total minus free. Unused is the headroom up to maxMemory, which counts
        // space the heap has not yet grown into.
        final long used = total - free;
        final long unused = max - used;

        // Both conditions must hold: under 10,000,000 bytes of headroom and over 80% of max in
        // use. Example: with max 67,108,864 and used 60,000,000, headroom is 7,108,864 and 80% of
        // max is about 53,687,091, so both hold.
        if ((unused < MIN_FREE_MEMORY) && max * MEMORY_THRESHOLD_RATIO < used) {
            // 逼迫している
            // 再度GCをかけて確保可能なメモリ容量を確認する
            System.gc();

            // Measures again after System.gc, which is only a request, so the second reading may
            // barely change.
            final long free2 = rt.freeMemory();
            final long total2 = rt.totalMemory();
            final long used2 = total2 - free2;
            final long unused2 = max - used2;
            if ((unused2 < MIN_FREE_MEMORY) && max * MEMORY_THRESHOLD_RATIO < used2) {
                ErrorReportLogger.logError(TAG, "cmc out of memory. max:" + max + " total:" + total2
                    + " free:" + free2 + " used:" + (total2 - free2) + " unused:" + unused2);
                // Thrown instead of returned, so ContentLoader can catch it per cursor and skip
                // just that cursor.
                throw new OutOfMemoryError("cmc out of memory. max:" + max + " total:" + total2
                                + " free:" + free2 + " used:" + (total2 - free2));
            }
        }
    }

    /**
     * Requests a transaction by inserting at contentUri/transaction. True means only that the
     * insert did not throw; the returned Uri is ignored.
     */
    static final boolean beginTransaction(final ContentResolver resolver,
            Uri contentUri) {
        boolean result = false;

        try {
            final Uri uri = Uri.withAppendedPath(contentUri, "transaction");
            resolver.insert(uri, emptyValues);
            result = true;
        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            ErrorReportLogger.logError(TAG, e.getMessage());
        }
        return result;

    }

    /**
     * Same pattern as beginTransaction, inserting at contentUri/rollback.
     */
    static final boolean rollbackTransaction(final ContentResolver resolver,
            final Uri contentUri) {
        boolean result = false;
        try {
            final Uri uri = Uri.withAppendedPath(contentUri, "rollback");
            resolver.insert(uri, emptyValues);
            result = true;
        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            ErrorReportLogger.logError(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Same pattern, inserting a fresh empty ContentValues at contentUri/commit.
     */
    static final boolean commitTransaction(final ContentResolver resolver,
            final Uri contentUri) {
        boolean result = false;
        try {
            final ContentValues values = new ContentValues();
            final Uri uri = Uri.withAppendedPath(contentUri, "commit");
            resolver.insert(uri, values);
            result = true;
        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            ErrorReportLogger.logError(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * 指定されたWhere句の内容でCursor配列を返す。
     * @param resolver API層から受け取るContentResolver
     * @param contentUri フレームワークのデータベースIFへのパス
     * @param table 構造化データのパス
     * @param projection 取得するカラム
     * @param where 取得するデータに対する絞込条件
     * @param sort ソート条件
     * @return Cursor配列
     */
    public static final Cursor[] queryRecords(final ContentResolver resolver, final Uri contentUri,
            final String table, final String[] projection, final String where, final String sort) {
        Cursor[] result;
        // The single slot stays null if the query throws a non-SQLite exception, and
        // resolver.query itself may return null.
        result = new Cursor[1];
        try {
            final Uri table_uri = Uri.withAppendedPath(contentUri, table);
            result[0] = resolver.query(table_uri, projection, where, null, sort);

        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception ex) {
            ErrorReportLogger.logError(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * Cursor配列を取得する。<br>
     * 登録データが取得対象となる。
     * @param resolver API層から受け取るContentResolver
     * @param tableUri 構造化データのパス
     * @param projection 取得するカラム
     * @param where 取得するデータに対する絞込条件 <br>
     *  null指定で全件
     * @param sort ソート条件
     * @return Cursor配列
     */
    public static final Cursor[] queryPrimary(final ContentResolver resolver,
            final String tableUri, final String[] projection, final String where,
            final String sort) {

        Cursor[] result;
        // Same one-slot pattern as queryRecords, with the base fixed to APP_URI.
        result = new Cursor[1];
        try {
            final Uri uri = Uri.withAppendedPath(APP_URI, tableUri);
            result[0] = resolver.query(uri, projection, where, null, sort);

        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception ex) {
            ErrorReportLogger.logError(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * Cursor配列を取得する。<br>
     * ソート条件があり、LIMIT句を含まない場合は分割して取得する。
     * @param resolver API層から受け取るContentResolver
     * @param tableUri フレームワークのデータベースIFへのパス
     * @param projection 取得するカラム
     * @param where 取得するデータに対する絞込条件 <br>
     *  null指定で全件
     * @param sort ソート条件
     * @param cancelFlag 中断フラグ(null可)
     * @return Cursor配列
     */
    static final Cursor[] queryPaged(final ContentResolver resolver, final String tableUri,
            final String[] projection, final String where, final String sort,
            final CancelFlag cancelFlag) {

        Cursor[] result;
        // Two slots by default, for the APP_URI and PRE_URI results. If a query throws before the
        // array is replaced, this array is returned with null slots.
        result = new Cursor[2];
        try {
            int index;
            Uri uri = Uri.withAppendedPath(APP_URI, tableUri);

            // Pages only when a sort is given and it does not already contain the upper-case text
            // LIMIT; indexOf is case-sensitive.
            if ((sort != null) && (sort.indexOf("LIMIT") == -1)) {
                // ORDER BY句の後ろにLIMIT句を追加
                final String orderBy = sort + " LIMIT " + queryPageSize;
                result[0] = resolver.query(uri, projection, where, null, orderBy);

                // A null first cursor counts as 0 rows, which takes the single-page branch.
                final int count = result[0] != null ? result[0].getCount() : 0;

                // Only a full first page leads to more queries. Example: the first page returns
                // 5000 rows, then LIMIT 5000, 5000 returns 1200 and the loop stops. cursors then
                // holds 2, result gets 3 slots, and the PRE_URI cursor goes in slot 2.
                if (count == queryPageSize) {
                    final List<Cursor> cursors = new ArrayList<Cursor>();
                    // 1回目は取得済
                    cursors.add(result[0]);
                    int offs = 0;
                    while (true) {
                        offs += queryPageSize;
                        // Uses the LIMIT offset, count form, where offs is the number of rows
                        // already fetched.
                        final String order = sort + " LIMIT " + offs + ", " + queryPageSize;
                        final Cursor pageCursor = resolver.query(uri, projection, where, null, order);
                        cursors.add(pageCursor);
                        // A short page ends the loop, so a table holding an exact multiple of
                        // queryPageSize rows costs one extra query that returns 0 rows.
                        if (pageCursor.getCount() != queryPageSize) {
                            break;
                        }
                        // Cancellation is checked only after a page is added, so at least one page
                        // beyond the first is fetched before a cancel takes effect. Pages already
                        // fetched are still returned.
                        if ((cancelFlag != null) && cancelFlag.isCancelled()) {
                            break;
                        }
                    }
                    // 多重化した場合はCursorを配列化して覚える
                    result = new Cursor[cursors.size() + 1];
                    for (int j = 0; j < cursors.size(); j++) {
                        result[j] = cursors.get(j);
                    }
                    // index is the slot just past the last page.
                    index = cursors.size();
                } else {
                    // With fewer than a full page, the original two-slot array is kept and PRE_URI
                    // goes in slot 1.
                    index = 1;
                }

            } else {
                // ソート条件をそのまま使う
                result[0] = resolver.query(uri, projection, where, null, sort);
                index = 1;
            }

            // The PRE_URI query uses the original sort, without paging, whichever branch ran.
            uri = Uri.withAppendedPath(PRE_URI, tableUri);
            result[index] = resolver.query(uri, projection, where, null,
                    sort);

        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception ex) {
            ErrorReportLogger.logError(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * Cursor配列を取得する。<br>
     * WHERE句は全データに対して適用する。
     * @param resolver API層から受け取るContentResolver
     * @param tableUri フレームワークのデータベースIFへのパス
     * @param projection 取得するカラム
     * @param where 取得するデータに対する絞込条件 <br>
     *  null指定で全件
     * @param sort ソート条件
     * @return Cursor配列
     */
    static final Cursor[] queryAll(final ContentResolver resolver, final String tableUri,
            final String[] projection, final String where, final String sort) {
        // 中断なしで全件を取得する
        return queryPaged(resolver, tableUri, projection, where, sort, null);
    }

    /**
     * Cursor配列を取得する。<br>
     * WHERE句は全データに対して適用する。
     * @param resolver API層から受け取るContentResolver
     * @param tableUri フレームワークのデータベースIFへのパス
     * @param projection 取得するカラム
     * @param where 取得するデータに対する絞込条件 <br>
     *  null指定で全件
     * @param sort ソート条件
     * @return Cursor配列
     */
    static final Cursor[] querySecondary(final ContentResolver resolver, final String tableUri,
            final String[] projection, final String where, final String sort) {

        Cursor[] result;
        // Reads only the MW_URI table, into a one-slot array.
        result = new Cursor[1];
        try {
            final Uri uri = Uri.withAppendedPath(MW_URI, tableUri);
            result[0] = resolver.query(uri, projection, where, null, sort);

        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception ex) {
            ErrorReportLogger.logError(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * Cursor配列を取得する。
     * @param resolver API層から受け取るContentResolver
     * @param tableUri フレームワークのデータベースIFへのパス
     * @param projection 取得するカラム
     * @param where 取得するデータに対する絞込条件
     * @param sort ソート条件
     * @return Cursor配列
     */
    static final Cursor[] queryBoth(final ContentResolver resolver, final String tableUri,
            final String[] projection, final String where, final String sort) {

        Cursor[] result;
        result = new Cursor[2];
        try {
            // The MW_URI cursor goes in slot 0 and the PRE_URI cursor in slot 1. If the second
            // query throws, slot 1 stays null while slot 0 is still returned open.
            int i = 0;
            Uri uri = Uri.withAppendedPath(MW_URI, tableUri);
            result[i++] = resolver.query(uri, projection, where, null, sort);

            uri = Uri.withAppendedPath(PRE_URI, tableUri);
            result[i++] = resolver.query(uri, projection, where, null,
                    sort);

        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception ex) {
            ErrorReportLogger.logError(TAG, ex.getMessage());
        }
        return result;
    }

}
