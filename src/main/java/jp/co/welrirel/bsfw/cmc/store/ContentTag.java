/*
 * Represents one link between a content ID and a tag ID, with a display order and two dates, and
 * converts it to ContentValues for the contents-tag table. TagStore builds instances from query
 * rows in COLUMNS order and writes them with toContentValues. It matches rows by the content ID
 * and tag ID together. Each value has two getters, one with a short name and one named after its
 * column.
 */
package jp.co.welrirel.bsfw.cmc.store;

import android.content.ContentValues;

import jp.co.welrirel.bsfw.cmc.provider.ContentsTagTable;

public class ContentTag {
    private static final String TAG = ContentTag.class.getSimpleName();

    static final String[] COLUMNS = {
        "tbl_contents." + ContentsTagTable.COLUMN_CONTENTS_ID,
        "tbl_contents." + ContentsTagTable.COLUMN_TAG_ID,
        "tbl_contents." + ContentsTagTable.COLUMN_SHOW_NUMBER,
        "tbl_contents." + ContentsTagTable.COLUMN_CREATE_DATE,
        "tbl_contents." + ContentsTagTable.COLUMN_UPDATE_DATE,
    };
    private String contentId = null;
    private String tagId = null;
    private int order = 0;
    private String extra = null;
    private String note = null;
    private int flags = 0;

    /**
     * showNumber goes to order, createDate to extra and updateDate to note, while flags is always
     * set to 0.
     */
    public ContentTag(String contentsId, String tagId, int showNumber, String createDate, String updateDate) {
        this.contentId = contentsId;
        this.tagId = tagId;
        this.order = showNumber;
        this.extra = createDate;
        this.note = updateDate;
        this.flags = 0;
    }

    /**
     * Writes all five columns in COLUMNS order. Non-null strings get single quotes around them, so
     * tag t1 is put as 't1', and the order is put as an int.
     */
    static ContentValues toContentValues(ContentTag item) {
        ContentValues values = new ContentValues();
        values.put(ContentsTagTable.COLUMN_CONTENTS_ID, item.contentId==null ? null:("'" + item.contentId + "'"));
        values.put(ContentsTagTable.COLUMN_TAG_ID, item.tagId==null ? null:("'" + item.tagId + "'"));
        values.put(ContentsTagTable.COLUMN_SHOW_NUMBER, item.order);
        values.put(ContentsTagTable.COLUMN_CREATE_DATE, item.extra==null ? null:("'" + item.extra + "'"));
        values.put(ContentsTagTable.COLUMN_UPDATE_DATE, item.note==null ? null:("'" + item.note + "'"));
        return values;
    }

    public String getContentId() {
        return contentId;
    }

    public String getTagId() {
        return tagId;
    }

    public int getOrder() {
        return order;
    }
    
    public String getExtra() {
        return extra;
    }

    public String getNote() {
        return note;
    }

    public String getContentsId() {
        return contentId;
    }

    public int getShowNumber() {
        return order;
    }

    public String getCreateDate() {
        return extra;
    }

    public String getUpdateDate() {
        return note;
    }
}
