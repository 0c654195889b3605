/*
 * Holds one bookmark-table record, either read from a Cursor or built from viewer parameters, and
 * turns it back into a WHERE clause and ContentValues for that table. The column set from
 * columnsFor decides which positions the Cursor constructor reads, so a query and its constructor
 * call must use the same TYPE_ constant. The public constructor fills only the fields its type
 * argument needs. The rest stay at -1 or null, and buildSelection matches only on the fields that
 * were filled.
 */
package jp.co.welrirel.bsfw.cmc.content;

import android.content.ContentValues;
import android.database.Cursor;
import jp.co.welrirel.bsfw.cmc.provider.BookmarkTable;

public class ContentEntry {
    /**
     * These constants select a column set and read order; they are separate from the KIND values
     * held in type, which the public constructor tests as 1, 3 and 4.
     */
    public static final int TYPE_FULL = 0;
    public static final int TYPE_SUMMARY = 1;
    public static final int TYPE_PAGE = 2;

    /**
     * SQL substr counts from 1, so the marker text is cut to at most its first 31 characters
     * before it reaches displayName.
     */
    private static final String[] COLUMNS_FULL = {
            BookmarkTable.ID,
            BookmarkTable.KIND,
            BookmarkTable.UPDATED,
            BookmarkTable.POSITION,
            "substr(" + BookmarkTable.MARKER + ", 1, 31)",
            BookmarkTable.PAGE_NUMBER,
            BookmarkTable.BOOKMARK_COLOR,
            BookmarkTable.COLOR,
            BookmarkTable.START_OFFSET,
            BookmarkTable.END_OFFSET,
            BookmarkTable.VIEW_ID,
            BookmarkTable.CURRENT_POSITION,
            BookmarkTable.FLOW_INDEX
    };

    private static final String[] COLUMNS_SUMMARY = {
            BookmarkTable.ID,
            BookmarkTable.KIND,
            BookmarkTable.VIEW_ID,
            BookmarkTable.POSITION,
            BookmarkTable.CURRENT_POSITION,
            BookmarkTable.BOOKMARK_COLOR,
            BookmarkTable.FLOW_INDEX,
            BookmarkTable.START_OFFSET,
            BookmarkTable.END_OFFSET,
            BookmarkTable.COLOR, 
            BookmarkTable.UPDATED
    };

    /**
     * TYPE_PAGE reads these in this order into path, url, start and end.
     */
    private static final String[] COLUMNS_PAGE = {
            BookmarkTable.TEXT_COMMENT_STRING,
            BookmarkTable.TEXT_COMMENT_DATE_ADDED,
            BookmarkTable.TEXT_COMMENT_FONT_SIZE,
            BookmarkTable.TEXT_COMMENT_FONT_COLOR
    };

    protected String key;
    protected int type;
    protected String name;
    /**
     * -1 means no sort position, and IndexNameComparator returns 0 for any pair where either side
     * holds it.
     */
    protected int sortIndex = -1;
    protected String displayName;
    protected String description;
    protected int seq;
    protected String tag;
    /**
     * The section fields start at -1 so that buildSelection adds a WHERE term only for the ones a
     * constructor actually set.
     */
    protected int sectionId = -1;
    protected int sectionPage = -1;
    protected int sectionLine = -1;
    protected int sectionOffset = -1;
    protected int sectionStart = -1;
    protected String path;
    protected String url;
    protected String owner;
    protected int start;
    protected int end;
    protected String notes = null;
    protected int flags = 0;

    protected ContentEntry() {}

    /**
     * Reads one row by column position, so the Cursor must come from a query using
     * columnsFor(kind). For TYPE_FULL, index 4 is the truncated marker text stored in displayName,
     * index 5 is the page number stored in description, and index 12 is the flow index stored in
     * sectionId. A kind outside the three constants reads nothing and leaves every field at its
     * default.
     */
    ContentEntry(Cursor cursor, int kind) {
        if (kind == TYPE_FULL) {
            // 目次・マーカー直接取得用columns
            key = cursor.getString(0);
            type = cursor.getInt(1);
            name = cursor.getString(2);
            sortIndex = cursor.getInt(3);
            displayName = cursor.getString(4);
            description = cursor.getString(5);
            sectionStart = cursor.getInt(6);
            sectionOffset = cursor.getInt(7);
            sectionPage = cursor.getInt(8);
            sectionLine = cursor.getInt(9);
            seq = cursor.getInt(10);
            tag = cursor.getString(11);
            sectionId = cursor.getInt(12);
        } else if (kind == TYPE_SUMMARY) {
            // 目次・マーカー要約取得用columns
            key = cursor.getString(0);
            type = cursor.getInt(1);
            seq = cursor.getInt(2);
            sortIndex = cursor.getInt(3);
            tag = cursor.getString(4);
            sectionStart = cursor.getInt(5);
            sectionId = cursor.getInt(6);
            sectionPage = cursor.getInt(7);
            sectionLine = cursor.getInt(8);
            sectionOffset = cursor.getInt(9);
            name = cursor.getString(10);
        } else if (kind == TYPE_PAGE) {
            // ページコメント用columns
            path = cursor.getString(0);
            url = cursor.getString(1);
            start = cursor.getInt(2);
            end = cursor.getInt(3);
        }
    }

    /**
     * Owner, type, seq, tag and description are set for every type. Types 3 and 4 keep pageNo as
     * sortIndex and color as sectionStart. Type 1 keeps pageNo, flowViewIndex, line, offset,
     * chapterTitle and color. Any other type drops those extra arguments.
     */
    public ContentEntry(String contentId,
                        int type,
                        int viewId,
                        int pageNo,
                        int flowViewIndex,
                        int line,
                        int offset,
                        int color,
                        String currentPositionTag,
                        String chapterTitle,
                        String location) {
        owner = contentId;
        this.type = type;
        seq = viewId;
        tag = currentPositionTag;
        description = location;
        if (type == 4 || type == 3) {
            sortIndex = pageNo;
            sectionStart = color;
        } else if (type == 1) {
            sortIndex = pageNo;
            sectionId = flowViewIndex;
            sectionPage = line;
            sectionLine = offset;
            displayName = chapterTitle;
            sectionOffset = color;
        }
    }

    /**
     * Matches on owner, type and seq, and adds tag and each section field that differs from -1;
     * single quotes inside text are doubled. Example with each name standing for its BookmarkTable
     * constant: owner a'b, type 3, seq 2, tag null and sectionStart 5 give CONTENTS_ID='a''b' AND
     * KIND=3 AND VIEW_ID=2 AND BOOKMARK_COLOR=5. A null owner becomes the text null through
     * String.valueOf.
     */
    static String buildSelection(ContentEntry e) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(BookmarkTable.CONTENTS_ID);
        buffer.append("='");
        buffer.append(String.valueOf(e.owner).replaceAll("'", "''"));
        buffer.append("' AND ");
        buffer.append(BookmarkTable.KIND);
        buffer.append("=");
        buffer.append(e.type);

        buffer.append(" AND ");
        buffer.append(BookmarkTable.VIEW_ID);
        buffer.append("=");
        buffer.append(e.seq);

        if (e.tag != null) {
            buffer.append(" AND ");
            buffer.append(BookmarkTable.CURRENT_POSITION);
            buffer.append("='");
            buffer.append(e.tag.replaceAll("'", "''"));
            buffer.append("'");
        }

        if (e.sectionId != -1) {
            buffer.append(" AND ");
            buffer.append(BookmarkTable.FLOW_INDEX);
            buffer.append("=");
            buffer.append(e.sectionId);
        }

        if (e.sectionPage != -1) {
            buffer.append(" AND ");
            buffer.append(BookmarkTable.START_OFFSET);
            buffer.append("=");
            buffer.append(e.sectionPage);
        }

        if (e.sectionLine != -1) {
            buffer.append(" AND ");
            buffer.append(BookmarkTable.END_OFFSET);
            buffer.append("=");
            buffer.append(e.sectionLine);
        }

        if (e.sectionStart != -1) {
            buffer.append(" AND ");
            buffer.append(BookmarkTable.BOOKMARK_COLOR);
            buffer.append("=");
            buffer.append(e.sectionStart);
        }

        String cond = buffer.toString();

        return cond;
    }

    /**
     * Any value other than TYPE_SUMMARY or TYPE_PAGE, including unknown ones, yields the full
     * column set.
     */
    static String[] columnsFor(int columnSet) {
        String[] cols = COLUMNS_FULL;
        if (columnSet == TYPE_SUMMARY) {
            cols = COLUMNS_SUMMARY;
        } else if (columnSet == TYPE_PAGE) {
            cols = COLUMNS_PAGE;
        }
        return cols;
    }

    /**
     * Writes the common columns with DELETE_FLAG fixed at 0. Type 1 also writes position, flow
     * index, both offsets, color and marker, and types 3 and 4 also write position and bookmark
     * color. These are the same columns from which the full and summary readers fill those fields.
     */
    static ContentValues toContentValues(ContentEntry e) {

        ContentValues values = new ContentValues();
        values.put(BookmarkTable.CONTENTS_ID, "'" + e.owner + "'");
        values.put(BookmarkTable.KIND, e.type);
        values.put(BookmarkTable.VIEW_ID, e.seq);
        values.put(BookmarkTable.CURRENT_POSITION, "'" + e.tag + "'");
        values.put(BookmarkTable.PAGE_NUMBER, "'" + e.description + "'");
        values.put(BookmarkTable.DELETE_FLAG, 0);

        if (e.type == 1) {
            values.put(BookmarkTable.POSITION, e.sortIndex);
            values.put(BookmarkTable.FLOW_INDEX, e.sectionId);
            values.put(BookmarkTable.START_OFFSET, e.sectionPage);
            values.put(BookmarkTable.END_OFFSET, e.sectionLine);
            values.put(BookmarkTable.COLOR, e.sectionOffset);
            values.put(BookmarkTable.MARKER, "'" + e.displayName + "'");
        } else if (e.type == 4
                || e.type == 3) {
            values.put(BookmarkTable.POSITION, e.sortIndex);
            values.put(BookmarkTable.BOOKMARK_COLOR, e.sectionStart);
        }

        return values;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getKey() {
        return key;
    }

    public String getOwner() {
        return owner;
    }

    public int getSectionStart() {
        return sectionStart;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getSeq() {
        return seq;
    }

    public String getTag() {
        return tag;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getSectionPage() {
        return sectionPage;
    }

    public int getSectionLine() {
        return sectionLine;
    }

    public int getSectionOffset() {
        return sectionOffset;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * From here on the getters are alternate names for existing fields: getLocation and getComment
     * return description, getColorIndex and getIndex return sectionStart, getMarkerId returns key,
     * getChapter returns seq, getPage returns sortIndex, getText returns sectionId and getDate
     * returns displayName.
     */
    public String getLocation() {
        return description;
    }

    public int getColorIndex() {
        return sectionStart;
    }

    public String getMarkerId() {
        return key;
    }

    public int getChapter() {
        return seq;
    }

    public int getPage() {
        return sortIndex;
    }

    public int getText() {
        return sectionId;
    }

    public String getDate() {
        return displayName;
    }

    public String getComment() {
        return description;
    }

    public int getIndex() {
        return sectionStart;
    }
}
