/*
 * Describes the SQLite table mst_downloads, whose rows hold download or delete information per
 * content. Each row carries item and contents IDs, a revision, the URL, final path and temporary
 * path of the main file and of the thumbnail, a book-info URL, status and download flags, a
 * download date and a reason. The static block reads each COLUMN_* name out of COLUMNS by
 * position. The three overrides hand the entity name, the table name and the column array to
 * TableDefinition; no selection or value hooks are overridden.
 */
package jp.co.welrirel.bsfw.cmc.provider;

/**
 * COLUMNS is public, and its row order is the order the COLUMN_* constants are read from. Row 0
 * must therefore stay "_id" for COLUMN_ID to name the autoincrement key.
 */
public final class DownloadsTable extends TableDefinition {

	/** ファイルダウンロード/削除情報テーブルのテーブル名 */
	public static final String TABLE_NAME = "mst_downloads";
	
	/** ファイルダウンロード/削除情報テーブルのテーブル名＋"." */
	public static final String TABLE_PREFIX = TABLE_NAME + ".";
	
	/** ID */
	public static final String COLUMN_ID;
	
	/** ハンドルID */
	public static final String COLUMN_HANDLE_ID;
	
	/** アクション */
	public static final String COLUMN_ACTION;
	
	/** 商品ID */
	public static final String COLUMN_ITEM_ID;
	
	/** コンテンツID */
	public static final String COLUMN_CONTENTS_ID;
	
	/** リビジョン */
	public static final String COLUMN_REVISION;
	
	/** 主コンテンツURL */
	public static final String COLUMN_CONTENT_URL;
	
	/** 主コンテンツファイル */
	public static final String COLUMN_CONTENT_FILE;
	
	/** 主コンテンツ一時ファイル */
	public static final String COLUMN_CONTENT_TMPFILE;
	
	/** サムネイルURL */
	public static final String COLUMN_THUMB_URL;
	
	/** サムネイルファイル */
	public static final String COLUMN_THUMB_FILE;
	
	/** サムネイル一時ファイル */
	public static final String COLUMN_THUMB_TMPFILE;
	
	/** 書誌データURL */
	public static final String COLUMN_BOOKINFO_URL;
	
	/** ステータス */
	public static final String COLUMN_STATUS;
	
	/** ダウンロードステータス */
	public static final String COLUMN_DOWNLOAD_FLAG;
	
	/** ダウンロード日 */
	public static final String COLUMN_DOWNLOAD_DATE;
	
	/** 削除理由 */
	public static final String COLUMN_REASON;

	/** テーブル名 */
	public static final String NAME = "downloads";
	
	/** テーブル定義 */
	public static final String[][] COLUMNS = {
		{ "_id", "INTEGER PRIMARY KEY AUTOINCREMENT" },
		{ "handle_id", "INTEGER" },
		{ "action", "INTEGER" },
		{ "item_id", "TEXT" },
		{ "contents_id", "TEXT" },
		{ "revision", "TEXT" },
		{ "content_url", "TEXT" },
		{ "content_file", "TEXT" },
		{ "content_tmpfile", "TEXT" },
		{ "thumb_url", "TEXT" },
		{ "thumb_file", "TEXT" },
		{ "thumb_tmpfile", "TEXT" },
		{ "bookinfo_url", "TEXT" },
		{ "status", "INTEGER" },
		{ "downloadflag", "INTEGER" },
		{ "downloaddate", "TEXT" },
		{ "reason", "TEXT" }};
	
	/**
	 * static初期化
	 */
	static {
		/** ID */
		COLUMN_ID = COLUMNS[0][0];
		
		/** ハンドルID */
		COLUMN_HANDLE_ID = COLUMNS[1][0];
		
		/** アクション */
		COLUMN_ACTION = COLUMNS[2][0];
		
		/** 商品ID */
		COLUMN_ITEM_ID = COLUMNS[3][0];
		
		/** コンテンツID */
		COLUMN_CONTENTS_ID = COLUMNS[4][0];
		
		/** リビジョン */
		COLUMN_REVISION = COLUMNS[5][0];
		
		/** 主コンテンツURL */
		COLUMN_CONTENT_URL = COLUMNS[6][0];
		
		/** 主コンテンツファイル */
		COLUMN_CONTENT_FILE = COLUMNS[7][0];
		
		/** 主コンテンツ一時ファイル */
		COLUMN_CONTENT_TMPFILE = COLUMNS[8][0];
		
		/** サムネイルURL */
		COLUMN_THUMB_URL = COLUMNS[9][0];
		
		/** サムネイルファイル */
		COLUMN_THUMB_FILE = COLUMNS[10][0];
		
		/** サムネイル一時ファイル */
		COLUMN_THUMB_TMPFILE = COLUMNS[11][0];
		
		/** 書誌データURL */
		COLUMN_BOOKINFO_URL = COLUMNS[12][0];
		
		/** ステータス */
		COLUMN_STATUS = COLUMNS[13][0];
		
		/** ダウンロードステータス */
		COLUMN_DOWNLOAD_FLAG = COLUMNS[14][0];
		
		/** ダウンロード日 */
		COLUMN_DOWNLOAD_DATE = COLUMNS[15][0];
		
		/** 削除理由 */
		COLUMN_REASON = COLUMNS[16][0];
	}
	
	/**
	 * Returns NAME ("downloads"), which differs from the database table name that getTableName
	 * returns ("mst_downloads"). Keep the two distinct when renaming either one.
	 */
	@Override
	public String getEntityName() {
		return NAME;
	}
		
	@Override
	public String getTableName(){
		return TABLE_NAME;
	}
	
	@Override
	public String[][] getColumns(){
		// Returns the shared static array itself, so any element a caller changes is seen by every
		// user of this class.
		return COLUMNS;
	}
}
