/*
 * Stores integer settings as key/value rows in one SQLite table, where the key is the primary key.
 * The constructor creates the table if it is absent. After that, rows are written with
 * insertValue, read one at a time with getValue or all at once with queryAll, and removed with
 * deleteByKey.
 */
package jp.co.welrirel.android.xmdf.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 書籍ごとの保存基準設定テーブルを操作のためのクラスです。
 * 
 */
public class BookConfigTable extends DatabaseTable {

    /** WHERE句(キーカラム) */
    // キーの検索
    private static final String KEY_WHERE_CLAUSE = WHERE + " ( " + BookConfigTable.KEY_COLUMN + " = ? " + " ) ";

    /** CREATE TABLE文 */
    // テーブルの作成
    private static final String CREATE_TABLE_SQL = CREATE_TABLE + BookConfigTable.TABLE_NAME + "(" 
        + BookConfigTable.KEY_COLUMN + INTEGER_TYPE + PRIMARY_KEY + ", " + BookConfigTable.VALUE_COLUMN + INTEGER_TYPE + ")";

    /** キーカラム */
    // キーカラム
    public static final String KEY_COLUMN = "key";

    /** 値カラム */
    // 値カラム
    public static final String VALUE_COLUMN = "value";

    /** テーブル名 */
    // テーブル名
    private static final String TABLE_NAME = "T_BookConfig";

    /** SELECT句 */
    private static final String SELECT_PREFIX = SELECT + KEY_COLUMN + ", " + VALUE_COLUMN;

    /**  * Constructor.
	 * @param db SQLiteDatabaseオブジェクト
	 */
    public BookConfigTable(final SQLiteDatabase db) {
        // The base constructor must run first, because isTableCreated and database both rely on
        // the connection and table name it stores.
        super(db, TABLE_NAME);

        // テーブルを作成する
        if (!isTableCreated()) {
            // 既に書籍ごとの保存基準設定テーブルが存在していなければ、テーブル自動生成
            database.execSQL(CREATE_TABLE_SQL);
        }
    }

    /**  * 引数のキーと一致するデータの削除を行います。<br>
	 * @param key キー(レコード取得条件)
	 * @return  削除した件数
	 */
    public long deleteByKey(final int key) {
        // The key is an int, so joining it into the where clause gives plain digits, e.g. "key =
        // 5". Returns the number of deleted rows.
        return database.delete(TABLE_NAME, KEY_COLUMN + " = " + key, null);
    }

    /**  * データベースにレコードの挿入を行います。<br>
	 * @param key  キー値
	 * @param value  値カラムの値
	 * @return 挿入したデータのID
	 */
    public long insertValue(final int key, final int value) {
        final ContentValues values = new ContentValues();
        values.put(KEY_COLUMN, key);
        values.put(VALUE_COLUMN, value);
        // Since key is the primary key, inserting a key that already exists fails, and
        // SQLiteDatabase.insert returns -1 instead of a row id.
        return database.insert(TABLE_NAME, null, values);
    }

    /**  * 引数のキーをもとにデータを取得を行います。<br>
	 * @param key キー値
	 * @return キーの種類に対応する値
	 */
    public int getValue(final int key) {
        final String keyStr = String.valueOf(key);
        final String[] keys = new String[] { keyStr };
        // The key is bound as text, e.g. 5 becomes "5", to the single ? placeholder in
        // KEY_WHERE_CLAUSE.
        final Cursor cursor = database.rawQuery(SELECT_PREFIX + FROM + TABLE_NAME + KEY_WHERE_CLAUSE, keys);

        // -1 is returned when no row matches, so callers cannot tell a missing key from a stored
        // value of -1.
        int result = -1;
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            result = cursor.getInt(cursor.getColumnIndex(VALUE_COLUMN));
        }
        cursor.close();

        return result;
    }

    /**  * 全レコードの取得を行います。<br> 
	 * @return {@link android.database.Cursor}
	 */
    public Cursor queryAll() {
        return database.rawQuery(SELECT_PREFIX + FROM + TABLE_NAME, null);
    }
}
