/*
 * Describes one content entry built from a database row, and holds the SQL column lists and
 * correlated count subqueries used to fetch such rows from mst_contents and related tables.
 * getProjection picks a column array by kind, and the cursor constructor reads the current row by
 * position, with a separate layout per kind. The cursor's columns must therefore be in the order
 * the matching branch expects. The read values stay in fields and are exposed through getters,
 * some of which resolve stored paths through ProviderHelper.resolveSdcardPath or forward to
 * another getter. Equality and hashing rest on the content id, and equality also requires the same
 * kind.
 */
package jp.co.welrirel.bsfw.cmc.content;

import android.database.Cursor;

import java.io.File;

import jp.co.welrirel.bsfw.cmc.provider.BookmarkTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTagTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.cmc.provider.SeriesTable;
import jp.co.welrirel.bsfw.cmc.provider.SubscriptTable;

/**
 * Instances come only from the constructors below, and after construction only setCount and
 * setFlag change state; the protected no-argument constructor lets subclasses and same-package
 * code set the protected contentId, displayNo and label themselves.
 */
public class ContentInfo2 {
    /**
     * Kind codes passed to getProjection and the constructors; the cursor constructor keeps
     * KIND_3, KIND_4, KIND_5, KIND_7 and KIND_12 as given and records every other value as KIND_6.
     */
    public static final int KIND_0 = 0;
    /**
     * Appended to the series id column name to build ALIAS_SERIES_ID.
     */
    private static final String ALIAS_SUFFIX = "_alias";
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    public static final int KIND_9 = 9;
    public static final int KIND_10 = 10;
    public static final int KIND_11 = 11;
    public static final int KIND_12 = 12;
    /**
     * Correlated scalar subquery counting bookmark rows of the current mst_contents row whose
     * delete flag is 0 and whose kind is 3; it only resolves inside a query that has mst_contents
     * in its FROM clause.
     */
    private static final String BOOKMARK_COUNT_TYPE3_SQL = "(select count(*) from all_bookmark_info" +
            " where all_bookmark_info." + BookmarkTable.CONTENTS_ID +
            " = mst_contents." + ContentsTable.CONTENTS_ID +
            " and " + BookmarkTable.DELETE_FLAG + "=0" +
            " and all_bookmark_info." + BookmarkTable.KIND + " in (3))";
    /**
     * Same count as BOOKMARK_COUNT_TYPE3_SQL but for bookmark kind 1; the two sit side by side in
     * PROJECTION_KIND_1 and PROJECTION_KIND_2.
     */
    private static final String BOOKMARK_COUNT_TYPE1_SQL = "(select count(*) from all_bookmark_info" +
            " where all_bookmark_info." + BookmarkTable.CONTENTS_ID +
            " = mst_contents." + ContentsTable.CONTENTS_ID +
            " and " + BookmarkTable.DELETE_FLAG + "=0" +
            " and all_bookmark_info." + BookmarkTable.KIND + " in (1))";
    /**
     * Scalar subquery over the current content's undeleted tbl_contents rows with tag id 0; SQLite
     * returns the first row of a scalar subquery, so the DESC order yields the highest show
     * number, and NULL when no row matches.
     */
    private static final String LATEST_CONTENT_FIELD_SQL = "(select " +
            "tbl_contents." + ContentsTagTable.COLUMN_SHOW_NUMBER +
            " from tbl_contents" +
            " where mst_contents." + ContentsTable.CONTENTS_ID +
            "=tbl_contents." + ContentsTagTable.COLUMN_CONTENTS_ID +
            " AND tbl_contents." + ContentsTagTable.COLUMN_TAG_ID +
            "=0" + " AND tbl_contents." + ContentsTagTable.COLUMN_DELETE_FLAG +
            "=0 order by tbl_contents." + ContentsTagTable.COLUMN_SHOW_NUMBER +
            " DESC)";
    /**
     * Selects the tag id from rows already restricted to tag id -1, so the value is -1 when the
     * content has at least one undeleted tag -1 row and NULL otherwise; the ordering cannot change
     * it. The constructor turns -1 into flag 1 and NULL into flag 0.
     */
    static final String LAST_CONTENT_ALT_SQL = "(select " +
    "tbl_contents." + ContentsTagTable.COLUMN_TAG_ID +
    " from tbl_contents" +
    " where mst_contents." + ContentsTable.CONTENTS_ID +
    "=tbl_contents." + ContentsTagTable.COLUMN_CONTENTS_ID +
    " AND tbl_contents." + ContentsTagTable.COLUMN_TAG_ID +
    "=-1" + " AND tbl_contents." + ContentsTagTable.COLUMN_DELETE_FLAG +
    "=0 order by tbl_contents." + ContentsTagTable.COLUMN_SHOW_NUMBER +
    " DESC)";
    /**
     * Counts undeleted contents of the current mst_series row whose last-sub date is NULL; it is
     * correlated on mst_series, so the outer query must include that table.
     */
    static final String SERIES_CONTENT_COUNT_SQL = "(select count(mst_contents."
            + ContentsTable.CONTENTS_ID + ") from mst_contents where "
            + "mst_contents." + ContentsTable.LASTSUB_DATE + " IS NULL AND "
            + "mst_contents." + ContentsTable.SERIES_ID + "=mst_series." + SeriesTable.COLUMN_SERIES_ID
            + " AND mst_contents." + ContentsTable.DELETE_FLAG + "=0)";
    /**
     * Narrows SERIES_CONTENT_COUNT_SQL by also leaving out contents that have an undeleted tag -1
     * tbl_contents row. Example: three undeleted contents with NULL date, one of them with such a
     * row, give 3 there and 2 here.
     */
    static final String SERIES_UNLINKED_COUNT_SQL = "(SELECT COUNT(mst_contents"
            + "." + ContentsTable.CONTENTS_ID + ") FROM mst_contents"
            + " WHERE mst_contents." + ContentsTable.LASTSUB_DATE
            + " IS NULL AND mst_contents." + ContentsTable.SERIES_ID
            + "=mst_series." + SeriesTable.COLUMN_SERIES_ID + " AND "
            + "mst_contents." + ContentsTable.DELETE_FLAG + "=0 AND "
            + "NOT EXISTS (  SELECT * FROM tbl_contents" +
            " WHERE mst_contents." + ContentsTable.CONTENTS_ID + "="
            + "tbl_contents." + ContentsTagTable.COLUMN_CONTENTS_ID + " AND "
            + "tbl_contents." + ContentsTagTable.COLUMN_TAG_ID + "=-1 AND "
            + "tbl_contents." + ContentsTagTable.COLUMN_DELETE_FLAG + "=0))";
    /**
     * Counts every undeleted content of the series, whatever its last-sub date.
     */
    static final String SERIES_ALL_COUNT_SQL = "(select count(mst_contents."
            + ContentsTable.CONTENTS_ID + ") from mst_contents where "
            + "mst_contents." + ContentsTable.SERIES_ID + "=mst_series." + SeriesTable.COLUMN_SERIES_ID
            + " AND mst_contents." + ContentsTable.DELETE_FLAG + "=0)";
    /**
     * Counts rows of the join between undeleted series contents and their undeleted tag -1
     * tbl_contents rows, so a content with two such rows adds 2 to the result.
     */
    static final String SERIES_DISTINCT_COUNT_SQL= "(select count(tbl_contents."
            + ContentsTagTable.COLUMN_CONTENTS_ID + ") from mst_contents, tbl_contents"
            + " where mst_contents." + ContentsTable.SERIES_ID + " = mst_series." + SeriesTable.COLUMN_SERIES_ID
            + " AND mst_contents." + ContentsTable.CONTENTS_ID + "=tbl_contents"
            + "." + ContentsTagTable.COLUMN_CONTENTS_ID + " AND tbl_contents." + ContentsTagTable.COLUMN_TAG_ID + "=-1 AND "
            + "mst_contents." + ContentsTable.DELETE_FLAG + "=0 AND tbl_contents." + ContentsTagTable.COLUMN_DELETE_FLAG + "=0)";

    /**
     * Table-qualified names keep each column unambiguous when mst_contents shares a query with
     * tbl_contents or all_bookmark_info, as the subqueries and PROJECTION_KIND_4 do.
     */
    private static final String CONTENT_ID_COL = "mst_contents." + ContentsTable.CONTENTS_ID;
    private static final String CONTENT_TITLE_COL = "mst_contents." + ContentsTable.TITLE;
    private static final String CONTENT_THUMBNAIL_FILEPATH_COL = "mst_contents." + ContentsTable.THUMBNAIL_FILEPATH;
    private static final String CONTENT_AUTHOR_COL = "mst_contents." + ContentsTable.AUTHOR;
    private static final String CONTENT_AUTHOR_SEX_COL = "mst_contents." + ContentsTable.AUTHOR_SEX;
    private static final String CONTENT_PURCHASE_DATE_COL = "mst_contents." + ContentsTable.PURCHASE_DATE;
    private static final String CONTENT_LASTSUB_DATE_COL = "mst_contents." + ContentsTable.LASTSUB_DATE;
    private static final String CONTENT_MIME_TYPE_COL = "mst_contents." + ContentsTable.MIME_TYPE;
    private static final String CONTENT_LIMIT_DATE_COL = "mst_contents." + ContentsTable.LIMIT_DATE;
    private static final String CONTENT_DETAILINFO_SHORT_COL = "mst_contents."	+ ContentsTable.DETAILINFO_SHORT;
    private static final String CONTENT_PARENT_ID_COL = "mst_contents."	+ ContentsTable.PARENT_ID;
    private static final String CONTENT_DETAIL_URL_COL = "mst_contents."	+ ContentsTable.DETAIL_URL;
    private static final String CONTENT_FILENAME_COL = "mst_contents."	+ ContentsTable.CONTENTS_FILENAME;
    private static final String CONTENT_FILEPATH_COL = "mst_contents." + ContentsTable.CONTENTS_FILEPATH;
    private static final String CONTENT_KEYWORD_COL = "mst_contents." + ContentsTable.KEYWORD;
    private static final String CONTENT_SYNCHRONIZED_COL = "mst_contents." + ContentsTable.SYNCHRONIZED;
    private static final String CONTENT_PROTECTED_COL = "mst_contents." + ContentsTable.PROTECTED;
    /**
     * Resolves to the same column as CONTENT_MIME_TYPE_COL, so PROJECTION_KIND_2 returns that
     * column at both position 9 and position 16.
     */
    private static final String CONTENT_TYPE_COL = "mst_contents." + ContentsTable.MIME_TYPE;
    private static final String CONTENT_PUBCOM_COL = "mst_contents." + ContentsTable.PUBCOM;
    private static final String CONTENT_VOLUME_COUNT_COL = "mst_contents." + ContentsTable.VOLUME_COUNT;
    private static final String CONTENT_SERIES_COL = "mst_contents." + ContentsTable.SERIES;
    private static final String CONTENT_RATE_COL = "mst_contents." + ContentsTable.RATE;
    private static final String CONTENT_SERIES_ID_COL = "mst_contents." + ContentsTable.SERIES_ID;

    /**
     * Result name given to the series id in PROJECTION_DEFAULT; code that looks that column up by
     * name must use this alias, not the plain column name.
     */
    static final String ALIAS_SERIES_ID = ContentsTable.SERIES_ID+ALIAS_SUFFIX;

    // 購読単位の未削除コンテンツ件数取得用SQL
    private static final String SUBSCRIPT_CONTENT_COUNT_SQL = "(select count(mst_contents"
            + "." + ContentsTable.CONTENTS_ID + ") from mst_contents where "
            + "mst_contents." + ContentsTable.PARENT_ID + "=mst_subscript"
            + "." + SubscriptTable.COLUMN_PARENT_ID + " AND mst_contents."
            + ContentsTable.DELETE_FLAG + " != 1)";    
    /**
     * Returned by getProjection for every kind without its own array, KIND_0 included. The
     * trailing numbers are the result positions the cursor constructor reads.
     */
    static String[] PROJECTION_DEFAULT = {CONTENT_ID_COL,            //0
                       CONTENT_TITLE_COL,             //1
                       CONTENT_THUMBNAIL_FILEPATH_COL,              //2
                       CONTENT_AUTHOR_COL,              //3
                       CONTENT_AUTHOR_SEX_COL,              //4
                       CONTENT_PURCHASE_DATE_COL,              //5
                       LATEST_CONTENT_FIELD_SQL,      //6
                       LAST_CONTENT_ALT_SQL,          //7
                       CONTENT_LASTSUB_DATE_COL,            //8
                       CONTENT_MIME_TYPE_COL,       //9
                       CONTENT_LIMIT_DATE_COL,        //10
                       CONTENT_DETAILINFO_SHORT_COL,            //11
                       CONTENT_PARENT_ID_COL,              //12
                       CONTENT_FILENAME_COL,             //13
                       CONTENT_SYNCHRONIZED_COL,             //14
                       CONTENT_PUBCOM_COL,              //15
                       CONTENT_SERIES_COL, //16
                       CONTENT_PROTECTED_COL,         //17
                       CONTENT_SERIES_ID_COL + " AS " + ALIAS_SERIES_ID, //18
                       CONTENT_RATE_COL}; //19
    /**
     * Positions 0 to 9 match PROJECTION_DEFAULT; the two bookmark counts at 12 and 13 are
     * subqueries, so no join with all_bookmark_info is needed.
     */
    static String[] PROJECTION_KIND_1 = {CONTENT_ID_COL,            //0
                       CONTENT_TITLE_COL,             //1
                       CONTENT_THUMBNAIL_FILEPATH_COL,              //2
                       CONTENT_AUTHOR_COL,              //3
                       CONTENT_AUTHOR_SEX_COL,              //4
                       CONTENT_PURCHASE_DATE_COL,              //5
                       LATEST_CONTENT_FIELD_SQL,      //6
                       LAST_CONTENT_ALT_SQL,          //7
                       CONTENT_LASTSUB_DATE_COL,            //8
                       CONTENT_MIME_TYPE_COL,       //9
                       CONTENT_DETAIL_URL_COL,         //10
                       CONTENT_FILENAME_COL,             //11
                       BOOKMARK_COUNT_TYPE3_SQL,      //12
                       BOOKMARK_COUNT_TYPE1_SQL,      //13
                       CONTENT_PROTECTED_COL,         //14
                       CONTENT_PUBCOM_COL,              //15
                       CONTENT_LIMIT_DATE_COL,        //16
                       CONTENT_RATE_COL};            //17
    /**
     * Position 18 is the stored content file path that the KIND_2 constructor branch resolves and
     * checks on disk to fill fileSize.
     */
    static String[] PROJECTION_KIND_2 = {CONTENT_ID_COL,            //0
                       CONTENT_TITLE_COL,             //1
                       CONTENT_THUMBNAIL_FILEPATH_COL,              //2
                       CONTENT_AUTHOR_COL,              //3
                       CONTENT_AUTHOR_SEX_COL,              //4
                       CONTENT_PURCHASE_DATE_COL,              //5
                       LATEST_CONTENT_FIELD_SQL,      //6
                       LAST_CONTENT_ALT_SQL,          //7
                       CONTENT_LASTSUB_DATE_COL,            //8
                       CONTENT_MIME_TYPE_COL,       //9
                       CONTENT_VOLUME_COUNT_COL,          //10
                       BOOKMARK_COUNT_TYPE3_SQL,      //11
                       BOOKMARK_COUNT_TYPE1_SQL,      //12
                       CONTENT_KEYWORD_COL,               //13
                       CONTENT_DETAILINFO_SHORT_COL,            //14
                       CONTENT_PROTECTED_COL,         //15
                       CONTENT_TYPE_COL,              //16
                       CONTENT_PUBCOM_COL,              //17
                       CONTENT_FILEPATH_COL,              //18
                       CONTENT_SERIES_COL, //19
                       CONTENT_LIMIT_DATE_COL};       //20
    /**
     * The ten shared leading positions followed by four kind-specific columns.
     */
    static String[] PROJECTION_KIND_3 = {CONTENT_ID_COL,            //0
                       CONTENT_TITLE_COL,             //1
                       CONTENT_THUMBNAIL_FILEPATH_COL,              //2
                       CONTENT_AUTHOR_COL,              //3
                       CONTENT_AUTHOR_SEX_COL,              //4
                       CONTENT_PURCHASE_DATE_COL,              //5
                       LATEST_CONTENT_FIELD_SQL,      //6
                       LAST_CONTENT_ALT_SQL,          //7
                       CONTENT_LASTSUB_DATE_COL,            //8
                       CONTENT_MIME_TYPE_COL,       //9
                       CONTENT_DETAIL_URL_COL,          //10
                       CONTENT_PUBCOM_COL,              //11
                       CONTENT_PROTECTED_COL,         //12
                       CONTENT_LIMIT_DATE_COL};       //13
    /**
     * Positions 11 and 12 name all_bookmark_info columns directly rather than through a subquery,
     * so a query using this array must bring all_bookmark_info into its FROM clause.
     */
    static String[] PROJECTION_KIND_4 = {CONTENT_ID_COL,            //0
                       CONTENT_TITLE_COL,             //1
                       CONTENT_THUMBNAIL_FILEPATH_COL,              //2
                       CONTENT_AUTHOR_COL,              //3
                       CONTENT_AUTHOR_SEX_COL,              //4
                       CONTENT_PURCHASE_DATE_COL,              //5
                       LATEST_CONTENT_FIELD_SQL,      //6
                       LAST_CONTENT_ALT_SQL,          //7
                       CONTENT_LASTSUB_DATE_COL,            //8
                       CONTENT_MIME_TYPE_COL,       //9
                       CONTENT_DETAIL_URL_COL,          //10
                       "all_bookmark_info."+BookmarkTable.ID,//11
                       "all_bookmark_info."+BookmarkTable.MARKER,//12
                       CONTENT_PUBCOM_COL,              //13
                       CONTENT_PROTECTED_COL,         //14
                       CONTENT_LIMIT_DATE_COL};       //15
    /**
     * Only five columns, read by the KIND_7 constructor branch; position 4 is the tag -1 marker
     * that decides flag.
     */
    static String[] PROJECTION_KIND_7 = {CONTENT_ID_COL,            //0
            CONTENT_TITLE_COL,             //1
            CONTENT_MIME_TYPE_COL,       //2
            CONTENT_PURCHASE_DATE_COL,              //3
            LAST_CONTENT_ALT_SQL,          //4
                };
    /**
     * Same as PROJECTION_DEFAULT up to position 17. Position 18 is SUBSCRIPT_CONTENT_COUNT_SQL,
     * which the KIND_11 branch reads into revision and which needs mst_subscript in the outer
     * query.
     */
    static String[] PROJECTION_KIND_11 = {CONTENT_ID_COL,            //0
                       CONTENT_TITLE_COL,             //1
                       CONTENT_THUMBNAIL_FILEPATH_COL,              //2
                       CONTENT_AUTHOR_COL,              //3
                       CONTENT_AUTHOR_SEX_COL,              //4
                       CONTENT_PURCHASE_DATE_COL,              //5
                       LATEST_CONTENT_FIELD_SQL,      //6
                       LAST_CONTENT_ALT_SQL,          //7
                       CONTENT_LASTSUB_DATE_COL,            //8
                       CONTENT_MIME_TYPE_COL,       //9
                       CONTENT_LIMIT_DATE_COL,        //10
                       CONTENT_DETAILINFO_SHORT_COL,            //11
                       CONTENT_PARENT_ID_COL,              //12
                       CONTENT_FILENAME_COL,             //13
                       CONTENT_SYNCHRONIZED_COL,             //14
                       CONTENT_PUBCOM_COL,              //15
                       CONTENT_SERIES_COL, //16
                       CONTENT_PROTECTED_COL,         //17
                       SUBSCRIPT_CONTENT_COUNT_SQL,   //18
    };
    /**
     * A literal "0" at position 7 stands where LAST_CONTENT_ALT_SQL would be, so a row read by the
     * default constructor branch always gets flag 0; position 18 is the literal -1. getProjection
     * never returns this array.
     */
    static String[] PROJECTION_PLAIN = {CONTENT_ID_COL,            //0
                     	 CONTENT_TITLE_COL,             //1
		                 CONTENT_THUMBNAIL_FILEPATH_COL,              //2
		                 CONTENT_AUTHOR_COL,              //3
		                 CONTENT_AUTHOR_SEX_COL,              //4
		                 CONTENT_PURCHASE_DATE_COL,              //5
		                 LATEST_CONTENT_FIELD_SQL,      //6
		                 "0",                           //7
		                 CONTENT_LASTSUB_DATE_COL,            //8
		                 CONTENT_MIME_TYPE_COL,       //9
		                 CONTENT_LIMIT_DATE_COL,        //10
		                 CONTENT_DETAILINFO_SHORT_COL,            //11
		                 CONTENT_PARENT_ID_COL,              //12
		                 CONTENT_FILENAME_COL,             //13
		                 CONTENT_SYNCHRONIZED_COL,             //14
		                 CONTENT_PUBCOM_COL,              //15
		                 CONTENT_SERIES_COL, //16
		                 CONTENT_PROTECTED_COL,         //17
		                 "-1"};        
    /**
     * Matches PROJECTION_PLAIN except that position 7 is the real tag -1 subquery, so flag follows
     * the content's tag rows.
     */
    static String[] PROJECTION_PLAIN_TAGGED = {CONTENT_ID_COL,            //0
           	 CONTENT_TITLE_COL,             //1
             CONTENT_THUMBNAIL_FILEPATH_COL,              //2
             CONTENT_AUTHOR_COL,              //3
             CONTENT_AUTHOR_SEX_COL,              //4
             CONTENT_PURCHASE_DATE_COL,              //5
             LATEST_CONTENT_FIELD_SQL,      //6
				LAST_CONTENT_ALT_SQL,       //7
             CONTENT_LASTSUB_DATE_COL,            //8
             CONTENT_MIME_TYPE_COL,       //9
             CONTENT_LIMIT_DATE_COL,        //10
             CONTENT_DETAILINFO_SHORT_COL,            //11
             CONTENT_PARENT_ID_COL,              //12
             CONTENT_FILENAME_COL,             //13
             CONTENT_SYNCHRONIZED_COL,             //14
             CONTENT_PUBCOM_COL,              //15
             				CONTENT_SERIES_COL, //16
             CONTENT_PROTECTED_COL,         //17
             "-1"};        
    /**
     * Bare column names without the mst_contents prefix, unlike the projections above, so they
     * only fit a query in which these names are unambiguous.
     */
    final static String [] SERIES_COLUMNS = {
    	ContentsTable.SERIES_ID,
    	ContentsTable.SERIES,
    	ContentsTable.SERIES_KANA,
    	ContentsTable.PURCHASE_DATE,
    	ContentsTable.LASTSUB_DATE,
    	ContentsTable.THUMBNAIL_FILEPATH,
    	ContentsTable.AUTHOR_SEX,
    	ContentsTable.CONTENTS_ID,
    };

    /**
     * Identity for equals and hashCode; while it is null the object equals nothing.
     */
    protected String contentId;
    private String bodyText;
    /**
     * filePath keeps the path as read from the row; getFilePath returns it resolved,
     * getRawFilePath unchanged.
     */
    private String title, filePath, subtitle, author;
    protected String displayNo, label;
    /**
     * Position 9 in the default branch, position 2 for KIND_7, and the mime type argument in the
     * five-argument constructor.
     */
    private String path;
    String extra;
    /**
     * Position 6 in the default branch; setCount may later overwrite it.
     */
    int count;
    /**
     * The constructors store only 0 or 1 in flag, but setFlag accepts any value.
     */
    private int flag, reservedCount, reservedFlag;
    int playbackPos;
    private String seriesName, groupName;
    private int priority;
    private String searchKey;
    String detail, bookName;
    private String prevTitle, nextTitle;
    /**
     * Stays -1 only if no constructor assigns it; the cursor constructor always sets a kind.
     */
    private int kind;
    private String note, memo;
    private int revision;
    /**
     * Set only by the five-argument constructor and read back resolved through getDecodedUri.
     */
    private String uri;
    private String description;
    private int status;
    private String sourceName;
    private int size;
    private int rank, sortOrder, length;
    /**
     * Set only by the KIND_2 branch; 0 when the stored path is null or no file exists there.
     */
    private long fileSize;
    /**
     * Leaves kind, priority and revision at -1 and the listed references null and counters 0.
     * Fields not listed, such as bodyText, uri, status and fileSize, keep their Java defaults.
     */
    protected ContentInfo2 () {
        this.contentId = null;
        this.label = null;
        this.title = null;
        this.filePath = null;
        this.subtitle = null;
        this.author = null;
        this.displayNo = null;
        this.path = null;
        this.extra = null;
        this.count = 0;
        this.flag = 0;
        this.reservedCount = 0;
        this.reservedFlag = 0;
        this.playbackPos = 0;
        this.seriesName = null;
        this.groupName = null;
        this.priority = -1;
        this.searchKey = null;
        this.detail = null;
        this.bookName = null;
        this.prevTitle = null;
        this.nextTitle = null;
        this.kind = -1;
        this.note = null;
        this.memo = null;
        this.revision = -1;
    }

	/**
	 * Reads the cursor's current row without moving it, so the caller must position it first.
	 * Fields are reset as in the no-argument constructor, then one branch per kind reads columns
	 * by position. A kind with no branch of its own reads only positions 0 to 9.
	 */
	ContentInfo2(int kind, Cursor cs) {
        this.contentId = null;
        this.label = null;
        this.title = null;
        this.filePath = null;
        this.subtitle = null;
        this.author = null;
        this.displayNo = null;
        this.path = null;
        this.extra = null;
        this.count = 0;
        this.flag = 0;
        this.reservedCount = 0;
        this.reservedFlag = 0;
        this.playbackPos = 0;
        this.seriesName = null;
        this.groupName = null;
        this.priority = -1;
        this.searchKey = null;
        this.detail = null;
        this.bookName = null;
        this.prevTitle = null;
        this.nextTitle = null;	
        this.kind = -1;
        this.note = null;
        this.memo = null;
        this.revision = -1;
		// This layout matches none of the projection arrays: position 2 is the book name and
		// positions 3 to 5 are read as integers.
		if(kind == KIND_5) {
			this.kind = kind;
			this.contentId = cs.getString(0);
			this.title = cs.getString(1);
			this.bookName = cs.getString(2);
			int vol = cs.getInt(3);
			// A volume of 0 leaves displayNo null; any other value, for example 3, is stored as
			// the string "3".
			if(vol == 0)
				this.displayNo = null;
			else
				this.displayNo = String.valueOf(vol);
			int lastSub = cs.getInt(4);
			int vol2 = cs.getInt(5);
			// flag is 1 when positions 4 and 5 hold the same integer, for example 7 and 7, and 0
			// otherwise.
			this.flag = (lastSub == vol2)? 1 : 0;
			
		} else if(kind == KIND_7) {
			this.kind = kind;
			this.contentId = cs.getString(0);
			this.title = cs.getString(1);
			this.path = cs.getString(2);
			this.extra = cs.getString(3);
			// NULL is read as 0, so only an explicit -1, as LAST_CONTENT_ALT_SQL yields at
			// position 4 of PROJECTION_KIND_7, sets flag to 1.
			int sid = cs.isNull(4) ? 0: cs.getInt(4);
			this.flag = (sid != -1)? 0 : 1;
			
		} else if(kind == KIND_12) {
			this.kind = kind;
			// Position 0 goes to bodyText and the id comes last at position 7. Positions 3 to 6
			// become null when NULL, while positions 0 to 2 and 7 are read without a check.
			this.bodyText = cs.getString(0);
			this.title = cs.getString(1);
			this.bookName = cs.getString(2);
			this.extra = cs.isNull(3) ? null : cs.getString(3);
			this.displayNo = cs.isNull(4) ? null : cs.getString(4);
			this.filePath = cs.isNull(5) ? null : cs.getString(5);
			this.author = cs.isNull(6) ? null : cs.getString(6);
			this.flag = 0;
			this.contentId = cs.getString(7);
		} else {
			// Each kind that reaches this branch is first recorded as KIND_6, and only the KIND_3
			// and KIND_4 branches overwrite it. Objects built with KIND_0, KIND_1, KIND_2 or
			// KIND_11 therefore report getKind() == 6, which also feeds equals.
			this.kind = KIND_6;

			this.contentId = cs.getString(0);
			this.title = cs.getString(1);
			this.filePath = cs.getString(2);
			this.subtitle = cs.getString(3);
			this.author = cs.getString(4);
			this.extra = cs.getString(5);
			// In each projection array with ten or more columns, position 6 is
			// LATEST_CONTENT_FIELD_SQL, so count receives the highest tag 0 show number.
			this.count = cs.getInt(6);
			// As in the KIND_7 branch, NULL counts as 0. flag becomes 1 only when position 7 holds
			// -1 and stays 0 for NULL or for the literal "0" of PROJECTION_PLAIN.
			int nulls = cs.isNull(7) ? 0: cs.getInt(7);
			this.flag = (nulls == -1)? 1 : 0;
			this.displayNo = cs.getString(8);
			this.path = cs.getString(9);
			// Positions from 10 on depend on the kind, and each branch reads up to its own highest
			// position, so the cursor must have at least that many columns.
			if(kind == KIND_0){
				this.groupName = cs.getString(10);
				this.seriesName = cs.getString(11);
				this.searchKey = cs.getString(12);
				this.detail = cs.getString(13);
				this.description = cs.getString(14);
				this.status = cs.getInt(15);
				this.sourceName = cs.getString(16);
				this.size = cs.getInt(17);
				// NULL at position 18 or 19 leaves bodyText null and playbackPos 0; the other
				// positions here are read without a NULL check.
				this.bodyText = cs.isNull(18)?null:cs.getString(18);
				this.playbackPos = cs.isNull(19)? 0 : cs.getInt(19);
			}else if(kind == KIND_1) {
				this.bookName = cs.getString(10);
				this.detail = cs.getString(11);
				this.rank = cs.getInt(12);
				this.sortOrder = cs.getInt(13);
				this.size = cs.getInt(14);
				this.status = cs.getInt(15);
				this.groupName = cs.getString(16);
				// NULL at position 17 gives playbackPos 0.
				this.playbackPos = cs.isNull(17) ? 0: cs.getInt(17);
			} else if(kind == KIND_2) {
				this.prevTitle = cs.getString(10);
				this.rank = cs.getInt(11);
				this.sortOrder = cs.getInt(12);
				this.nextTitle = cs.getString(13);
				this.seriesName = cs.getString(14);
				this.size = cs.getInt(15);
				this.length = cs.getInt(16);
				this.status = cs.getInt(17);
				// Position 18 is the stored file path, and the size comes from the file system, so
				// building a KIND_2 entry touches storage once per row.
				String epath = cs.getString(18);
				if(epath == null){
					// No stored path means size 0, without touching storage.
					this.fileSize = 0;  
				}else{
		            // ファイルが存在する場合のみサイズを取得する
	                File f = new File(ProviderHelper.resolveSdcardPath(epath));
	                if(f.exists()){
	                	this.fileSize = f.length();
	                }else{	
	                	this.fileSize = 0;  
	                }
				}
				this.sourceName = cs.getString(19);
				this.groupName = cs.getString(20);
			}else if(kind == KIND_3){
				// KIND_3 and KIND_4 keep their own kind, unlike the other kinds read in this
				// branch.
				this.kind = kind;
				this.bookName = cs.getString(10);
				this.status = cs.getInt(11);
				this.size = cs.getInt(12);
				this.groupName = cs.getString(13);
			}else if(kind == KIND_4) {
				this.kind = kind;	
				this.bookName = cs.getString(10);
				this.note = cs.getString(11);
				this.memo = cs.getString(12);
				this.status = cs.getInt(13);
				this.size = cs.getInt(14);
				this.groupName = cs.getString(15);
			} else if(kind == KIND_11) { 
				this.groupName = cs.getString(10);
				this.seriesName = cs.getString(11);
				this.searchKey = cs.getString(12);
				this.detail = cs.getString(13);
				this.description = cs.getString(14);
				this.status = cs.getInt(15);
				this.sourceName = cs.getString(16);
				this.size = cs.getInt(17);
				// Only this branch sets revision, taking position 18, which in PROJECTION_KIND_11
				// is the subscript content count. For every other kind revision stays -1.
				this.revision = cs.getInt(18);
			}
		}
	}

	/**
	 * Builds an entry without a cursor. The kind is stored as given, not replaced by KIND_6. The
	 * mime type argument lands in path and the file path argument in uri, so filePath stays null
	 * here.
	 */
	ContentInfo2(int kind, String _id ,String _title ,String _mime_type ,String _file_path){
        this.contentId = null;
        this.label = null;
        this.title = null;
        this.filePath = null;
        this.subtitle = null;
        this.author = null;
        this.displayNo = null;
        this.path = null;
        this.extra = null;
        this.count = 0;
        this.flag = 0;
        this.reservedCount = 0;
        this.reservedFlag = 0;
        this.playbackPos = 0;
        this.seriesName = null;
        this.groupName = null;
        this.priority = -1;
        this.searchKey = null;
        this.detail = null;
        this.bookName = null;
        this.prevTitle = null;
        this.nextTitle = null;	
        this.kind = -1;
        this.note = null;
        this.memo = null;
        this.revision = -1;
        // Replaces the -1 reset just above with the caller's kind.
        this.kind = kind;
		this.contentId = _id;
		this.title = _title;
        this.path = _mime_type;
	    uri = _file_path;
	}

	// 種別に対応する射影カラムを返す
	static String[] getProjection(int kind) {
		// Starts from PROJECTION_DEFAULT, so KIND_0, KIND_5, KIND_6, KIND_8 to KIND_10, KIND_12
		// and any unknown value get it. The array returned is the shared static one itself, so
		// callers must not write into it.
		String[] ret = PROJECTION_DEFAULT;
		if(kind == KIND_1) {
			ret = PROJECTION_KIND_1;
		} else if(kind == KIND_2) {
			ret = PROJECTION_KIND_2;
		} else if(kind == KIND_3) {
			ret = PROJECTION_KIND_3;
		} else if(kind == KIND_4) {
			ret = PROJECTION_KIND_4;
		} else if(kind == KIND_7) {
			ret = PROJECTION_KIND_7;
		} else if(kind == KIND_11) {
			ret = PROJECTION_KIND_11;
		}
		return ret;
	}
	/**
	 * Filled only by KIND_12 from position 0 and by KIND_0 from position 18.
	 */
	public String getBodyText() {
        return this.bodyText;
	}
	/**
	 * Resolves uri, which only the five-argument constructor sets.
	 */
	public String getDecodedUri() {
	    return ProviderHelper.resolveSdcardPath(this.uri);
	}
	/**
	 * Always -1, as every constructor sets priority to -1 and nothing else assigns it.
	 */
	int getPriority() {
		return this.priority;
	}
	/**
	 * Filled only for KIND_0 and KIND_11, from position 12.
	 */
	public String getSearchKey() {
        return this.searchKey;
	}
	String getBookName() {
        return this.bookName;
	}
	public String getDetail() {
        return this.detail;
	}
	public int getRevision(){
		return this.revision;
	}
	/**
	 * Filled only for KIND_0 and KIND_1; 0 for other kinds or a NULL column.
	 */
	int getPlaybackPos(){
		return this.playbackPos;
	}
	/**
	 * Null unless a subclass or same-package code assigns the protected label.
	 */
	public String getLabel(){
		return label;
	}
	public String getTitle() {
		return this.title;
	}
	/**
	 * Replaces the value read from position 6.
	 */
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * Returns the resolved path, not the stored one; getRawFilePath gives the stored value.
	 */
	public String getFilePath() {
		return ProviderHelper.resolveSdcardPath(this.filePath);
	}
	void setFlag(int flag) {
		this.flag = flag;
	}
	public String getRawFilePath(){
        return this.filePath;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public String getAuthor() {
		return author;
	}
	public String getSeriesName() {
		return this.seriesName;
	}
	public String getGroupName() {
		return this.groupName;
	}
	/**
	 * Filled only for KIND_1 and KIND_2; other kinds leave the Java default 0.
	 */
	public int getRank() {
		return this.rank;
	}
	public int getSortOrder() {
		return this.sortOrder;
	}
	public String getPrevTitle() {
		return this.prevTitle;
	}
	public String getNextTitle() {
		return this.nextTitle;
	}
	public String getExtra() {
		return this.extra;
	}
	/**
	 * Either the string form of a nonzero volume for KIND_5 or a column read as text by the other
	 * branches.
	 */
	public String getDisplayNo() {
		return displayNo;
	}
	public String getPath() {
		return path;
	}
	public String getMemo() {
		return this.memo;
	}
	public String getNote() {
		return this.note;
	}
	public String getContentId() {
		return contentId;
	}
	public int getKind() {
		return kind;
	}
	/**
	 * Same value as getKind, so it also reports 6 for the kinds the cursor constructor records as
	 * KIND_6.
	 */
	public int getContentType() {
		return getKind();
	}
	/**
	 * Returns note, which only the KIND_4 branch fills, from position 11.
	 */
	public String getVolumeId() {
		return getNote();
	}
	/**
	 * Returns groupName, which each branch fills from its own position, for example 10 for KIND_0
	 * and 16 for KIND_1.
	 */
	public String getExpiry() {
		return getGroupName();
	}
	/**
	 * Returns the same resolved full path as getFilePath, not a bare file name.
	 */
	public String getFileName() {
		return getFilePath();
	}
	/**
	 * Returns path, so for the five-argument constructor this is the mime type argument.
	 */
	public String getFolderPath() {
		return getPath();
	}
	public int getCount() {
		return count;
	}
	public int getFlag() {
		return flag;
	}
	/**
	 * Filled only for KIND_0 and KIND_11, from position 14.
	 */
	public String getDescription() {
		return description;
	 }
	public int getSize() {
		return size;
	 }

	public long getFileSize() {
		return fileSize;
	 }
	/**
	 * Filled only for KIND_2, from position 16.
	 */
	public int getLength() {
		return length;
	}
	public int getStatus() {
		return status;
	}
	public String getSourceName() {
		return sourceName;
	}
	@Override
	public boolean equals(Object object) {
        boolean b = false;

        if(contentId != null) {
           if( object != null && object instanceof ContentInfo2 ){
                ContentInfo2 o = (ContentInfo2) object;
                b = contentId.equals(o.contentId);
                b &= (kind == o.kind);
            }
        }
        return b;
    }

	@Override
	public int hashCode() {
		return (contentId == null)? 0: contentId.hashCode();
	}
	
}
