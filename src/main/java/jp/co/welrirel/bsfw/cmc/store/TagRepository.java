/*
 * Reads and changes tag rows through CmcResolver: getTags builds TagRecord objects from a query,
 * and removeTags, updateTags and addTags each handle one tag at a time. The three writers work in
 * array order and return at the first bad element or failed row, so rows changed before that stay
 * changed. Each writer has its own code range: the base code means bad arguments, +1 a full
 * database, +2 a corrupt one, and +3 a row that was not affected. removeTags goes through APP_URI,
 * while the others go through MW_URI.
 */
package jp.co.welrirel.bsfw.cmc.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteFullException;

import jp.co.welrirel.bsfw.cmc.content.CmcResolver;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.cmc.provider.TagTable;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * タグ情報取得.<br />
 * <ul>
 * <li>タグ情報を取得する</li>
 * <li>タグ情報を追加する</li>
 * <li>タグ情報を変更する</li>
 * <li>タグ情報を削除する</li>
 * </ul>
 * タグ情報のレコードの一覧をmst_tagテーブルから取得し、TagRecordの配列で返す
 */
public class TagRepository {
    private static final String TAG = TagRepository.class.getSimpleName();

    /**
     * タグの削除.
     * @param context コンテキスト
     * @param items 削除するタグ
     * @return 正常終了時は"0"、異常終了時は"0以外"を返す
     */
    public static int removeTags(final Context context, final TagRecord[] items) {
        if (context == null || items == null || items.length == 0) {
            ErrorReportLogger.logError(TAG, "remove:param error. context, items");
            // An empty array counts as bad input, the same as null.
            return 981;
        }
        try {
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    ErrorReportLogger.logError(TAG, "remove:param error. items[" + i + "]");
                    return 981;
                }

                // Single quotes in the key are doubled, so a'b is compared as 'a''b'; a null key
                // becomes the text "null" through String.valueOf.
                String where = TagTable.COLUMN_TAG_ID + "='"
                        + String.valueOf(items[i].getKey()).replace("'", "''") + "'";

                int count = 0;
                count = CmcResolver.deleteRecord(context.getContentResolver(),
                        ProviderHelper.APP_URI, "tag", where);
                // Zero deleted rows counts as a failure (984), for example when the key is no
                // longer present; the elements after it are not processed.
                if (count <= 0) {
                    ErrorReportLogger.logError(TAG,
                            "fail to remove. id:" + items[i].getKey() + "count:" + count);
                    return 984;
                }
            }

        } catch (SQLiteFullException e) {
            e.printStackTrace();
            return 982;
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            return 983;
        }
        return 0;
    }

    /**
     * タグの更新.
     * @param context
     *            コンテキスト
     * @return 正常終了時は"0"、異常終了時は"0以外"を返す
     */
    public static int updateTags(final Context context, final String[][] tagIds) {
        if (context == null || tagIds == null || tagIds.length == 0) {
            ErrorReportLogger.logError(TAG, "update tags: invalid param: context, tagIds");
            return 991;
        }
        try {
            for (int i = 0; i < tagIds.length; i++) {
                // Each element must be a pair {old id, new id}, and both ids must be non-empty.
                if (tagIds[i] == null || tagIds[i].length != 2) {
                    ErrorReportLogger.logError(TAG, "update tags: invalid param: idx:" + i);
                    return 991;
                }
                String before_id = tagIds[i][0];
                String after_id = tagIds[i][1];
                if (before_id == null || after_id == null || before_id.length() == 0
                        || after_id.length() == 0) {
                    ErrorReportLogger.logError(TAG, "invalid param: idx:" + i + " before:"
                            + before_id + " after:" + after_id);
                    return 991;
                }

                // Only the id column is set, to the new id wrapped in single quotes.
                ContentValues values = toTagValues(after_id);

                final String where = TagTable.COLUMN_TAG_ID + "='"
                        + before_id.replace("'", "''") + "'";

                int num = 0;
                num = CmcResolver.updateRecord(context.getContentResolver(),
                        ProviderHelper.MW_URI, "tag", values, where);
                // Zero matched rows returns 994 and stops, leaving the pairs before it already
                // renamed.
                if (num <= 0) {
                    ErrorReportLogger.logError(TAG, "fail to update. before_id:" + before_id
                            + " after_id:" + after_id);
                    return 994;
                }
            }
        } catch (SQLiteFullException e) {
            e.printStackTrace();
            return 992;
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            return 993;
        }
        return 0;
    }

    /**
     * タグIDのContentValuesを生成
     */
    private static ContentValues toTagValues(String tagId) {
        ContentValues values = new ContentValues();
        // The quotes become part of the put value, the same as in TagRecord.toContentValues.
        values.put(TagTable.COLUMN_TAG_ID, "'" + tagId + "'");
        return values;
    }

    /**
     * タグ情報取得.
     *
     * @param context コンテキスト
     * @return タグ情報リスト
     */
    public static TagRecord[] getTags(final Context context) {
        if (context == null) {
            ErrorReportLogger.logError(TAG, "invalid param. context");
            return null;
        }
        TagRecord[] tags = null;
        // Builds mst_tag.<delete flag> != 1; in SQL a NULL flag makes this comparison NULL, so
        // such rows are left out along with deleted ones.
        StringBuffer where = new StringBuffer();
        where.append("mst_tag.").append(TagTable.COLUMN_DELETE_FLAG);
        where.append(" != ").append(1);

        Cursor[] cursors = null;
        cursors = CmcResolver.queryRecords(context.getContentResolver(), ProviderHelper.MW_URI,
                "tag", TagRecord.PROJECTION2, where.toString(), null);
        // Only the first cursor is used; a null array or a null first cursor is logged and gives
        // null.
        if (cursors != null && cursors[0] != null) {
            // The array length comes from getCount, so an empty result gives a zero-length array
            // rather than null.
            tags = new TagRecord[cursors[0].getCount()];
            cursors[0].moveToFirst();
            for (int i = 0; i < tags.length; i++) {
                String key = cursors[0].getString(0);
                String label = cursors[0].isNull(1) ? null : cursors[0]
                        .getString(1);
                // A null show number becomes 999 and the other nullable columns become null, while
                // column 0 is read without a null check.
                int value = cursors[0].isNull(2) ? 999 : cursors[0]
                        .getInt(2);
                String name = cursors[0].isNull(3) ? null : cursors[0]
                        .getString(3);
                String title = cursors[0].isNull(4) ? null : cursors[0]
                        .getString(4);

                tags[i] = new TagRecord(key, label, value, name, title);
                cursors[0].moveToNext();
            }
            cursors[0].close();
        } else {
            ErrorReportLogger.logError(TAG, "fail to get cursor");
        }
        return tags;
    }

    /**
     * タグの追加.
     * @param context
     *            コンテキスト
     * @return 正常終了時は"0"、異常終了時は"0以外"を返す
     */
    public static int addTags(final Context context, final TagRecord[] items) {
        if (context == null || items == null || items.length == 0) {
            ErrorReportLogger.logError(TAG, "add:param error. context, items");
            return 971;
        }
        try {
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    ErrorReportLogger.logError(TAG, "add:param error. items[" + i + "]");
                    return 971;
                }

                String where = TagTable.COLUMN_TAG_ID + "='"
                        + String.valueOf(items[i].getKey()).replace("'", "''") + "'";

                // The record's values, with their quoted strings, go to upsertRecord, which is
                // also given the delete flag column name.
                ContentValues val = TagRecord.toContentValues(items[i]);

                int count = CmcResolver.upsertRecord(context.getContentResolver(),
                        ProviderHelper.MW_URI, "tag", val, where,
                        TagTable.COLUMN_DELETE_FLAG);
                // Exactly one affected row counts as success; 0 rows or more than 1 returns 974
                // and stops.
                if (count != 1) {
                    ErrorReportLogger.logError(TAG, "fail to add. id:" + items[i].getKey()
                            + " count:" + count);
                    return 974;
                }
            }

        } catch (SQLiteFullException e) {
            e.printStackTrace();
            return 972;
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            return 973;
        }
        return 0;
    }
}
