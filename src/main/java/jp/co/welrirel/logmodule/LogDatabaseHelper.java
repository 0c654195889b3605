/*
 * Base SQLiteOpenHelper for the log databases: subclasses supply the row-level methods, while
 * insertTable, updateTable, deleteTable, queryTable and rawQuery2 run their statements on the
 * writable database while holding the class-wide LOCK. Writes run inside a transaction and close
 * the database in finally; queries leave it open because the returned cursor still reads through
 * it. Caught errors are logged and reported as -1 or null, and a plain SQLiteException, unlike the
 * full-disk and disk-I/O ones, also deletes the database file and creates an empty one. On a
 * version upgrade every table is dropped and onCreate builds the schema again.
 */
package jp.co.welrirel.logmodule;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

/**
 * DataBaseクラスのHelper.
 */
public abstract class LogDatabaseHelper extends SQLiteOpenHelper {
	/** アプリケーションContext. */
    private  Context context;

    /** データベース名. */
    private  String databaseName;

    /** Sharedpreferences. */
    private  SharedPreferences preferences;


    /**
     * DB処理保護用のロックオブジェクト.
     */
    protected static Object LOCK = new Object();
    /**
     * テーブル操作用クエリ.
     */
    private static final String TABLE_LIST_SQL
        = "SELECT name FROM sqlite_master WHERE type='table'";
    private static final String DROP_TABLE_SQL =
        "DROP TABLE IF EXISTS %s";

    /**
     * コンストラクタ.
     * @param context	ApplicationContext
     * @param name		データベース名
     * @param version	DBバージョン
     */
    public LogDatabaseHelper(Context context, String name, int version) {
        // No cursor factory is passed; the context, name and default shared preferences are kept
        // for recreateDatabaseFile and subclasses.
        super(context, name, null, version);
        setContext(context);
        setDatabaseName(name);
        setPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * アップグレード時、全テーブルを作り直す.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,
            int oldVersion, int newVersion) {
        // Upgrades keep no data: every table is dropped and onCreate runs again.
        dropAllTables(db);
    }

    /**
     * 既存データベースの初期化.
     * @param db SQLiteDatabase
     */
    private void dropAllTables(SQLiteDatabase db) {
        //テーブルを全消し
        LogDataProvider.logEvent("re-create table");
        // 旧データを全削除
        String selectSql = TABLE_LIST_SQL;
        // Reads every table name from sqlite_master and drops each in turn; moveToFirst before the
        // loop and moveToNext after each drop step through getCount rows.
        Cursor cursor = db.rawQuery(selectSql, null);
        cursor.moveToFirst();
        String dropSql;
        for (int idx = 0; idx < cursor.getCount(); idx++) {
            dropSql = String.format(DROP_TABLE_SQL, cursor.getString(0));
            db.execSQL(dropSql);
            cursor.moveToNext();
        }
        cursor.close();
        //テーブル作成
        onCreate(db);
    }

    /**
     * データーベースを全く新しく作成。
     */
    private void recreateDatabaseFile() {
        //テーブルを全消し
        LogDataProvider.logEvent("re-create database");
        // The helper's own connection is closed first so the file can be deleted.
        close();
        // buildLogPath returns the stored Context; deleteDatabase removes the file named by
        // getDbName and reports whether it did.
        boolean flag = buildLogPath().deleteDatabase(getDbName());
        LogDataProvider.logEvent(
                "delete=" + getDbName() + ", " + flag);

        if (flag) {
            // Opening the path directly creates an empty file with no tables and user version 0,
            // so the next getWritableDatabase through this helper runs onCreate; a failure here is
            // only logged.
            try {
                SQLiteDatabase.openOrCreateDatabase(
                        buildLogPath().getDatabasePath(
                                getDbName()).getPath(), null).close();
            } catch (SQLiteException e) {
                LogDataProvider.logException(e);
            }
        }
    }

    /**
     * 空レコードを事前に確保したデータベースか否か（既定：false）.
     * @return 事前確保したデータベースの場合true
     */
    protected boolean recreateDatabase() {
        // Subclasses may override this default of false.
        return false;
    }

    /**
     * レコードを更新.
     * @param values	更新レコード
     * @param where		where句
     * @param selectionArgs	where句の引数
     * @return			変更レコード件数
     */
    public abstract int updateRows(ContentValues values,
            String where, String[] selectionArgs);

    /**
     * レコード更新.
     * @param table		対象テーブル
     * @param values	変更レコード
     * @param where		where句
     * @param selectionArgs	where句引数　？の部分置換
     * @return			変更レコード件数
     */
    public int updateTable(String table, ContentValues values, String where,
            String[] selectionArgs) {
        // The start time is used only for the timing message logged after the lock is released.
        long mills = System.currentTimeMillis();
        SQLiteDatabase db = null;
        int rowCnt = -1;

        // LOCK is static, so statements from every helper instance in the process are serialized,
        // not only those on this database.
        synchronized (LOCK) {
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                // rowCnt keeps -1 unless update returns, so any caught exception yields -1.
                rowCnt = db.update(table, values, where, selectionArgs);
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (IllegalArgumentException e) {
                    LogDataProvider.logException(e);
            } catch (SQLiteFullException e) {
                LogDataProvider.logException(e);
            } catch (SQLiteDiskIOException e) {
                LogDataProvider.logException(e);
            } catch (SQLiteException e) {
                // SQLiteFullException and SQLiteDiskIOException extend SQLiteException and are
                // caught first, so only other SQLite errors reach this branch and rebuild the
                // database file.
                LogDataProvider.logException(e);
                recreateDatabaseFile();
            } finally {
                // The database is closed after every write, successful or not; the next call opens
                // it again.
                if (db != null) {
                    db.close();
                }
            }
        }
        LogDataProvider.logEvent(
                "update():sync time="
                        + (System.currentTimeMillis() - mills) + "ms");

        return rowCnt;
    }

    /**
     * レコードを削除.
     * @param table	対象テーブル
     * @param where	where句
     * @param selectionArgs	where句引数　？の部分置換
     * @return		変更レコード件数
     */
    public int deleteTable(String table, String where, String[] selectionArgs) {
        long mills = System.currentTimeMillis();
        SQLiteDatabase db = null;
        int rowCnt = -1;

        synchronized (LOCK) {
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                // Same lock, transaction and error handling as updateTable; the result is the
                // number of deleted rows or -1.
                rowCnt = db.delete(table, where, selectionArgs);
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (IllegalArgumentException e) {
                LogDataProvider.logException(e);
            } catch (SQLiteFullException e) {
                LogDataProvider.logException(e);
            } catch (SQLiteDiskIOException e) {
                LogDataProvider.logException(e);
            } catch (SQLiteException e) {
                LogDataProvider.logException(e);
                recreateDatabaseFile();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        LogDataProvider.logEvent(
                "delete():sync time="
                        + (System.currentTimeMillis() - mills) + "ms");
        return rowCnt;
    }

    /**
     * レコードを削除.
     * @param where where句
     * @param selectionArgs	where句引数　？の部分置換
     * @return 変更レコード件数
     */
    public abstract int deleteRows(String where, String[] selectionArgs);

    /**
     * テーブル挿入.
     * @param table 対象テーブル
     * @param values 挿入レコード
     * @return 挿入レコードID
     */
    public long insertTable(String table, ContentValues values) {
        long mills = System.currentTimeMillis();
        long rowId = -1;
        SQLiteDatabase db = null;

        synchronized (LOCK) {
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                // db.insert reports its own failure as -1, and a caught exception also leaves
                // rowId at -1.
                rowId = db.insert(table, null, values);
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (IllegalArgumentException e) {
                LogDataProvider.logException(e);
            } catch (SQLiteFullException e) {
                LogDataProvider.logException(e);
            } catch (SQLiteDiskIOException e) {
                LogDataProvider.logException(e);
            } catch (SQLiteException e) {
                LogDataProvider.logException(e);
                recreateDatabaseFile();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        LogDataProvider.logEvent(
                "insert():sync time="
                        + (System.currentTimeMillis() - mills) + "ms");
        return rowId;
    }

    /**
     * レコードの挿入.
     * @param values 挿入レコード
     * @return 挿入されたレコードのID
     */
    public abstract long insertRow(ContentValues values);


    /**
     * コンテキストを取得.
     * @return context
     */
    protected final Context buildLogPath() {
        return context;
    }

    /**
     * Cursorを閉じる.
     * @param cursor Cursor
     */
    public void closeCursor(SQLiteCursor cursor) {
        // The cursor's database is closed as well, since queryTable leaves it open for the cursor.
        if (cursor != null) {
            cursor.getDatabase().close();
            cursor.close();
        }
    }

    /**
     * テーブル検索.
     * @param table 対象テーブル
     * @param columns 取得カラム
     * @param selection where句
     * @param selectionArgs where句引数
     * @param sortOrder ソートオーダー
     * @return カーソル
     */

    public SQLiteCursor queryTable(String table, String[] columns,
            String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = null;
        long mills = System.currentTimeMillis();
        SQLiteCursor rtnCursor = null;

        synchronized (LOCK) {
            try {
                // A writable handle is opened even for reads and is not closed on success, because
                // the returned cursor still reads through it.
                db = getWritableDatabase();
                /* カーソルは呼び出し元で閉じる */
                rtnCursor = (SQLiteCursor)
                    db.query(table, columns, selection,
                        selectionArgs, null, null, sortOrder);
                if (rtnCursor != null) {
                	// Positioned on the first row so callers can read a single-row result without
                	// moving.
                	rtnCursor.moveToFirst();
                }
            } catch (IllegalStateException e) {
            	// Only this branch closes the database after a failure; the others return null
            	// with the handle left as it was.
            	LogDataProvider.logException(e);
                if (db != null) {
                    db.close();
                }
            } catch (SQLiteFullException e) {
                LogDataProvider.logException(e);
            } catch (SQLiteDiskIOException e) {
                LogDataProvider.logException(e);
            } catch (SQLiteException e) {
                LogDataProvider.logException(e);
                recreateDatabaseFile();
            }
        }
        LogDataProvider.logEvent(
                "query():sync time="
                    + (System.currentTimeMillis() - mills) + "ms");

        return rtnCursor;
    }

    /**
     * クエリ.
     * @param projection 取得カラム
     * @param where　where句
     * @param selectionArgs where句値
     * @param sortOrder ソートオーダー
     * @return カーソル
     */
    public abstract SQLiteCursor queryRows(String[] projection,
            String where, String[] selectionArgs, String sortOrder);

    /**
     * コンテキストをセット.
     * @param context Context
     */
    protected final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Preferenceをセット.
     * @param preferences SharedPreferences
     */
    protected final void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * DB名をセット.
     * @param databaseName データベース名
     */
    protected final void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * DB名を取得.
     * @return データベース名
     */
    protected final String getDbName() {
        return databaseName;
    }

    /**
     * レコード数を返却する.
     * @param tableName	テーブル名
     * @return レコード数
     */
    public int countRows(String tableName) {

        // The whole table is queried just to count it; the cursor is closed after counting.
        SQLiteCursor cursor = queryTable(
                tableName, new String[] {"*"},
                null, null, null);

        // -1 means the query failed; an empty table gives 0.
        int recordCount = -1;
        if (cursor != null) {
            recordCount = cursor.getCount();
            cursor.close();
        }

        return recordCount;
    }

    /**
     * SQL文による検索.
     * @param sql SQL文
     * @param selectionArgs SQL文の引数
     * @return カーソル
     */
    public SQLiteCursor rawQuery2(String sql, String[] selectionArgs) {

        long mills = System.currentTimeMillis();
        SQLiteCursor cursor = null;

        synchronized (LOCK) {
            // A null sql returns null without opening the database, though the timing is still
            // logged.
            if (sql != null) {
                try {
                    // The cursor is left open and positioned on its first row; closing it is up to
                    // the caller.
                    cursor = (SQLiteCursor) getWritableDatabase().rawQuery(sql,
                            selectionArgs);
                    if (cursor != null) {
                        cursor.moveToFirst();
                    }
                } catch (SQLiteFullException e) {
                    LogDataProvider.logException(e);
                } catch (SQLiteDiskIOException e) {
                    LogDataProvider.logException(e);
                } catch (SQLiteException e) {
                    LogDataProvider.logException(e);
                    recreateDatabaseFile();
                }
            }
        }
        LogDataProvider.logEvent("rawQuery():sync time="
                + (System.currentTimeMillis() - mills) + "ms");

        return cursor;
    }

    /**
     * Sharedprefernceを取得する.
     * @return SharedPreferences
     */
    protected final SharedPreferences getPreferences() {
        return preferences;
    }
}
