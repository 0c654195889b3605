package jp.co.welrirel.bsfw.cmc.content;

import android.content.Context;
import android.database.Cursor;

import jp.co.welrirel.bsfw.cmc.provider.ContentsTagTable;
import jp.co.welrirel.bsfw.cmc.provider.TagTable;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;

/**
 * Static methods for reading tag records.
 */
public class TagStore {

    /**
     * prevent instantiation
     */
    private TagStore() {
    }
    
    /**
     * reads all of the tag records from the database
     * 
     * @param context
     * @return array of TagRecord, see also loadTagsFiltered
     */
    public static TagRecord[] loadTags(Context context) {
        return loadTagsFiltered(context, null);
    }
    /**
     * This is the primary read method for the mst_tag
     * table.  All tags except tag id 0 are loaded
     * 
     * @param context
     * @return array containing the TagRecord entries from the 
     * database
     */
    public static TagRecord[] loadTagsFiltered(Context context, CancelFlag cancel) {
        TagRecord[] rval = null;
        if (context != null) {
            StringBuffer selection = new StringBuffer();
            selection.append(TagTable.COLUMN_TAG_ID);
            selection.append("!=");
            // Tag id 0 is excluded from every tag list.
            selection.append("0");
            String orderby = "ORDER BY " + TagTable.COLUMN_SHOW_NUMBER;
            rval = readTags(context, CmcResolver.queryPrimary(context.getContentResolver(), 
                    "tag", TagRecord.getProjection(), selection.toString(),
                    orderby), cancel);
        }
        return rval;
    }
    
    /**
     * reads the tags from a set of cursors
     */
    private static TagRecord[] readTags(Context context, Cursor[] cursors, CancelFlag cancel) {
        TagRecord[] rval = null;
        int total = 0;
        for (int i = 0; i < cursors.length; i++) {
            if (cursors[i] != null) {
                total = total + cursors[i].getCount();
            }
        }
        // The setting decides whether tags with getMatched() equal to 1 are left out of the
        // result.
        BookViewSetting bvs = new BookViewSetting(context);
        boolean notify = bvs.isNotifyOnChange();
        // The array is sized to all rows, then trimmed at the end because filtering, cancellation
        // and skipped cursors can leave it short.
        rval = new TagRecord[total];
        int pos = 0;
        for (int i = 0; i < cursors.length; i++) {
            if (cursors[i] != null) {
                if (cancel != null && cancel.isCancelled()) {
                    cursors[i].close();
                } else {
                    // The memory check is made only from the fourth cursor onward; if it fails,
                    // that cursor is closed and its rows are left out, not the whole result.
                    if (i > 2) {
                        /**
                         * memory is checked only from the fourth cursor on
                         */
                        try {
                            CmcResolver.checkMemory();
                        } catch (OutOfMemoryError e) {
                            cursors[i].close();
                            continue;
                        }
                    }
                    int cmax = cursors[i].getCount();
                    cursors[i].moveToFirst();
                    if (notify) {
                        for (int c = 0; c < cmax; c++) {
                            if (cancel != null && cancel.isCancelled()) {
                                break;
                            }
                            // A record is built first just to test its matched value, and a second
                            // record is built from the same row to store.
                            TagRecord tr = new TagRecord(cursors[i]);
                            if (tr.getMatched() == 0) {
                                rval[pos] = new TagRecord(cursors[i]);
                                pos++;
                            }
                            cursors[i].moveToNext();
                        }
                    } else {
                        for (int c = 0; c < cmax; c++) {
                            if (cancel != null && cancel.isCancelled()) {
                                break;
                            }
                            rval[pos] = new TagRecord(cursors[i]);
                            cursors[i].moveToNext();
                            pos++;
                        }
                    }
                    cursors[i].close();
                }
            }
        }
        // Trims unused slots so callers never get null elements.
        if (pos < rval.length) {
            TagRecord[] trimmed = new TagRecord[pos];
            System.arraycopy(rval, 0, trimmed, 0, trimmed.length);
            rval = trimmed;
        }
        return rval;
    }
    /**
     * reads all of TagRecords that are being used by content records
     * in the database
     * @param context the database Context
     * @return Array of TagRecord
     */
    public static TagRecord[] loadUsedTags(Context context) {
        return loadUsedTagsFiltered(context, null);
    }
    /**
     * This query performs inner join between the mst_tag and tbl_contents tables
     * to pull out only those tags that are being used by non-deleted content
     * records in the database.  Tag ids 0 and -1 are excluded.
     * 
     * @param context
     * @return array of TagRecord
     */
    public static TagRecord [] loadUsedTagsFiltered(Context context, CancelFlag cancel) {
        TagRecord [] rval = null;
        if (context != null) {
            StringBuffer select = new StringBuffer();
            select.append("mst_tag");
            select.append(".");
            select.append(TagTable.COLUMN_TAG_ID);
            select.append("!=");
            select.append("0");
            
            select.append(" AND ");
            select.append("mst_tag");
            select.append(".");
            select.append(TagTable.COLUMN_TAG_ID);
            select.append("!=");
            // Tag -1 is excluded as well as 0.
            select.append(-1);

            // inner join tag . contents
            select.append(" AND ");
            select.append("mst_tag");
            select.append(".");
            select.append(TagTable.COLUMN_TAG_ID);
            select.append("=");
            select.append("tbl_contents");
            select.append(".");
            select.append(ContentsTagTable.COLUMN_TAG_ID);
            select.append(" AND ");
            select.append("tbl_contents");
            select.append(".");
            select.append(ContentsTagTable.COLUMN_DELETE_FLAG);
            select.append("=");
            select.append(0);
            
            StringBuffer order = new StringBuffer();
            // The GROUP BY sits in the order argument so each tag appears once even though it
            // matches many content rows.
            order.append(" GROUP BY ");
            order.append("mst_tag");
            order.append(".");
            order.append(TagTable.COLUMN_TAG_ID);
            order.append(" ORDER BY ");
            order.append("mst_tag");
            order.append(".");
            order.append(TagTable.COLUMN_SHOW_NUMBER);
            
            Cursor [] result = CmcResolver.queryPrimary(
                    context.getContentResolver(), 
                    "tag,contentstag", 
                    TagRecord.getProjection(), 
                    select.toString(), 
                    order.toString() );
            rval = readTags(context, result, cancel);
        }
        return rval;
    }

}
