/*
 * Builds tag rows for the store layer by putting five values into inherited fields, and turns
 * those rows into ContentValues for the tag table. The getters read the same fields back under the
 * names of the columns.
 */
package jp.co.welrirel.bsfw.cmc.store;

import android.content.ContentValues;

import jp.co.welrirel.bsfw.cmc.provider.TagTable;

/**
 * タグ情報レコード.
 * <ul>
 * <li>タグ情報レコード</li>
 * <li>タグ情報リストの要素</li>
 * </ul>
 */
public class TagRecord extends jp.co.welrirel.bsfw.cmc.content.TagRecord {
    private static final String TAG = TagRecord.class.getSimpleName();

    /**
     * The column order here is the index order getTags reads: 0 id, 1 name, 2 show number, 3
     * create date, 4 update date.
     */
    static final String[] PROJECTION2 = { "mst_tag."
            + TagTable.COLUMN_TAG_ID, "mst_tag."
            + TagTable.COLUMN_TAG_NAME, "mst_tag."
            + TagTable.COLUMN_SHOW_NUMBER, "mst_tag."
            + TagTable.COLUMN_CREATE_DATE, "mst_tag."
            + TagTable.COLUMN_UPDATE_DATE };

    public TagRecord(String key, String label, int value, String name, String title) {
        super();
        super.key = key;
        super.label = label;
        super.sortOrder = value;
        super.name = name;
        super.title = title;
        super.count = 0;
    }

    static ContentValues toContentValues(TagRecord item) {
        ContentValues val = new ContentValues();

        // String values are put with single quotes as part of the value, while the show number is
        // put as an int.
        val.put(TagTable.COLUMN_TAG_ID, "'" + item.key + "'");
        val.put(TagTable.COLUMN_TAG_NAME, "'" + item.label + "'");
        val.put(TagTable.COLUMN_SHOW_NUMBER, item.sortOrder);
        // A null date is put as null rather than as a quoted "null" string.
        val.put(TagTable.COLUMN_CREATE_DATE, item.name == null ? null : "'" + item.name + "'");
        val.put(TagTable.COLUMN_UPDATE_DATE, item.title == null ? null : "'" + item.title + "'");

        return val;
    }

    public String getTagId() {
        return key;
    }

    public String getTagName() {
        return label;
    }

    public int getShowNumber() {
        return sortOrder;
    }

    public String getCreateDate() {
        return name;
    }

    public String getUpdateDate() {
        return title;
    }
}
