/*
 * Supplies the provider with the key/value configuration table: its URI path "config", the SQL
 * table name, and the column definitions, all returned through the BaseTable overrides.
 */
package jp.co.welrirel.bsfw.serversync.provider;

/**
 * サーバー通信機能のデータベースファイルのテーブルを宣言します。
 * BaseTableを継承したサブクラスとして、SCProviderImpl内で登録することで利用可能にします。
 */
public class ConfigTable extends BaseTable {
    /**
     * 設定情報テーブルのURIパスCONFIG_TABLE、
     * 設定情報テーブル名MST_CONFIG_TABLEを宣言します。
     */
    public static final String CONFIG_TABLE = "config";
    public static final String MST_CONFIG_TABLE = "mst_config";
    
    /**
     * 各カラム名を宣言します。
     */
    public static final String COLUMN_ID = "_id";
    /**
     * COLUMNS declares key as UNIQUE, so inserting a second row with an existing key fails with a
     * constraint error.
     */
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    
    /**
     * The table name followed by a dot, for column names qualified by their table, such as
     * mst_config.key.
     */
    public static final String MST_CONFIG_PREFIX = "mst_config.";
    
    /**
     * テーブルに含まれるカラムとそのデータ型を宣言します。
     */
    public static final String[][] COLUMNS = {
        {COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"},
        {COLUMN_KEY, "TEXT UNIQUE"},
        {COLUMN_VALUE, "TEXT"}
    };
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getColumns() {
        return COLUMNS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUriPath() {
        return CONFIG_TABLE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTableName() {
        return MST_CONFIG_TABLE;
    }
}
