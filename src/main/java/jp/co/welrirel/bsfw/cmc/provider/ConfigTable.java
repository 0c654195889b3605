/*
 * Describes mst_config, a key/value table with an autoincrement ID and a unique key, and seeds it
 * with the db_version entry. seedData needs the table to exist, so it must be called after the
 * statement from getCreateTableSql has run.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * MediaCmcサブシステム設定テーブル定義
 *
 */
public class ConfigTable extends TableDefinition {

    public static final String DB_VERSION_KEY = "db_version";
    public static final String NAME = "config";
    public static final String TABLE_NAME = "mst_config";
    public static final String QUALIFIED_PREFIX = TABLE_NAME + ".";
    /**
     * key is UNIQUE, so each setting, such as db_version, can occupy only one row.
     */
    public static final String[][] COLUMNS = {
        { "_id",                "INTEGER PRIMARY KEY AUTOINCREMENT" },
        { "key",                "TEXT UNIQUE" },
        { "value",              "TEXT" },
        };
    public static final String ID = COLUMNS[0][0];
    public static final String KEY = COLUMNS[1][0];
    public static final String VALUE = COLUMNS[2][0];

    /* (非 Javadoc)
     * @see TableDefinition#getEntityName()
     */
    @Override
    public String getEntityName() {
    	return NAME;
    }

    /* (非 Javadoc)
     * @see TableDefinition#seedData(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void seedData(SQLiteDatabase database) {

        ContentValues values = new ContentValues();
        values.put(KEY, DB_VERSION_KEY);
        // DBバージョンの初期値
        values.put(VALUE, Integer.valueOf(3));
        // Unlike insertOrThrow, insert reports a failure such as an existing db_version row by
        // returning -1. Seeding twice therefore keeps the first row. The Integer is stored as text
        // under the TEXT column's affinity.
        database.insert(TABLE_NAME, null, values);
    }

    /* (非 Javadoc)
     * @see TableDefinition#getTableName()
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /* (非 Javadoc)
     * @see TableDefinition#getColumns()
     */
    @Override
    public String[][] getColumns() {
        return COLUMNS;
    }
}
