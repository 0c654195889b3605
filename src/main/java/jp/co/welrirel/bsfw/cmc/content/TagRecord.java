package jp.co.welrirel.bsfw.cmc.content;

import android.database.Cursor;

import jp.co.welrirel.bsfw.cmc.provider.ContentsTagTable;
import jp.co.welrirel.bsfw.cmc.provider.TagTable;

/**
 * This represents a record from the mst_tag table. 
 *  
 */
public class TagRecord {

    /** counts the contents with this tag that also carry tag -1 */
    static final String countPairsQuery = 
        "(select count(conb." + ContentsTagTable.COLUMN_CONTENTS_ID +
        ") from tbl_contents as cona, tbl_contents as conb  where  cona." + ContentsTagTable.COLUMN_TAG_ID +
        "=mst_tag." + TagTable.COLUMN_TAG_ID + " AND cona." + ContentsTagTable.COLUMN_CONTENTS_ID +
        "=conb." + ContentsTagTable.COLUMN_CONTENTS_ID + " AND conb." + ContentsTagTable.COLUMN_TAG_ID +
        "=-1 AND cona." + ContentsTagTable.COLUMN_DELETE_FLAG + "=0 AND conb." + ContentsTagTable.COLUMN_DELETE_FLAG +
        "=0 AND mst_tag." + TagTable.COLUMN_DELETE_FLAG + "=0)";
    
    
    /** counts the contents with this tag */
    static final String countContentsQuery = 
        "(select count(tbl_contents." + ContentsTagTable.COLUMN_CONTENTS_ID +
        ") from tbl_contents where tbl_contents." + ContentsTagTable.COLUMN_TAG_ID + "=mst_tag." +
        TagTable.COLUMN_TAG_ID + " AND tbl_contents." + ContentsTagTable.COLUMN_DELETE_FLAG +
        "=0 AND mst_tag." + TagTable.COLUMN_DELETE_FLAG + "=0)";
    
    /** The columns to retrieve */
    private static final String [] PROJECTION = {
            "mst_tag." + TagTable.COLUMN_TAG_ID,
            "mst_tag." + TagTable.COLUMN_TAG_NAME,
            "mst_tag." + TagTable.COLUMN_SHOW_NUMBER,
            countContentsQuery,
            countPairsQuery 
    };
    
    /** the key value */
    protected String key;
    
    /** the tag name */
    protected String label; 
    
    /** the display order */
    protected int sortOrder;
    
    /** the name */
    protected String name;
    
    /** the title */
    protected String title;
    
    /** the count */
    protected int count;
    
    /** set to one if every content with this tag also carries tag -1,
     * otherwise zero
     */
    private int matched;
    
    /** default constructor for subclasses */
    protected TagRecord() {
        key = null;
        label = null;
        sortOrder = 0;
        name = null;
        // Subclasses start with empty values; the cursor constructor sets only key, label,
        // sortOrder and matched, leaving name, title and count at their defaults.
        title = null;
        this.count = 0;
    }
    
    /**
     * reads a record from the current row of the cursor
     */
    TagRecord(Cursor c) {
        key = c.getString(0);
        label = c.getString(1);
        sortOrder = c.getInt(2);
        // A tag counts as matched when the count of its contents equals the count of those also
        // tagged -1; e.g. 3 and 3 give 1, 3 and 2 give 0. A tag with no contents gives 0 and 0, so
        // it is also matched.
        matched = c.getInt(3) != c.getInt(4) ? 0:1;
    }
    
    /**
     * @return the columns read by the cursor constructor
     */
    static String [] getProjection() {
        return PROJECTION;
    }
    
    /**
     * @return the current key value
     */
    public String getKey() {
        return key;
    }
    /**
     * @return the current label value
     */
    public String getLabel() {
        return label;
    }
    /**
     * @return one if every content with this tag also carries tag -1,
     * otherwise zero
     */
    public int getMatched() {
        return matched;
    }
    
    /**
     * @return the display order
     */
    public int getSortOrder() {
        return sortOrder;
    }
    
    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }
    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

}
