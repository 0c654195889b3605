/*
 * Holds one bookmark row as nineteen values and converts it to ContentValues for the bookmark
 * table. BookmarkStore builds instances from query cursors by passing the columns of COLUMNS to
 * the constructor in the same order. It writes them back through toContentValues, which puts each
 * field under the column at the same position, so a read followed by a write keeps every value in
 * its column. The getters are named after those table columns rather than after the constructor
 * parameters, so the value passed as marker comes back from getPageNumber and getTitle. No method
 * here changes a field after construction.
 */
package jp.co.welrirel.bsfw.cmc.store;

import android.content.ContentValues;

import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.provider.BookmarkTable;

public class Bookmark extends ContentEntry {
    private static final String TAG = Bookmark.class.getSimpleName();

    /**
     * Column order matters: getBookmarks reads cursor index i as constructor argument i, so index
     * 0 is the ID, index 8 the marker string and index 10 the int passed as pageNumber. Reordering
     * or inserting a column here shifts every value after it, both on read and on write.
     */
    static final String[] COLUMNS = {
        BookmarkTable.ID,
        BookmarkTable.CONTENTS_ID,
        BookmarkTable.KIND,
        BookmarkTable.VIEW_ID,
        BookmarkTable.FLOW_INDEX,
        BookmarkTable.START_OFFSET,
        BookmarkTable.END_OFFSET,
        BookmarkTable.POSITION,
        BookmarkTable.PAGE_NUMBER,
        BookmarkTable.MARKER,
        BookmarkTable.COLOR,
        BookmarkTable.TEXT_COMMENT_STRING,
        BookmarkTable.TEXT_COMMENT_DATE_ADDED,
        BookmarkTable.TEXT_COMMENT_FONT_SIZE,
        BookmarkTable.TEXT_COMMENT_FONT_COLOR,
        BookmarkTable.CURRENT_POSITION,
        BookmarkTable.BOOKMARK_COLOR,
        BookmarkTable.MARKER_DATE,
        BookmarkTable.UPDATED
    };

    /**
     * Fields hold the constructor arguments in parameter order, and several field names differ
     * from the argument they hold; for example position holds viewId and flag holds position.
     */
    private String bookmarkId;
    private String contentId;
    private int kind;
    private int position;
    private int paragraph;
    private int line;
    private int charOffset;
    private int flag;
    private String title;
    private String url2;
    private int pageNumber;
    private String note;
    private String created;
    private int updated;
    private int scale;
    private String label;
    private int colour;
    private String thumbnail;
    private String extra;

    /**
     * Stores each argument in the field at the same position in the list without any checking, so
     * nulls and the -1 placeholders produced by getBookmarks are kept as given.
     */
    public Bookmark(String key,
                    String contentsId,
                    int kind,
                    int viewId,
                    int flowIndex,
                    int startOffset,
                    int endOffset,
                    int position,
                    String marker,
                    String thumbnail,
                    int pageNumber,
                    String comment,
                    String commentDate,
                    int commentSize,
                    int commentColor,
                    String label,
                    int color,
                    String markerDate,
                    String updated) {
        this.bookmarkId = key;
        this.contentId = contentsId;
        this.kind = kind;
        this.position = viewId;
        this.paragraph = flowIndex;
        this.line = startOffset;
        this.charOffset = endOffset;
        this.flag = position;
        this.title = marker;
        this.url2 = thumbnail;
        this.pageNumber = pageNumber;
        this.note = comment;
        this.created = commentDate;
        this.updated = commentSize;
        this.scale = commentColor;
        this.label = label;
        this.colour = color;
        this.thumbnail = markerDate;
        this.extra = updated;
    }

    /**
     * Puts the nineteen fields under the nineteen COLUMNS in order. A non-null string is wrapped
     * in single quotes, so abc is put as 'abc' with the quotes as characters of the value. A null
     * string is put as null, and ints are put unchanged.
     */
    static ContentValues toContentValues(Bookmark item) {
        ContentValues values = new ContentValues();
        values.put(BookmarkTable.ID, item.bookmarkId==null ? null : ("'" + item.bookmarkId + "'"));
        values.put(BookmarkTable.CONTENTS_ID, item.contentId==null ? null : ("'" + item.contentId + "'"));
        values.put(BookmarkTable.KIND, item.kind);
        values.put(BookmarkTable.VIEW_ID, item.position);
        values.put(BookmarkTable.FLOW_INDEX, item.paragraph);
        values.put(BookmarkTable.START_OFFSET, item.line);
        values.put(BookmarkTable.END_OFFSET, item.charOffset);
        values.put(BookmarkTable.POSITION, item.flag);
        values.put(BookmarkTable.PAGE_NUMBER, item.title==null ? null : ("'" + item.title + "'"));
        values.put(BookmarkTable.MARKER, item.url2==null ? null : ("'" + item.url2 + "'"));
        values.put(BookmarkTable.COLOR, item.pageNumber);
        values.put(BookmarkTable.TEXT_COMMENT_STRING, item.note==null ? null : ("'" + item.note + "'"));
        values.put(BookmarkTable.TEXT_COMMENT_DATE_ADDED, item.created==null ? null : ("'" + item.created + "'"));
        values.put(BookmarkTable.TEXT_COMMENT_FONT_SIZE, item.updated);
        values.put(BookmarkTable.TEXT_COMMENT_FONT_COLOR, item.scale);
        values.put(BookmarkTable.CURRENT_POSITION, item.label==null ? null : ("'" + item.label + "'"));
        values.put(BookmarkTable.BOOKMARK_COLOR, item.colour);
        values.put(BookmarkTable.MARKER_DATE, item.thumbnail==null ? null : ("'" + item.thumbnail + "'"));
        values.put(BookmarkTable.UPDATED, item.extra==null ? null : ("'" + item.extra + "'"));
        return values;
    }

    /**
     * Returns the name held by the ContentEntry superclass, not a field of this class.
     */
    public String getSummary() {
        return super.getName();
    }

    public String getId() {
        return bookmarkId;
    }

    /** The store's upsert and delete select rows by this key, the bookmark ID. */
    @Override
    public String getKey() {
        return bookmarkId;
    }

    public String getContentsId() {
        return contentId;
    }

    public int getKind() {
        return kind;
    }

    public int getViewId() {
        return position;
    }

    public int getFlowIndex() {
        return paragraph;
    }

    public int getStartOffset() {
        return line;
    }

    public int getEndOffset() {
        return charOffset;
    }

    public int getPosition() {
        return flag;
    }

    /**
     * Returns the string passed to the constructor as marker, which is the same value as getTitle
     * and is written to the PAGE_NUMBER column.
     */
    public String getPageNumber() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the string passed to the constructor as thumbnail, which toContentValues writes to
     * the MARKER column.
     */
    public String getMarker() {
        return url2;
    }

    /**
     * Returns the int passed to the constructor as pageNumber, which is written to the COLOR
     * column.
     */
    public int getColor() {
        return pageNumber;
    }

    public String getTextCommentString() {
        return note;
    }

    public String getTextCommentDateAdded() {
        return created;
    }

    /**
     * Returns the value passed as commentSize, kept in the field named updated.
     */
    public int getTextCommentFontSize() {
        return updated;
    }

    public int getTextCommentFontColor() {
        return scale;
    }

    public String getCurrentPosition() {
        return label;
    }

    public int getBookmarkColor() {
        return colour;
    }

    /**
     * Returns the value passed as markerDate, kept in the field named thumbnail.
     */
    public String getMarkerDate() {
        return thumbnail;
    }

    public String getUpdated() {
        return extra;
    }

    /**
     * Returns the same value as getUpdated.
     */
    public String getExtra() {
        return extra;
    }
}
