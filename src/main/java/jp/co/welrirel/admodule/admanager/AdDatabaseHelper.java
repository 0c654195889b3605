/*
 * Keeps records in one SQLite table inside ADD.db and wraps insert, update, delete and query on it
 * with transactions and logging that swallow SQLite errors. Each public entry method takes an open
 * database from the caller and brackets its statement with beginTransaction and endTransaction. It
 * marks the transaction successful only when the statement reports a positive row count or row id.
 * Inserts first run the CREATE TABLE IF NOT EXISTS statement, then need more than 1 MiB free on
 * the data directory and fewer than 200 stored rows. Some failures delete the database file
 * outright, a failed delete reruns table creation, and a schema version change drops and recreates
 * the table.
 */
package jp.co.welrirel.admodule.admanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.StatFs;

import java.io.File;

import jp.co.welrirel.admodule.admanager.adcode.AdCommonUtil;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.AppInfo;

public class AdDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Static, so it holds the context of the most recently constructed helper, shared by every
	 * instance.
	 */
	private static Context mContext = null;

	// ヘルパー再生成用コンテキスト（未設定のためnull）
	private static Context mRecreateContext = null;

	/**
	 * Joined with the package name, _insertDBPath and _DBFile into
	 * /data/data/<package>/databases/ADD.db, the path both file-deleting methods remove.
	 */
	private static final String _databasesPath = "/data/data/";

	private static final String _insertDBPath = "/databases/";

	private static final String _blank = "";

	private static final String _DBFile = "ADD.db";

	private static final String _DBTable = "TBNAME";

	/**
	 * Bytes (1 MiB); checkStrageSize passes only when free space is strictly greater than this.
	 */
	private final static int INSERTABLE_STORAGE_SIZE = 1048576;

	/**
	 * Row ceiling for inserts: checkDBFull returns this minus the row count, so 199 rows gives 1
	 * and the insert proceeds, while 200 rows gives 0 and it is refused.
	 */
	private final static int INSERTABLE_RECORDS_MAX = 200;

	/**
	 * Upper bound on query attempts in queryEntries; the loop also stops at the first non-null
	 * cursor.
	 */
	private final static int QUERY_MAX_RETRY = 3;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops the table and loses every
	 * stored row.
	 */
	private final static int _DBVersion = 2;

	// DB状態：状態なし
	private static final int STAT_NON = 0;
	// DB状態：保存領域なし
	private static final int STAT_SN = 1;;
	// DB状態：DB容量
	private static final int STAT_CF = 2;
	// DB状態：Exception発生
	private static final int STAT_E1 = 3;;
	// DB状態：未使用
	private static final int STAT_E2 = 4;;

	/**
	 * These lengths appear only inside TEXT(n) type names; SQLite gives such columns TEXT affinity
	 * and does not enforce the length.
	 */
	private static final int VAL_12 = 12;

	private static final int VAL_2047 = 2047;

	private static final int VAL_64 = 64;

	private static final int VAL_256 = 256;

	private static final String TB_COL_NAME_ID = "_id";

	private static final String TB_COL_1 = "COL1";

	private static final String TB_COL_2 = "COL2";

	private static final String TB_COL_3 = "COL3";

	private static final String TB_COL_4 = "COL4";

	private static final String TB_COL_6 = "COL6";

	private static final String TB_COL_7 = "COL7";

	private static final String TB_COL_8 = "COL8";

	private static final String TB_COL_9 = "COL9";

	private static final String TB_COL_10 = "COL10";

	private static final String TB_COL_11 = "COL11";

	private static final String TB_COL_12 = "COL12";

	private static final String TB_COL_13 = "COL13";

	private static final String TB_COL_14 = "COL14";

	private static final String TB_COL_15 = "COL15";

	private static final String TB_COL_16 = "COL16";

	private static final String TB_COL_17 = "COL17";

	/**
	 * Public, unlike the other column names, so code outside this class can refer to these two
	 * columns.
	 */
	public static final String TB_COL_5 = "COL5";

	public static final String TB_COL_18 = "COL18";

	// CREATE文SQL
	private static final String TB_CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + _DBTable
			+ " ("
			+ TB_COL_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , "
			+ TB_COL_1 + " TEXT(" + VAL_12 + "), "
			+ TB_COL_2 + " TEXT(" + VAL_12 + "), "
			+ TB_COL_3 + " NUMERIC, "
			+ TB_COL_4 + " NUMERIC, "
			+ TB_COL_6 + " TEXT(" + VAL_12 + "), "
			+ TB_COL_7 + " TEXT(" + VAL_2047 + "), "
			+ TB_COL_8 + " NUMERIC, "
			+ TB_COL_9 + " NUMERIC, "
			+ TB_COL_10 + " INTEGER, "
			+ TB_COL_11 + " TEXT(" + VAL_2047 + "), "
			+ TB_COL_12 + " TEXT, "
			+ TB_COL_13 + " TEXT, "
			+ TB_COL_14 + " INTEGER, "
			+ TB_COL_15 + " TEXT(" + VAL_64 + "), "
			+ TB_COL_16 + " TEXT, "
			+ TB_COL_17 + " TEXT(" + VAL_64 + "), "
			+ TB_COL_5 + " INTEGER, "
			+ TB_COL_18 + " TEXT(" + VAL_256 + ") "
			+ " )";


	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public AdDatabaseHelper(Context context) {

		// SQLiteOpenHelper opens the file lazily, so onCreate or onUpgrade run only when a
		// database is first obtained from this helper.
		super(context, _DBFile, null, _DBVersion);
		mContext = context;
	}

	/**
	 * データベースファイル削除
	 */
	private void deleteDB() {
		try {
			// データベースファイル削除
			File deleteFile = new File(_databasesPath
					+ AppInfo.getGpappsPackage() + _insertDBPath
					+ _DBFile);
			// The same path string is rebuilt only for logging.
			String deletedFileName = _databasesPath
					+ AppInfo.getGpappsPackage() + _insertDBPath
					+ _DBFile;
			AdDataProvider.sysLog(deletedFileName);
			// A false result (file absent or not removable) is only logged, never raised.
			boolean isdel = deleteFile.delete();
			if (isdel) {
				AdDataProvider.sysLog("Exception => delete DB");
			} else {
				AdDataProvider.sysLog("Exception => delete DB failed");
			}
		} catch (SecurityException e) {
			AdDataProvider.printStackTrace(e);
		}
	}

	/**
	 * トランザクション終了
	 *
	 * @param database
	 */
	private void endTransaction(SQLiteDatabase database) {
		try {
			// Commits if setTransactionSuccessful was called since the matching begin, otherwise
			// rolls back; exceptions here are logged so callers' finally blocks never throw.
			database.endTransaction();
		} catch (SQLiteException e) {
			AdDataProvider.printStackTrace(e);
		} catch (IllegalStateException e) {
			AdDataProvider.printStackTrace(e);
		}
	}

	/**
	 * トランザクション開始
	 *
	 * @param database
	 */
	private void beginTransaction(SQLiteDatabase database,
			boolean isDeleteDatabase) {
		try {
			// Exceptions are not rethrown, so callers go on to run their statement whether or not
			// a transaction actually started.
			database.beginTransaction();
		} catch (SQLiteDiskIOException e) {
			// Only updateEntry passes true, and only for an update with no where clause and no
			// arguments, which touches every row.
			if (isDeleteDatabase) {
				deleteDB();
			} else {
				AdDataProvider.sysLog("SQLiteDiskIOException : ignore(beginTransaction)");
			}
		} catch (SQLiteException e) {
			AdDataProvider.printStackTrace(e);
		}
	}

	/**
	 * データベースファイル削除
	 */
	public static void deleteDatabase(String name) {
		// Takes a package name rather than using AppInfo; a null name does nothing.
		if (null != name) {
			try {
				// データベースファイル削除
				File deleteFile = new File(_databasesPath
						+ name + _insertDBPath
						+ _DBFile);
				boolean isdel = deleteFile.delete();
				if (isdel) {
					AdDataProvider.sysLog("Exception => delete DB");
				} else {
					AdDataProvider.sysLog("Exception => delete DB failed");
				}
			} catch (SecurityException e) {
				AdDataProvider.printStackTrace(e);
			}
		}
	}

	/**
	 * 状態確認
	 *
	 * @param status
	 */
	public static boolean checkState(int status) {
		boolean result = true;
		switch (status) {
		case STAT_NON:
			break;
		case STAT_SN:
			break;
		case STAT_CF:
			break;
		case STAT_E1:
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * データベース再オープンとテーブル再生成
	 *
	 * @param database
	 */
	private void retryDatabase(SQLiteDatabase database) {
		try {
			// Opens ADD.db by file name and closes it at once; a failure is logged and table
			// creation on the caller's database still runs.
			SQLiteDatabase.openOrCreateDatabase(_DBFile,
					null).close();
		} catch (SQLiteException e) {
			AdDataProvider.sysLog("retryDatabase:" + e.toString());
		}
		createTable(database);
	}

	/**
	 * ストレージの空き容量確認
	 *
	 * @return
	 */
	private static boolean checkStrageSize() {
		long totalSize = 0;
		// With no data directory, totalSize stays 0 and the check fails.
		File files = ExternalStorage.getDataDirectory();
		if (null != files) {
			StatFs stat = new StatFs(files.getPath());
			// Both factors are cast to long before multiplying so large volumes do not overflow
			// int; for example 4096-byte blocks times 300 free blocks gives 1228800, which exceeds
			// 1048576.
			totalSize = ((long) stat.getBlockSize())
					* ((long) stat.getAvailableBlocks());
		}

		if (INSERTABLE_STORAGE_SIZE < totalSize) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * テーブル生成
	 *
	 * @param database
	 */
	private void createTable(SQLiteDatabase database) {
		// AdDatabaseHelperを作りなおし
		AdDatabaseHelper dbOpenHelper = new AdDatabaseHelper(
				mRecreateContext);

		// A null database skips table creation entirely.
		if (null != database) {
			// TBの存在確認
			beginTransaction(database, false);
			try {
				// IF NOT EXISTS makes this harmless to repeat, which matters because insertEntry
				// calls it before every insert.
				database.execSQL(TB_CREATE_SQL);
				database.setTransactionSuccessful();
			} catch (SQLiteDiskIOException e) {
				AdDataProvider.sysLog("SQLiteDiskIOException : ignore(initDB)");
			} catch (IllegalStateException e) {
				AdDataProvider.sysLog("initDB:" + e.toString());
			} catch (SQLiteException e) {
				AdDataProvider.sysLog("initDB:" + e.toString());
			} finally {
				endTransaction(database);
			}
		}
	}

	/**
	 * DBの残り空き容量確認
	 *
	 * @param database
	 * @return
	 */
	private static int checkDBFull(SQLiteDatabase database) {
		// DB登録データをすべて取り出す
		String selectSql = "SELECT " + TB_COL_NAME_ID + " FROM " + _DBTable;
		// Reads every _id only to count the rows. The cursor is always closed before returning,
		// and a failed query or count yields 0.
		int retCount = 0;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selectSql, null);
			// For example 150 stored rows leaves 50; an exception before this line keeps retCount
			// at 0, which blocks the insert.
			retCount = INSERTABLE_RECORDS_MAX - cursor.getCount();
			if (0 >= retCount) {
				checkState(STAT_CF);
			}
		} catch (IllegalStateException e) {
			AdDataProvider.sysLog("checkDBFull:" + e.toString());
		} catch (SQLiteException e) {
			AdDataProvider.sysLog("checkDBFull:" + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return retCount;
	}

	/**
	 * アップデートエントリ
	 *
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @param database
	 * @return
	 */
	public final int updateEntry(ContentValues values, String whereClause,
			String[] whereArgs, SQLiteDatabase database) {
		int retVal = 0;
		boolean isTransaction = false;
		// Both null means the update applies to every row; only then does a disk I/O error while
		// beginning the transaction delete the database file.
		if ((null == whereClause) && (null == whereArgs)) {
			isTransaction = true;
		}
		if ((null != database) && (null != values)) {

			beginTransaction(database, isTransaction);

			try {
				retVal = database.update(_DBTable, values, whereClause,
						whereArgs);
				// When no row matched, the transaction is left unmarked and endTransaction rolls
				// it back.
				if (0 < retVal) {
					database.setTransactionSuccessful();
				}

			} catch (SQLiteDiskIOException e) {
				AdDataProvider.sysLog("SQLiteDiskIOException : ignore(updateAdDataEntry)");
			} catch (IllegalStateException e) {
				AdDataProvider.sysLog("updateAdDataEntry:" + e.toString());
			} catch (SQLiteException e) {
				AdDataProvider.sysLog("updateAdDataEntry:" + e.toString());
			} finally {
				endTransaction(database);
			}
		}
		return retVal;
	}

	/**
	 * デリートエントリ
	 *
	 * @param whereClause
	 * @param whereArgs
	 * @param database
	 * @return
	 */
	public final int deleteEntry(String whereClause, String[] whereArgs,
			SQLiteDatabase database) {
		int retVal = 0;
		if (null != database) {

			beginTransaction(database, false);

			try {

				// Returns the number of rows removed; zero leaves the transaction unmarked.
				retVal = database.delete(_DBTable, whereClause, whereArgs);
				if (0 < retVal) {
					database.setTransactionSuccessful();
				}
			} catch (SQLiteDiskIOException e) {
				AdDataProvider.sysLog("deleteAdDataEntry:" + e.toString());
				// Each failure path reruns table creation through retryDatabase before the finally
				// block ends the transaction.
				retryDatabase(database);
			} catch (IllegalStateException e) {
				AdDataProvider.sysLog("deleteAdDataEntry:" + e.toString());
				retryDatabase(database);
			} catch (SQLiteException e) {
				AdDataProvider.sysLog("deleteAdDataEntry:" + e.toString());
				retryDatabase(database);
			} finally {
				endTransaction(database);
			}
		}
		return retVal;
	}

	/**
	 * インサートエントリ
	 *
	 * @param values
	 * @param database
	 * @return
	 */
	public final long insertEntry(ContentValues values, SQLiteDatabase database) {

		// Stays 0 when the insert is skipped for null input, low storage or a full table, so 0
		// means nothing was attempted.
		long ret = 0;
		int maxCount = 0;

		if ((null != database) && (null != values)) {
			// テーブルがない場合は生成
			createTable(database);
			if (checkStrageSize()) {

				// テーブル容量を超えていないかチェック
				maxCount = checkDBFull(database);
				if (0 < maxCount) {

					// DBへの登録
					beginTransaction(database, false);
					try {

						// SQLiteDatabase.insert returns the new row id, or -1 on failure.
						ret = database.insert(_DBTable, null, values);
						if (0 < ret) {
							database.setTransactionSuccessful();
						}
					} catch (SQLiteDiskIOException e) {
						AdDataProvider.sysLog("SQLiteDiskIOException : ignore(registAdDataEntry)");
					} catch (IllegalStateException e) {
						AdDataProvider.sysLog("registAdDataEntry:" + e.toString());
					} catch (SQLiteException e) {
						AdDataProvider.sysLog("registAdDataEntry:" + e.toString());
					} finally {
						endTransaction(database);
						// Runs after endTransaction so the file is removed only once the
						// transaction is closed; only a -1 result triggers it.
						if (0L > ret) {
							AdDataProvider.sysLog("registAdDataEntry:deleteDB()");
							deleteDB();
						}
					}

				} else {
					checkState(STAT_CF);
				}

			} else {
				checkState(STAT_SN);
			}
		}

		return ret;
	}

	/**
	 * クエリーエントリ
	 *
	 * !!Note!!
	 * 返却したcursorは呼び出し側でcursor.close()する必要がある。<br>
	 *
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @param database
	 * @return
	 */
	public final Cursor queryEntries(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit, SQLiteDatabase database) {
		// Remains null if the database is null or all three attempts throw, so callers must check
		// for null before reading and closing it.
		Cursor cursor = null;
		if (null != database) {
			int retryCount = 0;
			// DBアクセス
			while ((retryCount < QUERY_MAX_RETRY) && (null == cursor)) {
				try {
					cursor = database.query(_DBTable, columns, selection,
							selectionArgs, groupBy, having, orderBy, limit);
				} catch (SQLiteDiskIOException e) {
					AdDataProvider.sysLog("SQLiteDiskIOException : ignore(getAdDataEntry)");
				} catch (IllegalStateException e) {
					AdDataProvider.sysLog("getAdDataEntry:" + e.toString());
				} catch (SQLiteException e) {
					AdDataProvider.sysLog("getAdDataEntry:" + e.toString());
				}
				// Counted after every attempt, successful or not, which ends the loop after at
				// most three tries.
				retryCount++;
			}
		}
		return cursor;
	}

	/**
	 * onCreate処理
	 *
	 * @param database
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

		// Runs when SQLiteOpenHelper finds no database file; the same CREATE statement as
		// createTable builds the empty table.
		beginTransaction(database, false);

		try {
			database.execSQL(TB_CREATE_SQL);
			database.setTransactionSuccessful();
			AdDataProvider.sysLog("Create table " + _DBTable + " : Ver." + _DBVersion);
		} catch (SQLiteException e) {
			AdDataProvider.sysLog("onCreate");
			AdDataProvider.printStackTrace(e);
		} finally {
			endTransaction(database);
		}
	}

	/**
	 * onUpgrade処理
	 *
	 * @param database
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

		try {
			// 「DROP TABLE」SQL文実行（既に存在するテーブルがあればdropする）
			database.execSQL("DROP TABLE IF EXISTS " + _DBTable);
			AdDataProvider.sysLog("Drop table " + _DBTable + " : Ver." + oldVersion + " -> " + newVersion);
			// onCreate実行
			onCreate(database);

			// AdCommonUtil.init runs only when upgrading from version 1, after the table has been
			// recreated.
			if (oldVersion == 1) {
				AdCommonUtil.init();
			}
		} catch (SQLiteException e) {
			AdDataProvider.sysLog("onUpgrade");
			AdDataProvider.printStackTrace(e);
		}
	}
}
