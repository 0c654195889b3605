/*
 * Opens the settings database through SQLiteOpenHelper at schema version 9 and hands table work to
 * the SettingTable objects in SettingProviderImpl.URI_TABLE, building that collection on first
 * use. For a new database it creates each table and its indexes and then writes all defaults. For
 * an older one it passes the version pair to each table's upgradeTable, with a separate path when
 * the target is below 5. initializeTables can be called on an open database to add any defaults
 * that are still missing.
 */
package jp.co.welrirel.bsfw.setting.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Enumeration;

/**
 * 設定値を保持するために利用されるデータベース。
 */
class SettingDatabaseHelper extends SQLiteOpenHelper {

    /**
     * 実際にはSQLiteOpenHelperのコンストラクタを呼び出すのみ。
     * 
     * @param context コンテキスト
     * @param databaseName データベース名
     */
    public SettingDatabaseHelper(Context context, String databaseName) {
        // SQLiteOpenHelper compares 9 with the stored version: it calls onCreate for a new
        // database, and onUpgrade with newVersion 9 when the stored version is lower.
        super(context, databaseName, null, 9); // データベースバージョン
    }

    /**
     * SettingProviderがサポートする各テーブルに未登録のデフォルト値を登録する。
     * 
     * @param db データベース
     */
    public void initializeTables(SQLiteDatabase db) {
        // URI_TABLE is built lazily by createTableInfo, and the same check comes before each use
        // in this class, so it does not matter which entry point runs first.
        if (SettingProviderImpl.URI_TABLE == null) {
            SettingProviderImpl.createTableInfo();
        }
        Enumeration<SettingTable> e = SettingProviderImpl.URI_TABLE.elements();
        if (e != null) {
            while (e.hasMoreElements()) {
                SettingTable table = e.nextElement();
                // insertDefaults only adds missing rows, so calling this on a populated database
                // leaves stored values in place.
                table.insertDefaults(db);
            }
        }
    }

    /**
     * データベースが作成されたときに呼び出され、SettingProviderがサポートする各テーブルを作成してデフォルト値を登録する。
     * 
     * @param db データベース
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (SettingProviderImpl.URI_TABLE == null) {
            SettingProviderImpl.createTableInfo();
        }
        Enumeration<SettingTable> e = SettingProviderImpl.URI_TABLE.elements();
        if (e != null) {
            while (e.hasMoreElements()) {
                SettingTable table = e.nextElement();
                if (db != null && table != null) {
                    // CREATE TABLE IF NOT EXISTS keeps this step harmless for a table that already
                    // exists. Indexes are created next, and restoreDefaults with null then writes
                    // every default row.
                    db.execSQL(table.getCreateTableSql());

                    String[] baseCreateIndexSql = table.getCreateIndexSql();
                    if(baseCreateIndexSql != null) {
                        for(int curIndex = 0; curIndex < baseCreateIndexSql.length; curIndex++) {
                            db.execSQL(baseCreateIndexSql[curIndex]);
                        }
                    }

                    table.restoreDefaults(db, null);
                }
            }
        }
    }

    /**
     * データベースのバージョンが上がったときに、各テーブルの更新を行う。
     * 
     * @param db データベース
     * @param oldVersion 更新前のバージョン
     * @param newVersion 更新後のバージョン
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (SettingProviderImpl.URI_TABLE == null) {
            SettingProviderImpl.createTableInfo();
        }
        Enumeration<SettingTable> e = SettingProviderImpl.URI_TABLE.elements();
        if (e != null) {
            while (e.hasMoreElements()) {
                SettingTable table = e.nextElement();
                if (db != null && table != null) {
                    // Below version 5 each table type takes its own path: the font list is dropped
                    // and rebuilt, book config runs its stepwise upgrade, and other tables only
                    // gain missing defaults. From version 5 on, each table's upgradeTable decides
                    // what happens. Example: from 7 to 9, book config inserts keys 19 to 22 and
                    // migrates key 2, the font list is emptied, and the IME table is left as is.
                    if( newVersion < 5){
                        if ( table instanceof FontListTable) {                          // フォント定義テーブルの場合は
                            db.execSQL(table.getDropTableSql());                           // 全情報を削除し、再作成＆デフォルト情報をインサート
                            String[] baseDropIndexSql = table.getDropIndexSql();
                            if(baseDropIndexSql != null) {
                                for(int curIndex = 0; curIndex < baseDropIndexSql.length; curIndex++) {
                                    db.execSQL(baseDropIndexSql[curIndex]);
                                }
                            }
                            db.execSQL(table.getCreateTableSql());
                            String[] baseCreateIndexSql = table.getCreateIndexSql();
                            if(baseCreateIndexSql != null) {
                                for(int curIndex = 0; curIndex < baseCreateIndexSql.length; curIndex++) {
                                    db.execSQL(baseCreateIndexSql[curIndex]);
                                }
                            }
                            table.restoreDefaults(db, null);
                        }else if( table instanceof BookConfigTable){
                            table.upgradeTable(db, oldVersion, newVersion);             // 設定値テーブルにはそのテーブルのアップグレード処理を呼び出す
                        }else{
                            table.insertDefaults(db);                                   // その他のテーブルにはデフォルト情報をインサート

                        }
                    }else{
                        table.upgradeTable(db, oldVersion, newVersion);
                    }
                }
            }
        }
    }
}
