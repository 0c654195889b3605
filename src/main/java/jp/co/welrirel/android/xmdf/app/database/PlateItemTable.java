package jp.co.welrirel.android.xmdf.app.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 図版、アイテムデータテーブルを操作のためのクラスです。
 * 
 */
public class PlateItemTable extends DatabaseTable {

    /** フローIDカラム */
    // フローIDカラム
    public static final String FLOW_ID_COLUMN = "flowid";

    /** スプレッドフラグカラム */
    // スプレッドフラグカラム
    public static final String SPREAD_FLAG_COLUMN = "spread_flag";

    /** リンクイベントカラム */
    // イベントカラム
    public static final String LINK_EVENT_COLUMN = "link_event";

    /** アイテム位置情報カラム */
    // アイテム位置情報カラム
    public static final String ITEM_RECT_COLUMN = "item_rect";

    /** クリックマップカラム */
    // クリックマップカラム
    public static final String ITEM_CLICKMAP_COLUMN = "item_clickmap";

    /** テーブル名 */
    // テーブル名
    private static final String TABLE_NAME = "tbl_item";

    /** SELECT句 */
    // 一括全カラム取得用
    private static final String SELECT_ALL_COLUMNS_PREFIX = SELECT + PlateItemTable.PLATE_ID_COLUMN + ", "
        + PlateItemTable.ITEM_NO_COLUMN + ", " + PlateItemTable.ITEM_KIND_COLUMN + ", " + PlateItemTable.ITEM_ROOT_COLUMN + ", " + FLOW_ID_COLUMN
        + ", " + LINK_EVENT_COLUMN + ", " + ITEM_RECT_COLUMN + ", " + ITEM_CLICKMAP_COLUMN + ", "
        + SPREAD_FLAG_COLUMN;

    /** SELECT句 */
    // 図版ID指定取得用
    private static final String SELECT_BY_PLATE_ID = SELECT_ALL_COLUMNS_PREFIX + FROM + TABLE_NAME
        + WHERE + PlateItemTable.PLATE_ID_COLUMN + " = ? ";

    /** 図版IDカラム */
    // 図版IDカラム
    public static final String PLATE_ID_COLUMN = "plate_ID";

    /** アイテム番号カラム */
    // アイテム番号カラム
    public static final String ITEM_NO_COLUMN = "item_no";

    /** アイテム分類カラム */
    // アイテム分類カラム
    public static final String ITEM_KIND_COLUMN = "item_kind";

    /** アイテムURIカラム */
    // アイテムURIカラム
    public static final String ITEM_ROOT_COLUMN = "item_root";

    /**
     * Constructor.
     * 
     * @param db SQLiteDatabaseオブジェクト
     */
    public PlateItemTable(final SQLiteDatabase db) {
        // This class never creates its table. It throws SQLException when the table is missing, so
        // the database must already contain tbl_item.
        super(db, TABLE_NAME);

        // テーブルの存在を確認する
        if (!isTableCreated()) {
            // テーブルが無ければ異常
            throw new SQLException();
        }
    }

    /**  * 図版IDで図版、アイテムデータの取得を行います。<br>
	 * @param PlateID 図版ID
	 * @return PlateIDが一致する図版、アイテムデータ
	 */
    public Cursor queryByPlateId(final int PlateID) {

        // データを取得する
        // The caller owns and must close this cursor.
        return queryWithArgs(PlateID, SELECT_BY_PLATE_ID);
    }

    /**
    * クエリ文のパラメータを指定して実行します。<br>
    * @param param パラメータ
    * @param rawQuery クエリ文
    * @return Cursor
    */
    public Cursor queryWithArgs(final int param, final String rawQuery) {
        // The int is converted to text for the single "?" in rawQuery. The column's type affinity
        // decides how it compares.
        final String paramStr = String.valueOf(param);
        final String[] params = new String[] { paramStr };
        // rawQuery must contain exactly one placeholder, or binding fails.
        return database.rawQuery(rawQuery, params);
    }

    /**  * 図版IDに対する図版、アイテムデータの個数を取得します。<br>
	 * @param PlateID 図版ID
	 * @return PlateIDが一致する図版、アイテムデータの個数
	 */
    public int countByPlateId(final int PlateID) {
        final Cursor cursor = queryByPlateId(PlateID);
        // getCount forces the whole result to be read. That is heavier than COUNT(*), but it gives
        // the same number, and 0 when nothing matches.
        final int cursorCount = cursor.getCount();
        // The cursor is opened and closed here, so callers get only the count.
        cursor.close();
        return cursorCount;
    }

    /**  * 全レコードの取得を行います。<br> 
	 * @return {@link android.database.Cursor}
	 */
    public Cursor queryAll() {
        // The caller must close this cursor.
        return database.rawQuery(SELECT_ALL_COLUMNS_PREFIX + FROM + TABLE_NAME, null);
    }

    /**  * 全レコードの件数を取得します。<br> 
	 * @return 件数
	 */
    public int countAll() {
        final Cursor cursor = queryAll();
        // Returns 0 for an empty table.
        final int cursorCount = cursor.getCount();
        cursor.close();
        return cursorCount;
    }
}
