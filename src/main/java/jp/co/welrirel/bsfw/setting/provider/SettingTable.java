/*
 * Base class for one settings table. Subclasses supply the column definitions, table name, URI
 * name, default handling and optional index columns, and this class turns those into CREATE and
 * DROP statements for the table and its indexes. prepareValues and finishValues hand values
 * through unchanged unless a subclass overrides them, and upgradeTable does nothing unless
 * overridden. SettingDatabaseHelper runs the generated SQL and then calls the default-handling
 * methods.
 */
package jp.co.welrirel.bsfw.setting.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * 設定値を保持するために利用されるデータベースのテーブル定義を保持するクラス。
 */
public abstract class SettingTable {
    /**
     * 登録/更新する値をカスタマイズするためのメソッド。基底クラスではそのまま返す。
     * 
     * @param values データベース更新のためのContentValues
     * @return 設定値
     */
    public ContentValues prepareValues(ContentValues values) {
        // Returns the same object it was given, unchanged; finishValues below does the same.
        return values;
    }

    /**
     * 登録/更新後の値をカスタマイズするためのメソッド。基底クラスではそのまま返す。
     * 
     * @param values データベース更新のためのContentValues
     * @return 設定値
     */
    public ContentValues finishValues(ContentValues values) {
        return values;
    }

    /**
     * 設定値のテーブル情報を返す。
     * 
     * @return 設定値のテーブル情報
     */
    public abstract String[][] getColumns();

    /**
     * 設定値のテーブル情報のインデックス用Columns情報を返す。
     * 
     * @return インデックス名と対象カラムの組（基底クラスではnull）
     */
    public String[][] getIndexColumns() {
        // Null means the table has no indexes. getCreateIndexSql and getDropIndexSql then return
        // null, and SettingDatabaseHelper skips its index statements.
        return null;
    }

    /**
     * 設定値のテーブル名を返す。
     * 
     * @return 設定値のテーブル名
     */
    public abstract String getTableName();

    /**
     * 設定値のURIでの指定名を返す。
     * 
     * @return 設定値のURIでの指定名
     */
    public abstract String getSettingName();

    /**
     * 設定値テーブル作成用SQLを返す。
     * 
     * @return 設定値テーブル作成用SQL（カラム情報がない場合は空文字列）
     */
    public String getCreateTableSql() {
        String columns[][] = getColumns();
        // A null column array gives an empty string instead of a statement.
        if (columns == null) {
            return "";
        }

        StringBuffer sql = new StringBuffer();

        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(getTableName());
        sql.append(" (");

        // Each column adds "name type," in array order. Example for book_config: "CREATE TABLE IF
        // NOT EXISTS book_config (key INTEGER PRIMARY KEY,value INTEGER," then loses its last
        // comma and gains ");".
        for (int i = 0; i < columns.length; i++) {
            sql.append(columns[i][0]);
            sql.append(" ");
            sql.append(columns[i][1]);
            sql.append(",");
        }
        // 末尾のカンマを削除する
        sql.delete(sql.length() - 1, sql.length());

        sql.append(");");

        return sql.toString();
    }

    /**
     * 設定値テーブルのドロップ用SQLを返す。
     * 
     * @return 設定値テーブルのドロップ用SQL
     */
    public String getDropTableSql() {
        // "if exists" lets this run without error when the table is absent.
        return "DROP TABLE if exists " + getTableName();
    }

    /**
     * 追加のSQL文を返す。
     * 
     * @return 追加のSQL文（基底クラスではnull）
     */
    public String getExtraSql() {
        return null;
    }

    /**
     * デフォルトのContentValuesを返す。
     * 
     * @return デフォルトのContentValues（基底クラスではnull）
     */
    public ContentValues getDefaultValues() {
        return null;
    }

    /**
     * 未登録の設定値のデフォルト値をテーブルに登録する。
     * 
     * @param db 保持データベース
     */
    public abstract void insertDefaults(SQLiteDatabase db);

    /**
     * データベースのバージョンアップに応じて設定値のテーブルを更新する。
     * 
     * @param db データベース
     * @param oldVersion 更新前のデータベースバージョン
     * @param newVersion 更新後のデータベースバージョン
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // 必要に応じて各SettingTableごとに実装する
    }

    /**
     * 引数で指定された種別の設定値をデフォルト値に戻す。
     * 
     * @param db 保持データベース
     * @param categories カンマ区切りの対象キー（nullの場合はすべて）
     */
    public abstract void restoreDefaults(SQLiteDatabase db, String categories);

    /**
     * 設定値のテーブル情報のCreateインデックス用SQL群を返す。
     * 
     * @return 設定値のテーブル情報のCreateインデックス用SQL群。
     */
    public String[] getCreateIndexSql() {
        String[][] indexColumns = getIndexColumns();
        if(indexColumns == null) {
            return null;
        }

        String[] createIndexSql = new String[indexColumns.length];

        // Each index row is {index name, column list}, and the column text is inserted verbatim,
        // so one entry can name several columns. Example: {"idx_name", "font_name"} on font_list
        // gives "CREATE INDEX idx_name ON font_list (font_name);".
        for(int curIndex = 0; curIndex < indexColumns.length; curIndex++) {
            createIndexSql[curIndex] = new StringBuffer().append("CREATE INDEX ")
                                       .append(indexColumns[curIndex][0])
                                       .append(" ON ").append(getTableName())
                                       .append(" (").append(indexColumns[curIndex][1]).append(");").toString();
        }

        return createIndexSql;
    }

    /**
     * 設定値のテーブル情報のDropインデックス用SQL群を返す。
     * 
     * @return 設定値のテーブル情報のDropインデックス用SQL群。
     */
    public String[] getDropIndexSql() {
        String[][] indexColumns = getIndexColumns();
        if(indexColumns == null) {
            return null;
        }

        String[] dropIndexSql = new String[indexColumns.length];

        for(int curIndex = 0; curIndex < indexColumns.length; curIndex++) {
            // Only the index name at position 0 of each row is used, and the statements come out
            // in the same order as getIndexColumns.
            dropIndexSql[curIndex] = new StringBuffer().append("DROP INDEX ")
                                     .append(indexColumns[curIndex][0])
                                     .append(";").toString();
        }

        return dropIndexSql;
    }
}
