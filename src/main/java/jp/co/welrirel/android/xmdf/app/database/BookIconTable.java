/*
 * Keeps one row per content id, holding a kind, a name, an icon image as bytes and a checked flag;
 * the constructor creates the table when it is missing. Reads use prepared SELECT strings with one
 * ? placeholder bound to a string argument, several of them through queryWithArgs. countByKind
 * reads the aliased COUNT column and closes its own cursor, while the other query methods return
 * an open Cursor that the caller must close. Updates and deletes pick rows by id, by kind or by a
 * where clause the caller supplies.
 */
package jp.co.welrirel.android.xmdf.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 書籍のアイコンテーブルを操作するためのクラスです。
 * 
 */
public class BookIconTable extends DatabaseTable {

    /** 種類カラム */
    public static final String KIND_COLUMN = "kind";

    /** コンテンツIDカラム */
    public static final String ID_COLUMN = "_id";

    /** 書籍名カラム */
    public static final String NAME_COLUMN = "name";

    /** アイコンカラム */
    public static final String ICON_COLUMN = "icon";

    /** 選択カラム */
    public static final String CHECKED_COLUMN = "checked";

    /** テーブル名 */
    private static final String TABLE_NAME = "T_BookIcon";

    /** aliasを付けたカウント */
    private static final String COUNT_ALIAS2 = "count";

    /** SELECT \ ALL 句 */
    private static final String SELECT_ALL_COLUMNS_PREFIX = SELECT + KIND_COLUMN + "," + ID_COLUMN
        + "," + NAME_COLUMN + "," + ICON_COLUMN + "," + CHECKED_COLUMN;

    /** WHERE句(ID比較) */
    private static final String ID_WHERE_CLAUSE = ID_COLUMN + " = ? ";

    /** CREATE TABLE文 */
    private static final String CREATE_TABLE_SQL = CREATE_TABLE + TABLE_NAME + "(" + KIND_COLUMN
        + INTEGER_TYPE + "," + ID_COLUMN + TEXT_TYPE + PRIMARY_KEY + NOT_NULL + "," + NAME_COLUMN
        + TEXT_TYPE + NOT_NULL + "," + ICON_COLUMN + BLOB_TYPE + NOT_NULL + "," + CHECKED_COLUMN
        + INTEGER_TYPE + ")";

    /** SELECT文(アイコンの取得) */
    private static final String SELECT_ICON_BY_ID =
        SELECT + ICON_COLUMN + FROM + TABLE_NAME + WHERE + ID_WHERE_CLAUSE;

    /** SELECT文(タイトルの取得) */
    private static final String SELECT_NAME_BY_ID =
        SELECT + NAME_COLUMN + FROM + TABLE_NAME + WHERE + ID_WHERE_CLAUSE;

    /** SELECT文(IDの取得) */
    private static final String SELECT_BY_ID = SELECT_ALL_COLUMNS_PREFIX + FROM + TABLE_NAME
        + WHERE + ID_WHERE_CLAUSE;

    /** SELECT文(種類の取得) */
    private static final String SELECT_BY_KIND =
        SELECT_ALL_COLUMNS_PREFIX + FROM + TABLE_NAME + WHERE + KIND_COLUMN + " = ? ";

    /** SELECT文(選択状態の取得) */
    private static final String SELECT_BY_CHECKED =
        SELECT_ALL_COLUMNS_PREFIX + FROM + TABLE_NAME + WHERE + CHECKED_COLUMN + " = ? ";

    /** SELECT文(指定された種類のレコード数を取得) */
    private static final String COUNT_BY_KIND =
        SELECT + COUNT + "(" + ID_COLUMN + ")" + AS + COUNT_ALIAS2 + FROM + TABLE_NAME + WHERE
            + KIND_COLUMN + " = ? ";

    /** 書籍アイコン種類・アイコンの選択状態 ：0 */
    public static final int VALUE_0 = 0;

    /** 書籍アイコン種類・アイコンの選択状態 ：1 */
    public static final int VALUE_1 = 1;

    public static final int STATE_0 = 0;

    public static final int STATE_1 = 1;

    /**
     * Constructor.
     * 
     * @param db SQLiteDatabaseオブジェクト
     */
    public BookIconTable(final SQLiteDatabase db) {
        // Once construction returns without an exception, later methods can rely on a table of
        // this name existing.
        super(db, TABLE_NAME);

        // テーブルを作成する
        if (!isTableCreated()) {
            // 既に書籍アイコンテーブルが存在していなければ、テーブル自動生成
            database.execSQL(CREATE_TABLE_SQL);
        }
    }

    /**
     * パラメータを指定してのレコードのクエリ<br>
     * 
     * @param param パラメータ
     * @param rawQuery クエリ
     * @return {@link android.database.Cursor}
     */
    private Cursor queryWithArgs(final String param, final String rawQuery) {
        // Wraps the single value in the bind array, so each statement passed here must contain
        // exactly one ? placeholder; queryById, queryIconById and queryNameById share this path.
        final String[] params = new String[] { param };
        return database.rawQuery(rawQuery, params);
    }

    // 条件に一致するレコードを更新する
    public int updateRows(final ContentValues values, final String whereClause,
        final String[] whereArgs) {
        // whereClause and whereArgs go straight to SQLiteDatabase.update, so a null whereClause
        // updates every row. Returns the number of rows changed.
        return database.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * IDで指定されたレコードを更新します。<br>
     * 
     * @param id コンテントID
     * @param args 更新カラムと、その値
     * @return 更新した件数
     */
    public int updateById(final String id, final ContentValues args) {
        final String[] ids = new String[] { id };
        // Returns 0 when no icon has this id, and at most 1 otherwise, since the id column is the
        // primary key.
        return database.update(TABLE_NAME, args, ID_COLUMN + " = ?", ids);
    }

    /**
     * 引数の種類と一致する全てのデータの削除を行います。<br>
     * 
     * @param kind 種類
     * @return 削除した件数
     */
    public long deleteByKind(final int kind) {
        // The int kind is bound as text, e.g. 1 becomes "1"; SQLite applies the INTEGER column's
        // affinity when comparing, so the text still matches the stored number.
        final String[] kinds = new String[] { String.valueOf(kind) };
        return database.delete(TABLE_NAME, KIND_COLUMN + " = ? ", kinds);
    }

    /**
     * アイコンの挿入を行います。<br>
     * 
     * @param kind アイコン種類
     * @param id コンテントID
     * @param name タイトル
     * @param image アイコン画像
     * @param isSelected 選択状態
     * @return 挿入したデータのID
     */
    public long insertIcon(final int kind, final String id, final String name,
        final byte[] image, final int isSelected) {
        // 挿入する値を設定
        final ContentValues values = new ContentValues();
        // Each value fills the CREATE TABLE column of the same name. An id that already exists
        // breaks the primary key, and a null name or image breaks NOT NULL; either way insert
        // returns -1.
        values.put(KIND_COLUMN, kind);
        values.put(ID_COLUMN, id);
        values.put(NAME_COLUMN, name);
        values.put(ICON_COLUMN, image);
        values.put(CHECKED_COLUMN, isSelected);
        // データベースに挿入
        return database.insert(TABLE_NAME, null, values);
    }

    /**
     * Unlike insertIcon, the caller chooses the columns, so the table's NOT NULL and primary-key
     * rules apply to whatever the ContentValues holds.
     */
    public long insertRow(final ContentValues initialValues) {
        return database.insert(TABLE_NAME, null, initialValues);
    }

    public long deleteById(final String id) {
        // Removes at most one row, since the id is the primary key.
        return database.delete(TABLE_NAME, ID_COLUMN + " = ? ", new String[] { id });
    }

    public long deleteWhere(final String whereClause, final String[] whereArgs) {
        // A null whereClause removes every row, the same as deleteAll.
        return database.delete(TABLE_NAME, whereClause, whereArgs);
    }

    public Cursor queryRows(final String[] columns, final String selection,
        final String[] selectionArgs, final String sortOrder) {
        // No GROUP BY or HAVING is passed; null columns selects every column.
        return database.query(TABLE_NAME, columns, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * 引数の種類と一致する全てのデータ数を取得します。<br>
     * 
     * @param kind アイコン種類
     * @return 種類と一致する全てのデータ
     */
    public int countByKind(final int kind) {
        final String kindStr = String.valueOf(kind);
        final String[] kinds = new String[] { kindStr };
        // COUNT returns exactly one row even when nothing matches, so a kind with no icons gives 0
        // from the count itself.
        final Cursor cursor = database.rawQuery(COUNT_BY_KIND, kinds);
        int result = 0;
        // moveToFirst runs before the getCount check; on an empty cursor it returns false, and the
        // guard then skips getInt.
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            result = cursor.getInt(cursor.getColumnIndex(BookIconTable.COUNT_ALIAS2));
        }
        cursor.close();
        return result;
    }

    /**
     * 引数のコンテントIDと一致する全てのデータの取得を行います。<br>
     * 
     * @param param コンテントID
     * @return コンテントIDと一致する全てのデータ
     */
    public Cursor queryById(final String param) {
        // Returns all five columns for the matching id, or an empty cursor when there is no match.
        return queryWithArgs(param, SELECT_BY_ID);
    }

    /**
     * 引数の種類と一致する全てのデータの取得を行います。<br>
     * 
     * @param kind アイコン種類
     * @return 種類と一致する全てのデータ
     */
    public Cursor queryByKind(final int kind) {
        final String kindStr = String.valueOf(kind);
        final String[] kinds = new String[] { kindStr };
        // The rows have no set order, because the query has no ORDER BY.
        return database.rawQuery(SELECT_BY_KIND, kinds);
    }

    /**
     * 引数のアイコンIDと一致する全てのデータの取得を行います。<br>
     * 
     * @param param コンテントID
     * @return コンテントIDと一致する全てのデータ
     */
    public Cursor queryIconById(final String param) {
        // Only the icon column is selected, so the bytes sit at column index 0 of the cursor.
        return queryWithArgs(param, SELECT_ICON_BY_ID);
    }

    /**
     * 引数の選択状態と一致する全てのデータの取得を行います。<br>
     * 
     * @param param 選択状態
     * @return 選択状態と一致する全てのデータ
     */
    public Cursor queryByChecked(final int param) {
        final String checkedStr = String.valueOf(param);
        final String[] checks = new String[] { checkedStr };
        // The checked value, e.g. 1, is bound as "1" and compared against the INTEGER column.
        return database.rawQuery(SELECT_BY_CHECKED, checks);
    }

    /**
     * 引数のアイコンIDと一致する全てのデータの取得を行います。<br>
     * 
     * @param param コンテントID
     * @return コンテントIDと一致する全てのデータ
     */
    public Cursor queryNameById(final String param) {
        // Only the name column is selected for the given id.
        return queryWithArgs(param, SELECT_NAME_BY_ID);
    }

    /**
     * 全レコードの取得を行います。<br>
     * 
     * @return {@link android.database.Cursor}
     */
    public Cursor queryAll() {
        // Selects the five columns of every row; the caller must close the cursor.
        return database.rawQuery(SELECT_ALL_COLUMNS_PREFIX + FROM + TABLE_NAME, null);
    }

}
