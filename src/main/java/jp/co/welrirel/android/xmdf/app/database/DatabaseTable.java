/*
 * Base class for the table classes. It holds the shared SQLiteDatabase and table name, and
 * supplies SQL keyword fragments that subclasses join into statements. Each fragment has spaces on
 * both sides, so joins such as SELECT + column + FROM need no extra separators. It also offers a
 * table-existence check, a timestamp helper, transaction pass-throughs and deleteAll. Subclass
 * constructors call isTableCreated right after super, which works only because this constructor
 * stores both fields first.
 */
package jp.co.welrirel.android.xmdf.app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

/**
 * データベースの各テーブルの抽象基底クラスに属するクラスです。
 * 
 */
public abstract class DatabaseTable {

    /** 整数型フィールド */
    public static final String INTEGER_TYPE = " INTEGER ";

    /** 文字列(テキスト)型フィールド */
    public static final String TEXT_TYPE = " TEXT ";

    /** BLOB型フィールド */
    public static final String BLOB_TYPE = " BLOG ";

    /** プライマリーキー設定 */
    public static final String PRIMARY_KEY = " PRIMARY KEY ";

    /** NOT NULL設定 */
    public static final String NOT_NULL = " NOT NULL ";

    /** AUTOINCREMENT設定 */
    public static final String AUTOINCREMENT = " AUTOINCREMENT ";

    /** CREATE TABLE句 */
    public static final String CREATE_TABLE = " CREATE TABLE ";

    /** ORDER BY句 */
    public static final String ORDER_BY = " ORDER BY ";

    /** DESC句 */
    public static final String DESC = " DESC ";

    /** CONSTRAINT KEYS設定 */
    public static final String CONSTRAINT_KEYS = " CONSTRAINT KEYS ";

    /** SELECT句 */
    public static final String SELECT = " SELECT ";

    /** FROM句 */
    public static final String FROM = " FROM ";

    /** WHERE句 */
    public static final String WHERE = " WHERE ";

    /** AND句 */
    public static final String AND = " AND ";

    /** OR句 */
    public static final String OR = " OR ";

    /** LIMIT句 */
    public static final String LIMIT = " LIMIT ";

    /** OFFSET句 */
    public static final String OFFSET = " OFFSET ";

    /** COUNT句 */
    public static final String COUNT = " COUNT ";

    /** AS句 */
    public static final String AS = " AS ";

    /** RANDOM()句 */
    // ランダムで値を列挙
    public static final String RANDOM = " RANDOM() ";

    /** DISTINCT句 */
    // 値を絞込
    public static final String DISTINCT = " DISTINCT ";

    /** aliasを付けたカウント(sqlite_masterの確認用) */
    private static final String COUNT_ALIAS = "count";

    /** SQLiteのテーブル存在確認のためのクエリ */
    // テーブルの存在チェックのクエリ
    private static final String TABLE_EXISTS_QUERY =
        SELECT + " COUNT(*)" + AS + COUNT_ALIAS + FROM + " sqlite_master " + WHERE + " ( " 
        + " type = 'table' " + AND + " name = ? ) ";

    /** SQLiteDatabase */
    // データベース接続オブジェクト
    protected SQLiteDatabase database = null;

    // テーブル名
    private String tableName = null;

    /**  * Constructor.
	 * @param database データベース接続オブジェクト
	 * @param tableName テーブル名
	 */
    public DatabaseTable(final SQLiteDatabase database, final String tableName) {
        // Both fields must be set here, because isTableCreated and deleteAll read them.
        this.database = database;
        this.tableName = tableName;
    }

    /**
     * 指定したテブールが存在するか確認します。<BR>
     * @param database データベース接続オブジェクト
     * @param tableName テーブル名
     * @return true：存在する
     */
    public static final boolean tableExists(final SQLiteDatabase database, final String tableName) {
        // Counts sqlite_master entries of type table with exactly this name, bound as a parameter.
        // COUNT returns one row, so the result is true whenever that count is nonzero.
        final Cursor cursor = database.rawQuery(TABLE_EXISTS_QUERY, new String[] { tableName });
        boolean exists = false;
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            exists = cursor.getInt(cursor.getColumnIndex(COUNT_ALIAS)) != 0;
        }
        cursor.close();
        return exists;
    }

    /**  * 現在の時刻を取得します。<BR>
	 * @return 現在の時刻
	 */
    public static long getTimestampSeconds() {
        // Reads the current time and clears the millisecond field. For example, a time of
        // 12:00:00.789 yields the epoch milliseconds of 12:00:00.000, so the value is still in
        // milliseconds, in whole-second steps.
        final Calendar now = Calendar.getInstance();
        now.set(Calendar.MILLISECOND, 0);
        return now.getTimeInMillis();
    }

    /**  * トランザクションを開始します。<BR> */
    public void beginTransaction() {
        // Calls must come in the order beginTransaction, setTransactionSuccessful, endTransaction;
        // ending without marking success rolls the work back.
        database.beginTransaction();
    }

    /**  * トランザクションをコミットします。<BR> */
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**  * トランザクションバックを行います。<BR> */
    public void endTransaction() {
        database.endTransaction();
    }

    public long deleteAll() {
        // A null where clause removes every row of the table named in the constructor.
        return database.delete(tableName, null, null);
    }

    public boolean isTableCreated() {
        // Checks the name given to the constructor, using the same connection.
        return tableExists(database, tableName);
    }
}
