/*
 * Defines all_bookmark_info, whose rows are marks of several kinds (the KIND_ values) tied to a
 * content ID and a position, and adjusts what is written to it. prepareInsertValues gives each new
 * row a random ID and an updated timestamp, and prepareUpdateValues refreshes that timestamp.
 * Deletion is logical: getDefaultValues yields values setting delete_flag to 1, which
 * getDefaultSelection filters out of default queries. TableDefinition turns COLUMNS and INDEXES
 * into the CREATE statements.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;

import java.util.UUID;

/**
 * ブックマーク情報テーブル定義
 *
 */
public class BookmarkTable extends TableDefinition {
	private static final int PRESET_COLOR_1 = 0xff85a1;
	private static final int PRESET_COLOR_2 = 0xff8cff;
	private static final int PRESET_COLOR_3 = 0x89bbff;
	private static final int PRESET_COLOR_4 = 0x93e1f6;
	private static final int PRESET_COLOR_5 = 0x6ce18b;
	private static final int PRESET_COLOR_6 = 0xc3f121;
	private static final int PRESET_COLOR_7 = 0xffce4a;
	private static final int PRESET_COLOR_8 = 0xafafaf;
	private static final int PRESET_COLOR_9 = 0xffdbdb;
	private static final int PRESET_COLOR_10 = 0xb5e4ff;
	private static final int PRESET_COLOR_11 = 0xd4fcb3;
	private static final int PRESET_COLOR_12 = 0xfcffb5;
	private static final int PRESET_COLOR_13 = 0xfcfcfc;
	private static final int PRESET_COLOR_14 = 0xd6d6d6;	
	
	/** ブックマーク種別 ブックマーク. */
	public static final int KIND_BOOKMARK = 0;
	/** ブックマーク種別 ハイライト(ペン). */
	public static final int KIND_HIGHLIGHT = 1;
	/** ブックマーク種別 ノート. */
	public static final int KIND_NOTE = 3;
	/** ブックマーク種別 スタンプ. */
	public static final int KIND_STAMP = 4;
	/** ブックマーク種別 メモ. */
	public static final int KIND_MEMO = 1;
    /** ブックマーク情報エンティティ名. */
	public static final String NAME = "bookmarkinfo";
	/** ブックマーク情報テーブル名. */
	public static final String  	TABLE_NAME = "all_bookmark_info";
	/** 限定名項目（テーブル名prefix）. */
	public static final String    QUALIFIED_PREFIX = TABLE_NAME + ".";
	/** ブックマーク情報テーブル定義. */
	public static final String[][] 	COLUMNS = {
		{ "_id",	    				   "TEXT PRIMARY KEY" },
		{ "contents_id",   	               "TEXT" },
		{ "kind",     	               	   "INTEGER" },
		{ "view_id",     			       "INTEGER" },
		{ "flow_index",     			   "INTEGER" },
		{ "start_offset",     	           "INTEGER" },
		{ "end_offset",     	           "INTEGER" },
		{ "position",     			  	   "INTEGER" },
		{ "page_number",     		       "TEXT" },
		{ "marker",     			 	   "TEXT" },
		{ "color",     			 		   "INTEGER" },
		{ "text_comment_string",           "TEXT" },
		{ "text_comment_date_added",       "TEXT" },
		{ "text_comment_font_size",        "INTEGER" },
		{ "text_comment_font_color",       "INTEGER" },
		{ "currentposition",     		   "TEXT" },
		{ "bookmark_color",     		   "INTEGER" },
		{ "marker_date",     		  	   "TEXT" },
		{ "updated",     		           "TEXT" },		
		{ "delete_flag",      			   "INTEGER DEFAULT 0" }
		};

	/** ブックマークID. */
	public static final String 	ID = COLUMNS[0][0];
	/** コンテンツID. */
	public static final String 	CONTENTS_ID = COLUMNS[1][0];
	/** ブックマーク種別. */
	public static final String 	KIND = COLUMNS[2][0];
	/** ブックマーク対象のViewID. */
	public static final String 	VIEW_ID = COLUMNS[3][0];
	/** ブックマーク対象位置情報(flow_index). */
	public static final String 	FLOW_INDEX = COLUMNS[4][0];
	/** ブックマーク対象開始位置 */
	public static final String 	START_OFFSET = COLUMNS[5][0];
	/** ブックマーク対象終了位置 */
	public static final String	END_OFFSET = COLUMNS[6][0];
	/** ブックマーク対象位置情報. */
	public static final String 	POSITION = COLUMNS[7][0];
	/** ブックマーク対象ページ番号. */
	public static final String 	PAGE_NUMBER = COLUMNS[8][0];
	/** 付箋種別. */
	public static final String 	MARKER = COLUMNS[9][0];
	/** マーカカラーフラグ. */
	public static final String 	COLOR = COLUMNS[10][0];
	/** つぶやき文字列. */
	public static final String 	TEXT_COMMENT_STRING = COLUMNS[11][0];
	/** つぶやき追加日時. */
	public static final String 	TEXT_COMMENT_DATE_ADDED = COLUMNS[12][0];
	/** つぶやきフォントサイズ. */
	public static final String 	TEXT_COMMENT_FONT_SIZE = COLUMNS[13][0];
	/** つぶやきフォントカラー. */
	public static final String 	TEXT_COMMENT_FONT_COLOR = COLUMNS[14][0];
	/** 読書位置情報. */
	public static final String 	CURRENT_POSITION = COLUMNS[15][0];
	/** 付箋カラー. */
	public static final String 	BOOKMARK_COLOR = COLUMNS[16][0];
	/** 付箋配置日時. */
	public static final String 	MARKER_DATE = COLUMNS[17][0];
	/** 更新日. */
	public static final String  UPDATED = COLUMNS[18][0];
	/** 論理削除フラグ. */
	public static final String 	DELETE_FLAG = COLUMNS[19][0];

	/**
	 * One secondary index on contents_id, which lets SQLite find all marks of one content without
	 * a full scan. getCreateIndexSql turns it into CREATE INDEX IF NOT EXISTS abi_idx_contentsid
	 * ON all_bookmark_info (contents_id ASC);.
	 */
	private static final String[][] INDEXES = {
	    {"abi_idx_contentsid",          // セカンダリインデックス
		    CONTENTS_ID + " ASC"}
	};

	/* (非 Javadoc)
	 * @see TableDefinition#prepareUpdateValues(android.content.ContentValues)
	 */
	@Override
	public ContentValues prepareUpdateValues(ContentValues values) {
		// A null argument is passed back as null, with nothing stamped.
		if (values != null) {
			// put overwrites any updated value the caller supplied, so the column holds the time
			// of the latest write made through these hooks.
			values.put(UPDATED, ProviderHelper.currentTimestamp());
		}
		return values;
	}
    /* (非 Javadoc)
    * @see TableDefinition#getEntityName()
    */
    @Override
    public String getEntityName() {
        return NAME;
    }

	/* (非 Javadoc)
	 * @see TableDefinition#prepareInsertValues(android.content.ContentValues)
	 */
	@Override
	public ContentValues prepareInsertValues(ContentValues values) {
		if (values != null) {
		    // randomUUID yields a new random version 4 UUID per call, so each insert gets a
		    // practically unique ID without reading existing rows.
		    UUID id =  UUID.randomUUID();
		    StringBuilder sb = new StringBuilder();
		    // The stored ID is the 36-character UUID text enclosed in literal double-quote
		    // characters, 38 characters in all, so a lookup by _id has to match those quotes too.
		    sb.append("\"").append(id.toString()).append("\"");

			// put replaces any _id already in values, so an ID supplied by the caller does not
			// survive an insert through this hook.
			values.put(ID, sb.toString());
			// New rows start with updated set, the same as rows passed through
			// prepareUpdateValues.
			values.put(UPDATED, ProviderHelper.currentTimestamp());
		}
		// The same ContentValues instance is returned, modified in place.
		return values;
	}

    /* (非 Javadoc)
    * @see TableDefinition#getTableName()
    */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /* (非 Javadoc)
    * @see TableDefinition#getColumns()
    */
    @Override
    public String[][] getColumns() {
        return COLUMNS;
    }

    /* (非 Javadoc)
     * @see TableDefinition#getIndexes()
     */
    @Override
    public String[][] getIndexes() {
        return INDEXES;
    }

    /* (非 Javadoc)
     * @see TableDefinition#getDefaultSelection()
     */
    @Override
    public String getDefaultSelection() {
        // Yields all_bookmark_info.delete_flag != 1. The table prefix keeps the column unambiguous
        // if a query joins another table that also has delete_flag, such as mst_contents.
        StringBuffer selection = new StringBuffer()
            .append(QUALIFIED_PREFIX)
            .append(DELETE_FLAG)
            .append(" != ")
            .append(1);
        // Rows with delete_flag 0 pass and rows with 1 are hidden. A row whose delete_flag is NULL
        // is hidden too, because NULL != 1 is not true in SQL. The column's DEFAULT 0 keeps rows
        // visible when an insert omits the flag.
        return selection.toString();
    }
    /* (非 Javadoc)
     * @see TableDefinition#getDefaultValues()
     */
    @Override
    public ContentValues getDefaultValues() {
        // A new ContentValues is built on each call, so a caller can add columns without affecting
        // later calls.
        ContentValues values = new ContentValues();
        values.put(UPDATED, ProviderHelper.currentTimestamp());
        // delete_flag 1 is exactly what getDefaultSelection excludes, so updating rows with these
        // values hides them from default queries while keeping them in the table.
        values.put(DELETE_FLAG, Integer.valueOf(1));
        return values;
    }
}
