/*
 * Keeps the font list table, where each row holds a font's name, file path, selectable flag and
 * real name, and fills it from the FONTS array that loadFonts builds once, when the class loads,
 * from the device model. Rows are matched by font name, which the schema declares UNIQUE, while
 * font_id is assigned by SQLite AUTOINCREMENT and never written here. insertDefaults adds fonts
 * whose name is absent, restoreDefaults rewrites or inserts every font in FONTS, and upgradeTable
 * empties the table when the target version is 9.
 */
package jp.co.welrirel.bsfw.setting.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

/**
 * フォント一覧情報に依存するテーブル操作等を行うクラス
 */
public class FontListTable extends SettingTable {
    /** フォント一覧情報のテーブル名 */
    public static final String TABLE_NAME = "font_list";
    /** フォント一覧情報に対するプリフィクス */
    public static final String TABLE_PREFIX = TABLE_NAME + '.';

    /** 設定情報名（URI用） */
    public static final String SETTING_NAME = "fontlist";

    /** フォントID */
    public static final String ID_COLUMN = "font_id";
    /** フォント名 */
    public static final String NAME_COLUMN = "font_name";
    /** フォントファイル名 */
    public static final String PATH_COLUMN = "font_path";
    /** フォント選択区分 */
    public static final String SELECTABLE_COLUMN = "user_selectable";
    /** フォント名（実名） */
    public static final String REAL_NAME_COLUMN = "font_real_name";

    /** フォント一覧情報テーブルのカラム名と型 */
    public static final String COLUMNS[][] = {
            {ID_COLUMN, "INTEGER PRIMARY KEY AUTOINCREMENT"}, // フォントID
            {NAME_COLUMN, "TEXT UNIQUE"},                     // フォント名
            {PATH_COLUMN, "TEXT"},                            // フォントファイル名
            {SELECTABLE_COLUMN, "INTEGER"},                   // フォント選択区分
            {REAL_NAME_COLUMN, "TEXT"}                        // フォント名（実名）
    };

    /** フォントファイルの配置パス */
    private static final String SYSTEM_FONT_DIR = "/system/fonts/";

    /** フォントID */
    public static final int FONT_TYPE_0 = 0;

    /** フォントID */
    public static final int FONT_TYPE_1 = 1;

    /** MODEL毎のフォント情報 */
    private static final FontInfo[] FONTS = loadFonts();

    /**
     * MODEL毎のフォント情報を返す
     * 
     * @return フォント情報
     */
    private static final FontInfo[] loadFonts() {
        // Build.MODEL is compared exactly. FONTS is a static final field set from this result
        // once, so every later insert and restore uses the same array.
        String model = Build.MODEL;

        if (model.equals("EB-W51GJ")) { 
            return new FontInfo[]{};
        } else if (model.equals("EB-WX1GJ")) {
            return new FontInfo[]{};
        } else {
            return new FontInfo[]{}; 
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.welrirel.bsfw.setting.provider.SettingTable#getColumns()
     */
    @Override
    public String[][] getColumns() {
        return COLUMNS;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.welrirel.bsfw.setting.provider.SettingTable#getTableName()
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.welrirel.bsfw.setting.provider.SettingTable#getSettingName()
     */
    @Override
    public String getSettingName() {
        return SETTING_NAME;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.welrirel.bsfw.setting.provider.SettingTable#insertDefaults(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void insertDefaults(SQLiteDatabase db) {
        // The same parameterized SELECT is reused for every font; only queryParams[0], the font
        // name, changes on each pass.
        String whereClause = NAME_COLUMN + "=?";

        String query = "SELECT * FROM " + getTableName() + " WHERE "
                + whereClause;
        String[] queryParams = new String[1];

        Cursor cursor;

        // Each font is looked up by name before inserting, so fonts already in the table keep
        // their path, flag and real name. The cursor is closed before the insert, and a null
        // cursor counts as no rows.
        for (int i = 0; i < FONTS.length; i++) {
            queryParams[0] = FONTS[i].getName();
            cursor = db.rawQuery(query, queryParams);
            int num = 0;
            if (cursor != null) {
                num = cursor.getCount();
                cursor.close();
                cursor = null;
            }
            if (num == 0) {
                ContentValues id3Values = new ContentValues();
                id3Values.put(NAME_COLUMN, FONTS[i].getName());
                id3Values.put(PATH_COLUMN, FONTS[i].getPath());
                id3Values.put(SELECTABLE_COLUMN, Integer.valueOf(FONTS[i].getSelectable()));
                id3Values.put(REAL_NAME_COLUMN, FONTS[i].getRealName());
                // The values leave out font_id, so SQLite gives each new row the next
                // AUTOINCREMENT id.
                db.insert(getTableName(), null, id3Values);
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.welrirel.bsfw.setting.provider.SettingTable#upgradeTable(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        if (newVersion == 9) {
            // Every row is deleted whenever the target is version 9, whatever oldVersion is, and
            // this method inserts nothing back.
            db.execSQL("delete from " + TABLE_NAME);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.welrirel.bsfw.setting.provider.SettingTable#restoreDefaults(android.database.sqlite.SQLiteDatabase,
     *      java.lang.String)
     */
    @Override
    public void restoreDefaults(SQLiteDatabase db, String categories) {
        ContentValues values = new ContentValues();

        String whereClause = NAME_COLUMN + "=?";
        String[] whereParams = new String[1];

        for (int i = 0; i < FONTS.length; i++) {
            values.put(NAME_COLUMN, FONTS[i].getName());
            values.put(PATH_COLUMN, FONTS[i].getPath());
            values.put(SELECTABLE_COLUMN, Integer.valueOf(FONTS[i].getSelectable()));
            values.put(REAL_NAME_COLUMN, FONTS[i].getRealName());

            whereParams[0] = FONTS[i].getName();

            // update returns the number of rows changed, and because font_name is UNIQUE that is
            // at most 1. A result of 0 means the font is missing, so it is inserted with a new id,
            // while an existing row keeps its font_id.
            int num = db.update(getTableName(), values, whereClause,
                    whereParams);

            // カテゴリーは利用せず、すべてのフォント情報を更新する
            if (num != 1) {
                // 更新が失敗したら新規登録する
                db.insert(getTableName(), null, values);
            }
        }
    }
}
