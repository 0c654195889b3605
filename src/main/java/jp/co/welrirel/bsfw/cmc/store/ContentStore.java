/*
 * Updates and reads rows of the contents table through CmcResolver, and provides the quoted-list
 * helper that BookmarkStore and TagStore also use to build IN clauses. updateContents matches each
 * item by contents ID and changes its two date columns, stopping at the first item that is null or
 * does not update exactly one row. getContents selects rows whose ID is in the given list and
 * whose delete flag is not 1, and maps each row to a Content. Updates return 0 or a code from 931
 * to 934; reads return an array or null.
 */
package jp.co.welrirel.bsfw.cmc.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteFullException;

import jp.co.welrirel.bsfw.cmc.content.CmcResolver;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class ContentStore {
    private static final String TAG = ContentStore.class.getSimpleName();

    private ContentStore() { }

    /**
     * Returns 931 for bad input or a null element, 934 when an update touches 0 rows or several,
     * and 932 or 933 for a full or corrupt database. Returns 0 when all items were updated, and
     * items before a failing one stay updated.
     */
    public static int updateContents(Context context, Content[] items) {
        int result = 931;

        if (context != null && items != null && items.length != 0) {
            try {
                for (int idx = 0; idx < items.length; ++idx) {
                    if (items[idx] == null) {
                        ErrorReportLogger.logError(TAG, "update:param error. items[" + idx + "]");
                        return 931;
                    }

                    ContentValues values = Content.toContentValues(items[idx]);
                    // A null contents ID turns into the text 'null' through String.valueOf, so the
                    // selection then compares the ID with that literal text.
                    String selection = ContentsTable.CONTENTS_ID + "="
                                                + DatabaseUtils.sqlEscapeString(String.valueOf(items[idx].getContentId()));
                    int count = CmcResolver.updateRecord(context.getContentResolver(),
                        ProviderHelper.MW_URI,
                        "contents",
                        values,
                        selection);

                    if (count != 1) {
                        ErrorReportLogger.logError(TAG, "fail to update. id:" + items[idx].getContentId() + " count:" + count);
                        return 934;
                    }
                }
                return 0;
            } catch (SQLiteFullException e) {
                e.printStackTrace();
                result = 932;
            } catch (SQLiteDatabaseCorruptException e) {
                e.printStackTrace();
                result = 933;
            }
        } else {
            ErrorReportLogger.logError(TAG, "update:param error. context, items");
        }
        return result;
    }

    // Joins the items as a comma-separated list of single-quoted values.
    static String joinQuoted(String[] items) {
        StringBuffer buf = new StringBuffer();
        for (int idx = 0; idx < items.length; ++idx) {
            // For {"a","b'c"} the buffer becomes 'a','b''c', with a trailing comma until the next
            // step removes it.
            buf.append(DatabaseUtils.sqlEscapeString(items[idx])).append(",");
        }
        // This drops the trailing comma. With an empty array the length would be set to -1 and
        // throw, so every caller checks that there is at least one item and rejects null or empty
        // elements first.
        buf.setLength(buf.length() - 1);
        return buf.toString();
    }

    /**
     * Returns an empty array for an empty list. Returns null for null arguments, for a null or
     * empty ID, or for a failed query. Otherwise returns one Content per row, in cursor order.
     */
    public static Content[] getContents(Context context, String[] libraryIds) {
        Content[] contents = null;
        if (context != null && libraryIds != null) {
            if (libraryIds.length != 0) {

                for (int idx = 0; idx < libraryIds.length; ++idx) {
                    if (libraryIds[idx] == null || libraryIds[idx].length() == 0){
                        ErrorReportLogger.logError(TAG, "invalid param. item[" + idx + "]");
                        // contents is still null at this point, so a bad ID makes the method
                        // return null.
                        return contents;
                    }
                }

                StringBuffer select = new StringBuffer();
                select.append("mst_contents." + ContentsTable.CONTENTS_ID);
                select.append(" IN (").append(joinQuoted(libraryIds)).append(")");
                select.append(" AND ");
                select.append("mst_contents." + ContentsTable.DELETE_FLAG).append(" != ").append(1);
                Cursor[] cur = CmcResolver.queryRecords(context.getContentResolver(),
                        ProviderHelper.MW_URI,
                        "contents",
                        Content.COLUMNS,
                        select.toString(),
                        null);

                if (cur != null && cur[0] != null) {
                    int count = cur[0].getCount();
                    cur[0].moveToFirst();

                    contents = new Content[count];
                    for (int i = 0; i < count; i++) {
                        // The columns follow Content.COLUMNS: ID, last sub date, update date. Null
                        // dates stay null.
                        String id = cur[0].getString(0);
                        String displayNumber = cur[0].isNull(1) ? null : cur[0].getString(1);
                        String label = cur[0].isNull(2) ? null : cur[0].getString(2);
                        contents[i] = new Content(id, displayNumber, label);
                        cur[0].moveToNext();
                    }

                    cur[0].close();
                } else {
                    ErrorReportLogger.logError(TAG, "fail to get cursor");
                }
            } else {
                contents = new Content[0];
            }
        } else {
            ErrorReportLogger.logError(TAG, "invalid param. context, contentIds");
        }
        return contents;
    }
}
