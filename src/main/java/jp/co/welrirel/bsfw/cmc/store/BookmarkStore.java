/*
 * Writes, deletes and reads bookmark rows through CmcResolver against the bookmarkinfo table.
 * addBookmarks and removeBookmarks walk the array in order and stop at the first bad item or
 * unexpected row count. They report the outcome as an int: 0 on success, otherwise a code in the
 * 910s or 920s. getBookmarks turns a list of content IDs into one IN query that skips rows whose
 * delete flag is 1, then rebuilds Bookmark objects column by column. Items earlier in an array
 * stay written when a later one fails, because this class does not undo them.
 */
package jp.co.welrirel.bsfw.cmc.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteFullException;

import jp.co.welrirel.bsfw.cmc.content.CmcResolver;
import jp.co.welrirel.bsfw.cmc.provider.BookmarkTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class BookmarkStore {
    private static final String TAG = BookmarkStore.class.getSimpleName();

    /**
     * Returns 911 for a null context, a null or empty array, or a null element, and 914 when an
     * upsert affects other than one row. Returns 912 or 913 when the database is full or corrupt,
     * and 0 when every item was written.
     */
    public static int addBookmarks(Context context, Bookmark[] items) {
        int result = 911;

        if (context != null && items != null && items.length != 0) {
            try {
                for (int idx = 0; idx < items.length; ++idx) {
                    if (items[idx] == null) {
                        ErrorReportLogger.logError(TAG, "add:param error. items[" + idx + "]");
                        return 911;
                    }
                    // Rows are matched by bookmark ID. sqlEscapeString quotes the ID and doubles
                    // any single quote inside it, so it's becomes 'it''s'. A null key becomes the
                    // text 'null' through String.valueOf.
                    String selection = BookmarkTable.ID + "="
                                            + DatabaseUtils.sqlEscapeString(String.valueOf(items[idx].getKey()));
                    ContentValues values = Bookmark.toContentValues(items[idx]);
                    int count = CmcResolver.upsertRecord(context.getContentResolver(),
                        ProviderHelper.MW_URI,
                        "bookmarkinfo", values,
                        selection,
                        BookmarkTable.DELETE_FLAG);

                    // A count of 0 and a count of 2 or more are both failures, and the loop stops
                    // here with the items before this index already written.
                    if (count != 1) {
                        ErrorReportLogger.logError(TAG, "fail to add. id:" + items[idx].getKey()
                                                    + " count:" + count);
                        return 914;
                    }
                }
                return 0;
            } catch (SQLiteFullException e) {
                e.printStackTrace();
                result = 912;
            } catch (SQLiteDatabaseCorruptException e) {
                e.printStackTrace();
                result = 913;
            }
        } else {
            ErrorReportLogger.logError(TAG, "add:param error. context, items");
        }

        return result;
    }

    /**
     * Follows the same shape as addBookmarks, using codes 921 to 924. It returns 921 for bad
     * input, 924 unless exactly one row is deleted, and 922 or 923 for a full or corrupt database.
     * Deletes go through ProviderHelper.APP_URI, while adds and reads use ProviderHelper.MW_URI.
     */
    public static int removeBookmarks(Context context, Bookmark[] items){
        int result = 921;
        
        if (context != null && items != null && items.length != 0) {
            try {
                for (int idx = 0; idx < items.length; ++idx) {
                    if (items[idx] == null) {
                        ErrorReportLogger.logError(TAG, "remove:param error. items[" + idx + "]");
                        return 921;
                    }
	                    
                    String selection = BookmarkTable.ID + "="
                                            + DatabaseUtils.sqlEscapeString(String.valueOf(items[idx].getKey()));
                    int count = CmcResolver.deleteRecord(context.getContentResolver(),
                        ProviderHelper.APP_URI,
                        "bookmarkinfo", selection);
                    
                    if (count != 1) {
                        ErrorReportLogger.logError(TAG, "fail to remove. id:" + items[idx].getKey()
                                                    + " count:" + count);
                        return 924;
                    }
                }
                return 0;
            } catch (SQLiteFullException e) {
                e.printStackTrace();
                result = 922;
            } catch (SQLiteDatabaseCorruptException e) {
                e.printStackTrace();
                result = 923;
            }
        } else {
            ErrorReportLogger.logError(TAG, "remove:param error. context, items");
        }

        return result;
    }

    /**
     * Returns an empty array for an empty codes array. Returns null for a null context or codes,
     * for any null or empty code, or for a failed query. Otherwise returns one Bookmark per
     * matching row, in cursor order.
     */
    public static Bookmark[] getBookmarks(Context context, String[] codes) {
        Bookmark[] bookmarks = null;
        if (context != null && codes != null) {
            if (codes.length != 0){

                for (int idx = 0; idx < codes.length; ++idx) {
                    if (codes[idx] == null || codes[idx].length() == 0) {
	                    ErrorReportLogger.logError(TAG, "invalid param. item[" + idx + "]:" + codes[idx]);
	                    return null;
	                }
	            }
                
            	StringBuffer select = new StringBuffer();
                // With codes {"A","B"} the selection becomes all_bookmark_info.<contents id
                // column> IN ('A','B') AND all_bookmark_info.<delete flag column> != 1.
                select.append("all_bookmark_info." + BookmarkTable.CONTENTS_ID);
                select.append(" IN (").append(ContentStore.joinQuoted(codes)).append(")");
                select.append(" AND ");
                select.append("all_bookmark_info." + BookmarkTable.DELETE_FLAG).append(" != ").append(1);
                Cursor[] cur = CmcResolver.queryRecords(context.getContentResolver(),
        						ProviderHelper.MW_URI,
			        			"bookmarkinfo",
			        			Bookmark.COLUMNS,
			        			select.toString(),
			        			null);
    		
        		// Only the first cursor of the returned array is read.
        		if (cur != null && cur[0] != null) {
        			final int count = cur[0].getCount();
        			cur[0].moveToFirst();
    			
        			bookmarks = new Bookmark[count];
        			for (int i = 0; i < count; ++i) {
        				// The indexes follow Bookmark.COLUMNS and the constructor's parameter
        				// order. Null int columns become -1 and null string columns stay null,
        				// while the ID and kind are read without a null check.
        				String id = cur[0].getString(0);
        				String contentsId = cur[0].isNull(1) ? null : cur[0].getString(1);
        				int kind = cur[0].getInt(2);
        				int viewId = cur[0].isNull(3) ? -1 : cur[0].getInt(3);
        				int flowIndex = cur[0].isNull(4) ? -1 : cur[0].getInt(4);
        				int startOffset = cur[0].isNull(5) ? -1 : cur[0].getInt(5);
        				int endOffset = cur[0].isNull(6) ? -1 : cur[0].getInt(6);
        				int pos = cur[0].isNull(7) ? -1 : cur[0].getInt(7);
        				String marker = cur[0].isNull(8) ? null : cur[0].getString(8);
        				String thumbnail = cur[0].isNull(9) ? null : cur[0].getString(9);
        				int pageNumber = cur[0].isNull(10) ? -1 : cur[0].getInt(10);
        				String comment = cur[0].isNull(11) ? null : cur[0].getString(11);
        				String commentDate = cur[0].isNull(12) ? null : cur[0].getString(12);
        				int commentSize = cur[0].isNull(13) ? -1 : cur[0].getInt(13);
        				int commentColor = cur[0].isNull(14) ? -1 : cur[0].getInt(14);
        				String label = cur[0].isNull(15) ? null : cur[0].getString(15);
        				int color = cur[0].isNull(16) ? -1 : cur[0].getInt(16);
        				String markerDate = cur[0].isNull(17) ? null : cur[0].getString(17);
        				String updated = cur[0].isNull(18) ? null : cur[0].getString(18);
        				
	                	bookmarks[i] = new Bookmark(
	                						id,
	                						contentsId,
	                						kind,
	                						viewId,
	                						flowIndex,
	                						startOffset,
	                						endOffset,
	                						pos,
	                						marker,
	                						thumbnail,
	                						pageNumber,
	                						comment,
	                						commentDate,
	                						commentSize,
	                						commentColor,
	                						label,
	                						color,
	                						markerDate,
	                						updated
	                	);
	                	// Advancing after each row keeps the cursor in step with i. The loop is
	                	// bounded by the count taken before it, not by what moveToNext returns.
	                	cur[0].moveToNext();
    				}
                    cur[0].close();
            	} else {
	                ErrorReportLogger.logError(TAG, "fail to get cursor");
            	}
	        } else {
    	        bookmarks = new Bookmark[0];
        	}
        } else {
        	ErrorReportLogger.logError(TAG, "param error. context, contentIds");
        }
        
        return bookmarks;
    }
}
