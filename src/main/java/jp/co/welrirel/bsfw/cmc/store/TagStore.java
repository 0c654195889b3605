/*
 * Adds, removes, renames and reads the tag links between content IDs and tag IDs in the
 * contentstag table through CmcResolver. Adds and removes match one row by the content ID and tag
 * ID together and demand exactly one affected row per item. Renames match every row carrying the
 * old tag ID and need at least one. Each write method walks its array in order, stops at the first
 * bad entry or unexpected count, and leaves earlier entries applied, returning 0 or a code in the
 * 940s, 950s or 960s. getTags selects non-deleted rows for a list of content IDs and rebuilds
 * ContentTag objects.
 */
package jp.co.welrirel.bsfw.cmc.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteFullException;

import jp.co.welrirel.bsfw.cmc.content.CmcResolver;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTagTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class TagStore {
    private static final String TAG = TagStore.class.getSimpleName();
    private static final int STATUS_NONE = 0;
    private static final int STATUS_READY = 1;

    /**
     * Returns 941 for bad input or a null element, 944 unless the upsert affects exactly one row,
     * and 942 or 943 for a full or corrupt database. Returns 0 when all items were written.
     */
    public static int addTags(Context context, ContentTag[] items) {
        int result = 941;

        if (context != null && items != null && items.length != 0) {
            try {
                for (int idx = 0; idx < items.length; ++idx) {
                    if (items[idx] == null) {
                        ErrorReportLogger.logError(TAG, "add:param error. items[" + idx + "]");
                        return 941;
                    }
                    ContentValues values = ContentTag.toContentValues(items[idx]);
                    // The key is the pair of content ID and tag ID, each escaped and quoted by
                    // sqlEscapeString, giving for example <content column>='c1' AND <tag
                    // column>='t1'. A null ID becomes the text 'null'.
                    String selection = ContentsTagTable.COLUMN_CONTENTS_ID + "="
                                            + DatabaseUtils.sqlEscapeString(String.valueOf(items[idx].getContentId()))
                                            + " AND "
                                            + ContentsTagTable.COLUMN_TAG_ID + "="
                                            + DatabaseUtils.sqlEscapeString(String.valueOf(items[idx].getTagId()));
                    int count = CmcResolver.upsertRecord(context.getContentResolver(),
                        ProviderHelper.MW_URI,
                        "contentstag",
                        values,
                        selection,
                        ContentsTagTable.COLUMN_DELETE_FLAG);
                    if (count != 1) {
                        ErrorReportLogger.logError(TAG, "fail to add. id:" + items[idx].getContentId() + " count:" + count);
                        return 944;
                    }
                }
                return 0;
            } catch (SQLiteFullException e) {
                e.printStackTrace();
                result = 942;
            } catch (SQLiteDatabaseCorruptException e) {
                e.printStackTrace();
                result = 943;
            }
        } else {
            ErrorReportLogger.logError(TAG, "add:param error. context, items");
        }
        return result;
    }

    /**
     * Returns 951 for bad input or a null element, 954 unless exactly one row is deleted, 952 for
     * either database exception, and 0 on success. Deletes go through ProviderHelper.APP_URI.
     */
    public static int removeTags(Context context, ContentTag[] items) {
        int result = 951;

        if (context != null && items != null && items.length != 0) {
            try {
                for (int idx = 0; idx < items.length; ++idx) {
                    if (items[idx] == null) {
                        ErrorReportLogger.logError(TAG, "remove:param error. items[" + idx + "]");
                        return result;
                    }
                    String selection = ContentsTagTable.COLUMN_CONTENTS_ID + "="
                                            + DatabaseUtils.sqlEscapeString(String.valueOf(items[idx].getContentId()))
                                            + " AND "
                                            + ContentsTagTable.COLUMN_TAG_ID + "="
                                            + DatabaseUtils.sqlEscapeString(String.valueOf(items[idx].getTagId()));
                    int count = CmcResolver.deleteRecord(context.getContentResolver(),
                        ProviderHelper.APP_URI,
                        "contentstag",
                        selection);
                    if (count != 1) {
                        ErrorReportLogger.logError(TAG, "fail to remove. id:" + items[idx].getContentId() + " count:" + count);
                        return 954;
                    }
                }
                return 0;
            } catch (SQLiteFullException e) {
                e.printStackTrace();
                result = 952;
            } catch (SQLiteDatabaseCorruptException e) {
                e.printStackTrace();
                result = 952;
            }
        } else {
            ErrorReportLogger.logError(TAG, "remove:param error. context, items");
        }
        return result;
    }

    /**
     * Each entry is a pair {old tag ID, new tag ID}. Returns 961 for a null context, a null or
     * empty array, an entry that is null or not of length 2, or a null or empty ID. Returns 964 if
     * no row carries the old ID, 962 or 963 for a full or corrupt database, and 0 when every pair
     * renamed at least one row.
     */
    public static int updateTagIds(Context context, String[][] tagIds) {
        int result = 961;

        if (context == null || tagIds== null || tagIds.length == 0) {
            ErrorReportLogger.logError(TAG, "updateTagIds: invalid params: context, tagIds");
            return result;
        }

        try {
            // Pairs are applied in order, so {{"a","b"},{"b","c"}} first turns a into b and then
            // turns every b, including the rows just renamed, into c. A failing pair returns
            // without reverting the pairs before it.
            for (int idx = 0; idx < tagIds.length; ++idx) {
                if (tagIds[idx] == null || tagIds[idx].length != 2) {
                    ErrorReportLogger.logError(TAG, "invalid param: idx:" + idx);
                    return result;
                }
                String oldCode = tagIds[idx][0];
                String newCode = tagIds[idx][1];

                if (oldCode == null || newCode == null
                    || oldCode.length() == 0 || newCode.length() == 0) {
                    ErrorReportLogger.logError(TAG, "updateTagIds:invalid param: idx:" + idx
                        + " before:" + oldCode
                        + " after:" + newCode
                    );
                    return result;
                }

                ContentValues values = buildTagValues(newCode);
                StringBuffer selection = new StringBuffer();
                selection.append(ContentsTagTable.COLUMN_TAG_ID).append("=").append(DatabaseUtils.sqlEscapeString(oldCode));
                int count = CmcResolver.updateRecord(context.getContentResolver(),
                        ProviderHelper.MW_URI,
                        "contentstag",
                        values,
                        selection.toString());
                // Unlike adds and removes, any positive count counts as success, because the
                // selection matches every row with the old tag ID across all contents.
                if (count <= 0) {
                    ErrorReportLogger.logError(TAG,"updateTagIds:fail to update. before_id:" + oldCode + " after_id:" + newCode);
                    return 964;
                }
            }

            return 0;

        } catch (SQLiteFullException e) {
            e.printStackTrace();
            result = 962;
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            result = 963;
        }

        return result;
    }

    /**
     * Only the tag ID column is set, to the new code wrapped in single quotes, so t2 becomes 't2'.
     */
    private static ContentValues buildTagValues(String tagCode) {
        ContentValues values = new ContentValues();

        values.put(ContentsTagTable.COLUMN_TAG_ID, "'" + tagCode + "'");

        return values;
    }

    /**
     * Returns an empty array for an empty list. Returns null for null arguments, for a null or
     * empty ID, or for a failed query. Otherwise returns one ContentTag per non-deleted row for
     * the given content IDs.
     */
    public static ContentTag[] getTags(Context context, String[] libraryIds) { 
        ContentTag[] tags = null;
        if (context != null && libraryIds != null) {
            if (libraryIds.length != 0) {
            	for (int idx = 0; idx < libraryIds.length; ++idx) {
                    if (libraryIds[idx] == null || libraryIds[idx].length() == 0) {
                        ErrorReportLogger.logError(TAG, "invalid param. item[" + idx + "]:" + libraryIds[idx]);
                        return null;
                    }
            	}
            	StringBuffer select = new StringBuffer();
                select.append("tbl_contents." + ContentsTagTable.COLUMN_CONTENTS_ID);
                select.append(" IN (").append(ContentStore.joinQuoted(libraryIds)).append(")");
                select.append(" AND ");
                select.append("tbl_contents." + ContentsTagTable.COLUMN_DELETE_FLAG).append(" != ").append(1);
                Cursor[] cur = CmcResolver.queryRecords(context.getContentResolver(),
        						ProviderHelper.MW_URI,
			        			"contentstag",
			        			ContentTag.COLUMNS,
			        			select.toString(),
			        			null);
			        			
        		if (cur != null && cur[0] != null) {
        			final int count = cur[0].getCount();
        			cur[0].moveToFirst();
			        			
                    tags = new ContentTag[count];
                    for (int i = 0; i < count; i++) {
                        String contentsId = cur[0].getString(0);
                        String tagId = cur[0].getString(1);
                        // A null show number becomes 999, while the content and tag IDs are read
                        // without null checks.
                        int showNumber = cur[0].isNull(2) ? 999 : cur[0].getInt(2);
                        String createDate = cur[0].isNull(3) ? null : cur[0].getString(3);
                        String updateDate = cur[0].isNull(4) ? null : cur[0].getString(4);

                        tags[i] = new ContentTag(contentsId, tagId, showNumber, createDate, updateDate);
                        cur[0].moveToNext();
                    }

                    cur[0].close();
                } else {
                    ErrorReportLogger.logError(TAG, "fail to get cursor");
                }
            } else {
                tags = new ContentTag[0];
            }
        } else {
            // Reached when context or libraryIds is null. The log text ends with the array length,
            // or with null when the array itself is null.
            ErrorReportLogger.logError(TAG, "invalid param. context, contentIds"
                    + (libraryIds == null ? "null" : String.valueOf(libraryIds.length)));
        }
        return tags;
    }
}
