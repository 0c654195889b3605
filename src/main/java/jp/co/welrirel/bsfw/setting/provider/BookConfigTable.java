/*
 * Keeps the book settings table, where each row maps an integer setting key to an integer value,
 * and fills it from DEFAULT_VALUES. The default for key 2 is chosen when the class loads, from the
 * device model, and migrateKey2 reuses that choice when it moves stored key-2 values.
 * insertDefaults adds only keys that have no row yet, and restoreDefaults overwrites or inserts
 * defaults for all keys or for a comma list of key numbers. upgradeTable adds the keys tied to
 * each schema version, running every step above oldVersion. The key column is the primary key, so
 * each key has at most one row.
 */
package jp.co.welrirel.bsfw.setting.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

/**
 * 書籍設定情報に依存するテーブル操作等を行うクラス
 */
public class BookConfigTable extends SettingTable {

    /** 書籍設定情報のテーブル名 */
    public static final String TABLE_NAME = "book_config";

    /** 書籍設定情報に対するプリフィクス */
    public static final String TABLE_PREFIX = TABLE_NAME + '.';

    /** 設定情報名（URI用） */
    public static final String SETTING_NAME = "bookconfig";

    /** 書籍設定情報テーブルのカラム名と型 */
    public static final String COLUMNS[][] = {
        {"key", "INTEGER PRIMARY KEY"},      // 設定項目
        {"value", "INTEGER"}                 // 設定値
    };

    /** 書籍設定情報テーブルのキーのカラム名 */
    public static final String KEY_COLUMN = COLUMNS[0][0];

    /** 書籍設定情報テーブルの値のカラム名 */
    public static final String VALUE_COLUMN = COLUMNS[1][0];

    /** 設定キーID */
    public static final int KEY_ID_0 = 0;

    /** 設定キーID */
    public static final int KEY_ID_1 = 1;

    /** 設定キーID(ALT) */
    public static final int KEY_ID_1_ALT = 1;

    /** 設定キーID */
    public static final int KEY_ID_2 = 2;

    /** 設定キーID */
    public static final int KEY_ID_3 = 3;

    /** 設定キーID */
    public static final int KEY_ID_4 = 4;

    /** 設定キーID */
    public static final int KEY_ID_5 = 5;

    /** 設定キーID */
    private static final int KEY_ID_5_PRIVATE = 5;

    /** 設定キーID */
    public static final int KEY_ID_6 = 6;

    /** 設定キーID */
    public static final int KEY_ID_7 = 7;

    /** 設定キーID */
    public static final int KEY_ID_8 = 8;

    /** 設定キーID */
    public static final int KEY_ID_9 = 9;

    /** 設定キーID */
    public static final int KEY_ID_10 = 10;

    /** 設定キーID */
    public static final int KEY_ID_11 = 11;

    /** 設定キーID */
    public static final int KEY_ID_12 = 12;

    /** 設定キーID */
    public static final int KEY_ID_13 = 13;

    /** 設定キーID */
    public static final int KEY_ID_14 = 14;

    /** 設定キーID */
    public static final int KEY_ID_15 = 15;

    /** 設定キーID */
    public static final int KEY_ID_16 = 16;

    /** 設定キーID */
    public static final int KEY_ID_17 = 17;

    /** 設定キーID */
    public static final int KEY_ID_18 = 18;

    /** 設定キーID */
    public static final int KEY_ID_19 = 19;

    /** 設定キーID */
    public static final int KEY_ID_20 = 20;

    /** 設定キーID */
    public static final int KEY_ID_21 = 21;

    /** 設定キーID */
    public static final int KEY_ID_22 = 22;

    /** 設定キーID */
    public static final int KEY_ID_23 = 23;

    /**
     * 書籍設定デフォルト値（キー, 値）
     */
    public static int DEFAULT_VALUES[][] = {
        {KEY_ID_1, -1},
        getModelDefaults(),      // キー2はMODEL毎に異なる
        {KEY_ID_3, 0},
        {KEY_ID_4, 0},
        {KEY_ID_5, 1},
        {KEY_ID_6, 0},
        {KEY_ID_7, 1},
        {KEY_ID_8, 1},
        {KEY_ID_9, 3},
        {KEY_ID_10, 2},
        {KEY_ID_11, 1},
        {KEY_ID_12, 1},
        {KEY_ID_13, 0},
        {KEY_ID_14, 8},
        {KEY_ID_15, 8},
        {KEY_ID_16, 1},
        {KEY_ID_17, -1},
        {KEY_ID_18, 0},
        {KEY_ID_19, 1},
        {KEY_ID_20, 0},
        {KEY_ID_21, -1},
        {KEY_ID_22, 0},
        {KEY_ID_23, 1}
    };

    /**
     * MODEL毎のキー2のデフォルト値を返す
     * 
     * @return キー2とそのデフォルト値
     */
    private static int[] getModelDefaults() {
        // Build.MODEL is read on every call and compared with exact, case-sensitive string
        // equality, so a model spelled any other way falls to the else branch.
        String model = Build.MODEL;

        // The six listed models get -5 for key 2 and every other model gets 1000. This runs during
        // static initialization to build the second row of DEFAULT_VALUES, so that row is fixed
        // for the life of the process.
        if (model.equals("EB-W51GJ") 
                || model.equals("EB-WX1GJ")
                || model.equals("SH-07C")  
                || model.equals("A01SH")   
                || model.equals("EB-A71GJ")
                || model.equals("EB-W700G")) { 
            return new int[]{KEY_ID_2, -5};
        } else {
            return new int[]{KEY_ID_2, 1000};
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
        // The same parameterized SELECT is reused for every key; only queryParams[0] changes on
        // each pass.
        String whereClause = KEY_COLUMN + "=?";

        String query = "SELECT * from " + getTableName() + " WHERE "
                + whereClause;
        String[] queryParams = new String[1];

        Cursor cursor;

        // Each default row is checked and inserted on its own, so a table that already holds some
        // keys gains only the missing ones, and stored values are never overwritten. Example: if
        // keys 1 to 12 exist, only rows for keys 13 to 23 are inserted.
        for (int i = 0; i < DEFAULT_VALUES.length; i++) {
            queryParams[0] = Integer.toString(DEFAULT_VALUES[i][0]);
            cursor = db.rawQuery(query, queryParams);
            int num = 0;
            // The cursor is used only for its row count and is closed before any insert, so at
            // most one cursor is open at a time. A null cursor leaves num at 0, which leads to an
            // insert.
            if (cursor != null) {
                num = cursor.getCount();
                cursor.close();
                cursor = null;
            }
            if (num == 0) {
                ContentValues id3Values = new ContentValues();
                id3Values.put(KEY_COLUMN, Integer.valueOf(DEFAULT_VALUES[i][0]));
                id3Values.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[i][1]));
                // key is an INTEGER PRIMARY KEY, so inserting a key that already exists would fail
                // in the database; the count check above avoids trying.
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

        // Only the exact step from version 3 to 4 forces key 13 to 0; an upgrade from 3 straight
        // to a later version skips this reset.
        if ((oldVersion == 3) && (newVersion == 4)) {
            updateKey13(db);
        }

        // The version blocks are not exclusive: each one whose threshold is above oldVersion runs,
        // in ascending order. Example: an upgrade from 4 to 9 inserts keys 13 to 15, then 16 and
        // 17, then 18, then 19 to 22, and then migrates key 2. Because key is the primary key, an
        // insert for a key that already has a row fails inside SQLiteDatabase.insert, which
        // returns -1 instead of throwing, so the existing value is kept.
        if (oldVersion < 5) {
            // DEFAULT_VALUES starts at key 1, so the pair for key N is at array position N - 1.
            ContentValues valuesId13 = new ContentValues();
            valuesId13.put(KEY_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_13 - 1][0]));
            valuesId13.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_13 - 1][1]));
            db.insert(getTableName(), null, valuesId13);
            valuesId13.clear();

            ContentValues valuesId14 = new ContentValues();
            valuesId14.put(KEY_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_14 - 1][0]));
            valuesId14.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_14 - 1][1]));
            db.insert(getTableName(), null, valuesId14);
            valuesId14.clear();

            ContentValues valuesId15 = new ContentValues();
            valuesId15.put(KEY_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_15 - 1][0]));
            valuesId15.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_15 - 1][1]));
            db.insert(getTableName(), null, valuesId15);
        }

        // Databases below version 6 receive default rows for keys 16 and 17.
        if (oldVersion < 6) {
            ContentValues valuesId16 = new ContentValues();
            valuesId16.put(KEY_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_16 - 1][0]));
            valuesId16.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_16 - 1][1]));
            db.insert(getTableName(), null, valuesId16);

            ContentValues valuesId17 = new ContentValues();
            valuesId17.put(KEY_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_17 - 1][0]));
            valuesId17.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_17 - 1][1]));
            db.insert(getTableName(), null, valuesId17);
        }

        // Databases below version 7 receive the default row for key 18.
        if (oldVersion < 7) {
            ContentValues valuesId18 = new ContentValues();
            valuesId18.put(KEY_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_18 - 1][0]));
            valuesId18.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_18 - 1][1]));
            db.insert(getTableName(), null, valuesId18);
        }

        // Databases below version 8 receive default rows for keys 19 through 22.
        if (oldVersion < 8) {
            ContentValues valuesId19 = new ContentValues();
            valuesId19.put(KEY_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_19 - 1][0]));
            valuesId19.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_19 - 1][1]));
            db.insert(getTableName(), null, valuesId19);

            ContentValues valuesId20 = new ContentValues();
            valuesId20.put(KEY_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_20 - 1][0]));
            valuesId20.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_20 - 1][1]));
            db.insert(getTableName(), null, valuesId20);

            ContentValues valuesId21 = new ContentValues();
            valuesId21.put(KEY_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_21 - 1][0]));
            valuesId21.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_21 - 1][1]));
            db.insert(getTableName(), null, valuesId21);

            ContentValues valuesId22 = new ContentValues();
            valuesId22.put(KEY_COLUMN,  Integer.valueOf(DEFAULT_VALUES[KEY_ID_22 - 1][0]));
            valuesId22.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[KEY_ID_22 - 1][1]));
            db.insert(getTableName(), null, valuesId22);
        }

        // The key-2 migration runs only when the target is exactly version 9, so an upgrade from
        // below 9 to any other version does not call it.
        if (oldVersion < 9) {
            if (newVersion == 9) {
                // キー2の値の移行
                migrateKey2(db);
            }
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
        // One ContentValues object is reused for every key; put overwrites both columns on each
        // pass, so no value carries over from one key to the next.
        ContentValues values = new ContentValues();

        String whereClause = KEY_COLUMN + "=?";
        String[] whereParams = new String[1];

        // A null categories argument restores every key in DEFAULT_VALUES;
        // SettingDatabaseHelper.onCreate uses this to seed a new table.
        if (categories == null) {
            for (int i = 0; i < DEFAULT_VALUES.length; i++) {
                values.put(KEY_COLUMN, Integer.valueOf(DEFAULT_VALUES[i][0]));
                values.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[i][1]));

                whereParams[0] = Integer.toString(DEFAULT_VALUES[i][0]);

                // update returns the number of rows changed. Any result other than 1, such as 0
                // for a missing key, falls back to an insert, so every key handled here ends with
                // a row holding its default.
                int num = db.update(getTableName(), values, whereClause, whereParams);

                if (num != 1) {
                    db.insert(getTableName(), null, values);
                }
            }
        } else {
            // Categories are a comma-separated list of key numbers as decimal text. Each part is
            // looked up among all defaults, and the default with the matching key is restored.
            String[] parts = categories.split(",");
            // Parts are compared as exact strings with no trimming, so "3,14" restores keys 3 and
            // 14, while "3, 14" restores only key 3 because " 14" matches no key. Parts that match
            // nothing are ignored, and a key listed twice is simply restored twice.
            for (int i = 0; i < parts.length; i++) {
                for (int j = 0; j < DEFAULT_VALUES.length; j++) {
                    // 指定されたキーと一致するデフォルト値のキーのみ復元する
                    if (parts[i].equals(Integer.toString(DEFAULT_VALUES[j][0]))) {
                        values.put(KEY_COLUMN, Integer.valueOf(DEFAULT_VALUES[j][0]));
                        values.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_VALUES[j][1]));

                        whereParams[0] = Integer.toString(DEFAULT_VALUES[j][0]);

                        int num = db.update(getTableName(), values, whereClause, whereParams);

                        if (num != 1) {
                            db.insert(getTableName(), null, values);
                        }
                    }
                }
            }
        }
    }

    /**
     * キー13の値を0に設定する。更新できなかった場合は挿入する。
     * 
     * @param db データの挿入先のデータベース
     */
    public void updateKey13(SQLiteDatabase db) {
        // 現在の値は参照せず、無条件で変更する
        String whereClause = KEY_COLUMN + "=" + KEY_ID_13;

        // The key column is written along with the value so that the fallback insert creates a
        // complete row for key 13.
        ContentValues values = new ContentValues();
        values.put(KEY_COLUMN, Integer.valueOf(KEY_ID_13));
        values.put(VALUE_COLUMN, Integer.valueOf(0));

        // Any current value is replaced by 0. When no row for key 13 exists, update returns 0 and
        // the row is inserted instead.
        int num = db.update(getTableName(), values, whereClause, null);
        if (num != 1) {
            // 更新に失敗したら、挿入する
            db.insert(getTableName(), null, values);
        }
    }

    /**
     * キー2の値をMODELに応じて移行する
     * 
     * @param db データの挿入先のデータベース
     */
    public void migrateKey2(SQLiteDatabase db) {
        // Only two of the six models that getModelDefaults maps to -5 take the subtraction path;
        // all other models go to the else branch.
        String model = Build.MODEL;
        if (model.equals("EB-W51GJ")
            || model.equals("EB-WX1GJ")) {

            // The query selects both key and value, so the value is at cursor column index 1.
            String[] columns = new String[] { KEY_COLUMN, VALUE_COLUMN };
            String whereClause = KEY_COLUMN + '=' + KEY_ID_2;
            int key = KEY_ID_2;
            // -5 is what gets written if the query returns no cursor, which matches these models'
            // key-2 default.
            int value = -5;

            // 現在のキー2の値を取得
            Cursor cursor = db.query(getTableName(), columns, whereClause, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Worked example: a stored value of 1 becomes 1 - 6 = -5, and a stored 3 becomes
                // -3. The result is written back as is, with no range check.
                value = cursor.getInt(1) - 6;  // 現在の値から6を引く

                cursor.close();
                cursor = null;
            }

            ContentValues values = new ContentValues();
            values.put(KEY_COLUMN, Integer.valueOf(key));
            values.put(VALUE_COLUMN, Integer.valueOf(value));

            // Update and then insert on failure leaves exactly one row for key 2, whether or not a
            // row existed before.
            int num = db.update(getTableName(), values, whereClause, null);
            if (num != 1) {
                db.insert(getTableName(), null, values);
            }

        } else {
            // デフォルト値が0の場合のみ、現在の値が正ならデフォルト値に戻す
            int[] currentDefault = getModelDefaults();
            // The model's default pair is fetched again from getModelDefaults. Only its value at
            // index 1 is tested here, and the pair's key at index 0 is what gets written below.
            if (currentDefault[1] == 0) {
                String whereClause = KEY_COLUMN + '=' + KEY_ID_2;
                String[] columns = new String[] { VALUE_COLUMN };
                int value = 0;

                // 現在のキー2の値を取得
                Cursor cursor = db.query(getTableName(), columns, whereClause, null, null, null,
                        null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // Only the value column is selected here, so it is at cursor index 0, unlike
                    // the two-column query in the other branch.
                    value = cursor.getInt(0);
                    cursor.close();
                    cursor = null;
                }

                // Zero and negative stored values are left alone, and only a positive value is
                // replaced by the default. Unlike the other branch there is no insert fallback, so
                // a missing row stays missing.
                if (value > 0) {
                    ContentValues values = new ContentValues();

                    values.put(KEY_COLUMN, Integer.valueOf(currentDefault[0]));
                    values.put(VALUE_COLUMN, Integer.valueOf(currentDefault[1]));

                    db.update(getTableName(), values, whereClause, null);
                }
            }
        }

    }
}
