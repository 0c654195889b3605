package jp.co.welrirel.android.xmdf.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 書籍の履歴テーブルを操作するためのクラスです。
 * 
 */
public class BookHistoryTable extends DatabaseTable {

    /** CREATE TABLE文 */
    private static final String CREATE_TABLE_SQL = CREATE_TABLE + BookHistoryTable.TABLE_NAME + "(" 
        + BookHistoryTable.CONTENTS_NAME_COLUMN + TEXT_TYPE + PRIMARY_KEY + NOT_NULL + ", " 
        + BookHistoryTable.TIMESTAMP_COLUMN + INTEGER_TYPE + ")";

    /** 作品名カラム */
    // 作品名カラム
    public static final String CONTENTS_NAME_COLUMN = "contentsName";

    /** タイムスタンプカラム */
    // タイムスタンプカラム
    public static final String TIMESTAMP_COLUMN = "timestamp";

    /** テーブル名 */
    private static final String TABLE_NAME = "T_BookHistory";

    /** SELECT句 */
    private static final String SELECT_PREFIX = SELECT + CONTENTS_NAME_COLUMN;

    /**
     * Constructor.
     * 
     * @param db SQLiteDatabaseオブジェクト
     */
    public BookHistoryTable(final SQLiteDatabase db) {
        // The table is created on first use when it is missing. The check and the creation are not
        // atomic.
        super(db, TABLE_NAME);

        // テーブルを作成する
        if (!isTableCreated()) {
            // 既に書籍の履歴テーブルが存在していなければ、テーブル自動生成
            database.execSQL(CREATE_TABLE_SQL);
        }
    }

    /**
     * レコードの挿入を行います。<br>
     * 
     * @param initialValues 〈キーカラム／値〉
     * @return 挿入したデータのID
     */
    public long insertRow(final ContentValues initialValues) {
        // contentsName is the primary key and NOT NULL. A duplicate or missing name makes insert
        // return -1.
        return database.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * テーブルに作品を挿入する
     * 
     * @param contentsName 作品名
     * @return 挿入したデータのID(自動採番)　-1はエラー
     */
    public long insertContent(final String contentsName) {
        // 挿入する値を設定
        final ContentValues values = new ContentValues();
        values.put(CONTENTS_NAME_COLUMN, contentsName);
        // The timestamp is epoch milliseconds truncated to whole seconds by getTimestampSeconds.
        values.put(TIMESTAMP_COLUMN, getTimestampSeconds());
        // データベースに挿入
        return database.insert(TABLE_NAME, null, values);
    }

    /**
     * 指定された条件でのレコードの削除を行います。<br>
     * 
     * @param whereClause 〈キーカラム＝値〉
     * @param whereArgs 〈キーカラムの条件〉
     * @return 削除した件数
     */
    public long deleteWhere(final String whereClause, final String[] whereArgs) {
        // whereClause and whereArgs go straight to delete. A null whereClause removes every row.
        return database.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * レコードの取得を行います。<br>
     * 
     * @param columns 取得するカラムを指定
     * @param selection 取得条件
     * @param selectionArgs 取得条件値
     * @param sortOrder ソート順
     * @return {@link android.database.Cursor}
     */
    public Cursor queryRows(final String[] columns, final String selection,
        final String[] selectionArgs, final String sortOrder) {
        // Null columns selects all columns, and a null sortOrder leaves the order to SQLite.
        return database.query(TABLE_NAME, columns, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * 引数で指定された作品名と一致するデータの削除を行います。<br>
     * 
     * @param contentsName 作品名（レコード特定情報）
     * @return 削除した件数
     */
    public long deleteByContentsName(final String contentsName) {
        // The name is bound, not concatenated, so quotes in a title cannot change the statement.
        return database.delete(TABLE_NAME, CONTENTS_NAME_COLUMN + " = ? ",
            new String[] { contentsName });
    }

    /**
     * 全レコードの取得を行います。<br>
     * 
     * @return {@link android.database.Cursor}
     */
    public Cursor queryAll() {
        // The caller must close the cursor. Only contentsName is selected.
        return database.rawQuery(SELECT_PREFIX + FROM + TABLE_NAME, null);
    }

    /**
     * 全レコード数を取得します。<br>
     * 
     * @return レコード数
     */
    public int countRows() {
        Cursor cursor = queryAll();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * テーブルの最初の作品名を取得する
     * 
     * @return 作品名、取得できない場合はnull
     */
    public String getFirstContentsName() {
        // 履歴の取得を行う
        final Cursor cursor = queryAll();

        // 最初の作品名を取得
        String contentsName = null;
        // queryAll has no ORDER BY, so "first" is whatever row SQLite returns first, not the
        // oldest or newest. An empty table yields null.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            contentsName = cursor.getString(cursor.getColumnIndex(CONTENTS_NAME_COLUMN));
        }
        // This cursor comes from queryAll and is owned here, so it is closed before returning.
        cursor.close();

        return contentsName;
    }
}
