/*
 * Keeps the IME settings table, where each row maps a text setting name to an integer value, with
 * defaults taken from the SETTINGS array of SettingEntry pairs. insertDefaults adds only names
 * that have no row yet, and restoreDefaults overwrites or inserts defaults for all names or for a
 * comma-separated list of names. upgradeTable empties the table on the step to version 5. The key
 * column is the primary key, so each name appears in at most one row.
 */
package jp.co.welrirel.bsfw.setting.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * IME設定情報に依存するテーブル操作等を行うクラス
 */
public class ImeSettingTable extends SettingTable {
    /** IME設定情報のテーブル名 */
    public static final String TABLE_NAME = "ime_setting";

    /** IME設定情報に対するプリフィクス */
    public static final String TABLE_PREFIX = TABLE_NAME + '.';

    /** 設定情報名（URI用） */
    public static final String SETTING_NAME = "imesetting";

    /** 学習機能のキー */
    public static final String LEARNING_KEY = "Learning";

    /** 予測入力機能のキー */
    public static final String PREDICTION_KEY = "Prediction";

    /** ワイルドカード入力機能のキー */
    public static final String WILDCARD_KEY = "WildCard";

    /** ポップアッププレビュー機能のキー */
    public static final String POPUP_PREVIEW_KEY = "PopupPreview";

    /** 自動大文字機能のキー */
    public static final String AUTO_CAPS_KEY = "AutoCaps";

    /** スペル修正機能のキー */
    public static final String SPELL_CORRECTION_KEY = "SpellCorrection";

    /** ストローク幅のキー */
    public static final String STROKE_WIDTH_KEY = "StrokeWidth";

    /** タイムアウトのキー */
    public static final String TIMEOUT_KEY = "TimeOut";

    /** 学習辞書全削除のキー */
    public static final String CLEAR_LEARN_DICTIONARY_KEY = "ClearLearnDictionary";

    /** 無効 */
    public static final int SETTING_OFF = 0;

    /** 有効 */
    public static final int SETTING_ON = 1;

    /** IME設定情報テーブルのカラム名と型 */
    public static final String COLUMNS[][] = {
            {"key", "TEXT PRIMARY KEY"}, // 設定項目名
            {"value", "INTEGER"}         // 設定項目値
    };

    /** IME設定情報テーブルのキーのカラム名 */
    public static final String KEY_COLUMN = COLUMNS[0][0];

    /** IME設定情報テーブルの値のカラム名 */
    public static final String VALUE_COLUMN = COLUMNS[1][0];

    /** IME設定のデフォルト値 */
    public static final SettingEntry SETTINGS[] = {
        new SettingEntry(LEARNING_KEY, SETTING_ON),
        new SettingEntry(PREDICTION_KEY, SETTING_ON),
        new SettingEntry(WILDCARD_KEY, SETTING_ON),
        new SettingEntry(POPUP_PREVIEW_KEY, SETTING_ON),
        new SettingEntry(AUTO_CAPS_KEY, SETTING_ON),
        new SettingEntry(SPELL_CORRECTION_KEY, SETTING_ON),
        new SettingEntry(STROKE_WIDTH_KEY, 20),
        new SettingEntry(TIMEOUT_KEY, 35),
        new SettingEntry(CLEAR_LEARN_DICTIONARY_KEY, SETTING_OFF)
        };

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
        String whereClause = KEY_COLUMN + "=?";

        String query = "SELECT * FROM " + getTableName() + " WHERE "
                + whereClause;
        String[] queryParams = new String[1];

        Cursor cursor;

        // Each SETTINGS entry is checked on its own, so only missing names are inserted and
        // existing values, such as a changed TimeOut, are kept. The cursor is closed before the
        // insert, and a null cursor counts as zero rows.
        for (int i = 0; i < SETTINGS.length; i++) {
            queryParams[0] = SETTINGS[i].key;
            cursor = db.rawQuery(query, queryParams);
            int num = 0;
            if (cursor != null) {
                num = cursor.getCount();
                cursor.close();
                cursor = null;
            }
            if (num == 0) {
                ContentValues id3Values = new ContentValues();
                id3Values.put(KEY_COLUMN, SETTINGS[i].key);
                id3Values.put(VALUE_COLUMN, Integer.valueOf(SETTINGS[i].value));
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
        if ((oldVersion < 5) && (newVersion == 5)) {
            // The table is emptied only when moving from a version below 5 to exactly 5; the rows
            // are not refilled here.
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
        // One ContentValues object is reused, and both columns are overwritten on every pass of
        // the loop below.
        ContentValues values = new ContentValues();

        String whereClause = KEY_COLUMN + "=?";
        String[] whereParams = new String[1];
        SettingEntry[] parsed;

        if (categories == null) {
            // With null categories the shared SETTINGS array is iterated directly; it is only read
            // here, never changed.
            parsed = SETTINGS;
        } else {
            // Each comma-separated name is looked up in SETTINGS. Order does not matter.
            String[] parts = categories.split(",");
            // parsed has one slot per comma-separated part, in the caller's order, so slot i
            // stands for part i.
            parsed = new SettingEntry[parts.length];
            for (int i = 0; i < parts.length; i++) {
                // Names are trimmed and then compared case-sensitively. Example: "Learning,
                // TimeOut,Foo" fills slots for Learning and TimeOut and leaves Foo's slot null, so
                // Learning is restored to 1 and TimeOut to 35.
                String part = parts[i].trim();
                for (int j = 0; j < SETTINGS.length; j++) {
                    if (part.equals(SETTINGS[j].key)) {
                        // A name with no match leaves a null slot, which the loop below skips.
                        parsed[i] = SETTINGS[j];
                    }
                }
            }
        }

        for (int i = 0; i < parsed.length; i++) {
            if (parsed[i] == null) {
                continue;
            }
            values.put(KEY_COLUMN, parsed[i].key);
            values.put(VALUE_COLUMN, Integer.valueOf(parsed[i].value));

            whereParams[0] = parsed[i].key;
            // update returns the number of rows changed. When that is not 1, the name has no row
            // and is inserted, so each restored name ends with exactly one row.
            int num = db.update(getTableName(), values, whereClause,
                    whereParams);
            if (num != 1) {
                db.insert(getTableName(), null, values);
            }
        }
    }
}
