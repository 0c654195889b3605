package jp.co.welrirel.logmodule.common;

/**
 * ログのデータベーススキーマのクラスです
 */
public class LogDbSchema {

    /** テーブル名 */
    public static final String TABLE_NAME = "dbe";

    /** IDカラム */
    public static final String COL_ID = "col1";

    /** ステータスカラム */
    public static final String COL_STATUS = "col2";

    /** ハッシュカラム */
    public static final String COL_HASH = "col3";

    /** 更新日カラム */
    public static final String COL_TIMESTAMP = "col4";

    /** ログIDカラム */
    public static final String COL_LOG_ID = "col5";

    /** パラメータカラム */
    public static final String COL_PARAMS = "col6";

    /** 値カラム */
    public static final String COL_VALUE = "col7";

    /** パラメータの長さ */
    public static final String COL_PARAM_LENGTH = "col8";

    /** ハッシュの長さ */
    public static final int HASH_LENGTH = 40;

    /** ログIDの長さ */
    public static final int LOG_ID_LENGTH = 4;

    /** パラメータの長さ */
    public static final int PARAMS_MAX_LENGTH = 2048 / Byte.SIZE;

     /** 保存期間[msec] 30days/month */
    public static final long RETENTION_MILLIS = 30L * 24 * 60 * 60 * 1000;

    /** テーブルを作成するためのSQL */
    public static final String CREATE_TABLE_SQL =
        "CREATE TABLE " + TABLE_NAME + " (" + COL_ID + " INTEGER primary key,"
            + COL_STATUS + " INTEGER," + COL_HASH + " TEXT(" + HASH_LENGTH
            + ") NOT NULL," + COL_TIMESTAMP + " INTEGER," + COL_LOG_ID
            + " TEXT(" + LOG_ID_LENGTH + ") NOT NULL," + COL_PARAMS
            + " BLOB(" + PARAMS_MAX_LENGTH + ") NOT NULL," + COL_VALUE
            + " INTEGER," + COL_PARAM_LENGTH + " INTEGER);";

    /** データ空行をWhere句で検索するためのクエリです。 */
    public static final String WHERE_BLANK = COL_TIMESTAMP + "=0";

    /** 初期状態の未使用を表す文字列 */
    public static final String BLANK_LOG_ID = "    ";

    /** フラグ真 */
    public static final String FLAG_TRUE = "1";

    /** フラグ偽 */
    public static final String FLAG_FALSE = "0";
}
