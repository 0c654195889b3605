/*
 * Defines the mst_downloads table: its column names and SQL types, the name constants other code
 * uses for those columns, and one initial row. The table is found under the path "downloads". On a
 * new database, the base class turns COLUMNS into CREATE TABLE SQL, and then onCreate inserts the
 * initial row. On an upgrade from version 1, addFuncFlagColumn adds only the last column, using
 * ALTER TABLE. The column constants read COLUMNS by position, so each index must match its row.
 */
package jp.co.welrirel.bsfw.serversync.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * 
 * ダウンロードテーブル
 * 
 */
public final class DownloadsTable extends BaseTable {
	/** ログ出力タグ */
	private static final String LOG_TAG = "KJFDownloadsTable";

	/** function flag column index */
	private static final int FUNC_FLAG_INDEX = 35;

	/** テーブル名 */
	public static final String TABLE_NAME = "downloads";

	/** マスタテーブル名 */
	public static final String MST_TABLE_NAME = "mst_downloads";

	/** カラム修飾用のテーブル名プレフィックス */
	public static final String TABLE_PREFIX = MST_TABLE_NAME + ".";

	/** カラム定義配列（カラム名と型を要素にもつ配列が要素の2次元配列）*/
	private static final String[][] COLUMNS = {
	        { "_id", "INTEGER PRIMARY KEY AUTOINCREMENT" },
			{ "action", "INTEGER" },
			{ "contents_id", "TEXT" },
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
			{ "reason", "TEXT" },
			{ "alt", "TEXT" },
			{ "category", "INTEGER" },
			{ "ticket_url", "TEXT" },
			{ "checksum", "TEXT" },
			{ "network", "INTEGER" },
			{ "font_id", "TEXT" },
			{ "font_url", "TEXT" },
			{ "ticket_file", "TEXT" },
			{ "ticket_tmpfile", "TEXT" },
			{ "software_url", "TEXT" },
			{ "release", "TEXT" },
			{ "msg_id", "TEXT" },
			{ "msg_type", "INTEGER" },
			{ "msg_issue_time", "TEXT" },
			{ "msg_not_after", "TEXT" },
			{ "subscription_id", "TEXT" },
			{ "control", "INTEGER" },
			{ "ack_url", "TEXT" },
			{ "rec_not_after", "TEXT" },
			{ "font_file", "TEXT" },
			{ "font_tmpfile", "TEXT" },
			{ "func_flag", "INTEGER NOT NULL DEFAULT 0" }
	};

	/** カラム定義用定数群 */
	public static final String ID = COLUMNS[0][NAME_INDEX];
	/**
	 * Each constant is fixed by row position when the class loads. Inserting a row early in
	 * COLUMNS would shift ACTION and every later name, and FUNC_FLAG_INDEX (35) would then point
	 * at a different column.
	 */
	public static final String ACTION = COLUMNS[1][NAME_INDEX];
	public static final String CONTENTS_ID = COLUMNS[2][NAME_INDEX];
	public static final String CONTENT_URL = COLUMNS[3][NAME_INDEX];
	public static final String CONTENT_FILE = COLUMNS[4][NAME_INDEX];
	public static final String CONTENT_TMPFILE = COLUMNS[5][NAME_INDEX];
	public static final String THUMB_URL = COLUMNS[6][NAME_INDEX];
	public static final String THUMB_FILE = COLUMNS[7][NAME_INDEX];
	public static final String THUMB_TMPFILE = COLUMNS[8][NAME_INDEX];
	public static final String BOOKINFO_URL = COLUMNS[9][NAME_INDEX];
	public static final String STATUS = COLUMNS[10][NAME_INDEX];
	public static final String DOWNLOADFLAG = COLUMNS[11][NAME_INDEX];
	public static final String DOWNLOADDATE = COLUMNS[12][NAME_INDEX];
	public static final String REASON = COLUMNS[13][NAME_INDEX];
	public static final String ALT = COLUMNS[14][NAME_INDEX];
	public static final String CATEGORY = COLUMNS[15][NAME_INDEX];
	/** 権利URL */
	public static final String TICKET_URL = COLUMNS[16][NAME_INDEX];
	/** チェックサム*/
	public static final String CHECKSUM = COLUMNS[17][NAME_INDEX];

	public static final String NETWORK = COLUMNS[18][NAME_INDEX];
	/** フォントコンテンツＩＤ */
	public static final String FONT_ID = COLUMNS[19][NAME_INDEX];
	/** フォントURL */
	public static final String FONT_URL = COLUMNS[20][NAME_INDEX];
	/** 権利ファイル名 */
	public static final String TICKET_FILE = COLUMNS[21][NAME_INDEX];
	/** 権利一時ファイル名 */
	public static final String TICKET_TMPFILE = COLUMNS[22][NAME_INDEX];
	/** SoftwareURL */
	public static final String SOFTWARE_URL = COLUMNS[23][NAME_INDEX];
	/** バージョン情報 */
	public static final String RELEASE = COLUMNS[24][NAME_INDEX];

	/** メッセージID（メッセージ） */
	public static final String MSG_ID = COLUMNS[25][NAME_INDEX];	
	/** メッセージ種別（メッセージ） */
	public static final String MSG_TYPE = COLUMNS[26][NAME_INDEX];
	/** メッセージ発行日時（メッセージ） */
	public static final String MSG_ISSUE_TIME = COLUMNS[27][NAME_INDEX];
	/** メッセージ終了日時（メッセージ） */
	public static final String MSG_NOT_AFTER = COLUMNS[28][NAME_INDEX];
	
	/**購読ID（メッセージ） */
	public static final String SUBSCRIPTION_ID = COLUMNS[29][NAME_INDEX];
	
	/**ペンディング制御情報（リコメンライブラリリクエスト）*/
	public static final String CONTROL = COLUMNS[30][NAME_INDEX];
	
	/**ACKで返却するURL(リコメンライブラリリクエスト) */
	
	public static final String ACK_URL = COLUMNS[31][NAME_INDEX];
	/**ACKの有効期限 */
	public static final String REC_NOT_AFTER = COLUMNS[32][NAME_INDEX];
	/**フォントファイル名 */
	public static final String FONT_FILE = COLUMNS[33][NAME_INDEX];
	/**フォント一時ファイル名 */
	public static final String FONT_TMPFILE = COLUMNS[34][NAME_INDEX];
	/**機能フラグ */
	public static final String FUNC_FLAG = COLUMNS[35][NAME_INDEX];

	/**
	 * カラムを追加する
	 * 
	 * カラム定義配列の指定したindexのカラムをテーブルに追加
	 * 
	 * @param db DB
	 * @param index カラム定義配列のindex
	 */
	private void addColumnAt(final SQLiteDatabase db, final int index) {
		// Passing this class's own COLUMNS makes the ALTER TABLE use the same name and type text
		// as CREATE TABLE; an index past the array end is only logged by addColumn.
		super.addColumn(db, index, COLUMNS);
	}

	/**
	 * テーブル初期データ挿入
	 * 
	 * 初期データを挿入
	 * 
	 * @param db DB
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		ContentValues values;

		values = new ContentValues();
		// The row gets _id 0 and status 8. Columns not put here take their SQL defaults: func_flag
		// gets 0 and the others get NULL.
		values.put(ID, 0);
		values.put(STATUS, 8);
		// insert returns -1 on failure, for example when a row with _id 0 already exists. The
		// failure is only logged, so database creation continues. The "null" column hack applies
		// only to an empty ContentValues, which is never passed here.
		if (db.insert(MST_TABLE_NAME, "null", values) == -1) {
			ErrorReportLogger.logError(LOG_TAG, "Can't create initial entry0");
		}
	}

	@Override
	public String[][] getColumns() {
		// The shared static array itself is returned, so a caller that changes its contents
		// changes the definitions for every later call.
		return COLUMNS;
	}

	@Override
	public String getUriPath() {
		// The URI path "downloads" differs from the SQL table name "mst_downloads"; DatabaseHelper
		// looks the table up by this path value.
		return TABLE_NAME;
	}

	/**
	 * バージョン1→2用カラム追加
	 * 
	 * 機能フラグ用のカラムを追加
	 * 
	 * @param db DB
	 */
	public void addFuncFlagColumn(final SQLiteDatabase db) {
		// This adds func_flag as INTEGER NOT NULL DEFAULT 0. SQLite accepts an added NOT NULL
		// column only when it has a non-null default, and existing rows then read 0.
		addColumnAt(db, FUNC_FLAG_INDEX);
	}

	@Override
	public String getTableName() {
		// Every statement BaseTable builds for this table (create, drop, index and ALTER) uses
		// this name.
		return MST_TABLE_NAME;
	}
}
