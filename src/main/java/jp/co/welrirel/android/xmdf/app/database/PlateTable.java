/*
 * Reads rows of the tbl_plate table with raw SQL over the database held by the DatabaseTable base
 * class, and counts them. The constructor throws unless the base class reports the table as
 * created, so no instance exists for a database without it. Page queries bind the page number and
 * the orientation as string arguments and match rows whose orientation equals the given value or
 * is 0, so orientation-0 rows appear for either direction. The count methods run a query, read the
 * cursor's row count and close the cursor; the other query methods return the open cursor, which
 * the caller must close.
 */
package jp.co.welrirel.android.xmdf.app.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 図版ファイル格納テーブル(tbl_plate)のデータ処理を行うクラスです。
 */
public class PlateTable extends DatabaseTable {

    /** テーブル名 */
    private static final String TABLE_NAME = "tbl_plate";

    /** カラム_ID[PK] */
    public static final String COLUMN_ID = "ID";
    /** カラム_図版ページ番号 */
    public static final String COLUMN_PLATE_PAGE_NO = "plate_page_no";
    /** カラム_表示方向 */
    public static final String COLUMN_ORIENTATION = "orientation";
    /** カラム_図版ファイルパス */
    public static final String COLUMN_PLATE_ROOT = "plate_root";
    /** カラム_図版項目番号 */
    public static final String ITEM_NUM_COLUMN = "item_num";
    /** カラム_図版項目表示フラグ */
    public static final String ITEM_EFFECT_FLAG_COLUMN = "item_effect_flag";
    /** カラム_単見開き表示フラグ */
    public static final String SPREAD_FLAG_COLUMN = "spread_flag";
    /** カラム_背景色 */
    public static final String BACK_COLOR_COLUMN = "back_color";

    /** SQL文：全項目を選択する際の共通部分 */
    private static final String SELECT_ALL_COLUMNS = ""
        + " SELECT ID, plate_page_no, orientation, plate_root"
        + ", item_num, item_effect_flag, spread_flag, back_color";

    /** SQL文：ページ番号と表示方向をWHEREの条件にする際の共通部分 */
    private static final String WHERE_PAGE_CLAUSE = ""
        + " WHERE  ( plate_page_no = ? "
        + " AND  ( orientation = 0 "
        + " OR orientation = ? "
        + " )  ) ";

    /** SQL文：ページ毎のデータの取得 */
    private static final String
        SELECT_BY_PAGE_QUERY = SELECT_ALL_COLUMNS
            + " FROM " + TABLE_NAME + WHERE_PAGE_CLAUSE;

    /** SQL文：ページ番号を重複なしで取得する際の共通部分 */
    private static final String
        SELECT_DISTINCT_PAGE_QUERY =" SELECT  DISTINCT " + COLUMN_PLATE_PAGE_NO;

    /**
     * コンストラクタ
     * {@link DatabaseTable#DatabaseTable(SQLiteDatabase, String)}
     * @param db データベース
     * @throws SQLException テーブルが構築されていない時に送出
     */
    public PlateTable(SQLiteDatabase db) {
        // The base constructor receives the table name first; isTableCreated is checked only after
        // that call.
        super(db, TABLE_NAME);
        // テーブルが構築されてない状態で、コンストラクタで設定が完了しては
        // ならないので、設定が完了していない状態でコンストラクタが
        // 抜けようとしている場合は例外を送出する
        if(!isTableCreated()){
            // android.database.SQLException is unchecked, so callers are not forced to catch it; a
            // failed check means the constructor never returns an instance.
            throw new SQLException();
        }
    }

    /**
     * DB から図版の特定ページのデータを取得するメソッドです。
     * 
     * @param number
     *            図版のページ番号
     * @param vieType
     *            縦表示か横表示かを表す
     * @return DB から取得したデータが格納された Cursor
     */
    public Cursor queryByPage(int number, int vieType){
        // Example: queryByPage(3, 1) binds "3" and "1" and returns rows with plate_page_no 3 whose
        // orientation is 0 or 1.
        return queryByPageWith(number, vieType, SELECT_BY_PAGE_QUERY);
    }

    /**
     * DB から図版の特定ページのデータを取得するメソッドです。
     * 
     * @param number
     *            図版のページ番号
     * @param vieType
     *            縦表示か横表示かを表す
     * @param query
     *            実行するSQL文
     * @return DB から取得したデータが格納された Cursor
     */
    public Cursor queryByPageWith(int number, int vieType, String query){
        // The argument order must match the placeholders: page number first, orientation second,
        // so any query passed in must have exactly two placeholders in that order.
        String[] args = {String.valueOf(number), String.valueOf(vieType)};
        return database.rawQuery(query, args);
    }

    /**
     * 全図版情報を取得します。
     * 
     * @return DB より取得した全図版情報
     */
    public Cursor queryAll() {
        StringBuilder builder = new StringBuilder();
        builder.append(SELECT_ALL_COLUMNS);
        builder.append(" FROM ");
        builder.append(TABLE_NAME);
        // No placeholders are used, so the selection arguments are null; the caller owns and must
        // close the returned cursor.
        return database.rawQuery(builder.toString(), null);
    }

    /**
     * 図版のページ番号を重複なしで取得します。
     * 
     * @return DB より取得した図版のページ番号
     */
    public Cursor queryDistinctPages() {
        StringBuilder builder = new StringBuilder();
        builder.append(SELECT_DISTINCT_PAGE_QUERY);
        builder.append(" FROM ");
        builder.append(TABLE_NAME);
        // One row comes back per distinct plate_page_no, whatever its orientation, so the row
        // count is the number of pages that have at least one plate.
        return database.rawQuery(builder.toString(), null);
    }

    /**
     * 全図版情報の件数を取得します。
     * 
     * @return 全図版情報の件数
     */
    public int countAll() {
        Cursor cursor = queryAll();
        // The full column set is fetched only to be counted, and the cursor is closed before
        // returning.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 図版のページ数を取得します。
     * 
     * @return 図版のページ数
     */
    public int countDistinctPages() {
        // Example: rows for pages 1, 1 and 2 give countAll 3 and countDistinctPages 2.
        Cursor cursor = queryDistinctPages();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
