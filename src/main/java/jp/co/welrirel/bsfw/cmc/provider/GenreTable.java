/*
 * Describes the SQLite table mst_genre: a text primary key, a required genre name and an optional
 * reading of that name. The static block takes each COLUMN_* name from COLUMNS by position. The
 * overrides return the entity name "genre", the table name and the shared column array.
 */
package jp.co.welrirel.bsfw.cmc.provider;

public class GenreTable extends TableDefinition {
	/** テーブル名 */
	public static final String NAME = "genre";
	/** DB上のテーブル名 */
	public static final String TABLE_NAME = "mst_genre";
	/** テーブル名＋. */
	public static final String TABLE_PREFIX = TABLE_NAME + ".";
	/** ID */
	public static final String COLUMN_ID;
	/** ジャンル */
	public static final String COLUMN_GENRE;
	/** ジャンルフリガナ */
	public static final String COLUMN_GENRE_KANA;
	/** 列定義 */
	public static final String[][] COLUMNS = { 
		{ "_id", "TEXT PRIMARY KEY" },//ID
		{ "genre", "TEXT NOT NULL" },//ジャンル
		{ "genre_kana", "TEXT" },//ジャンルフリガナ
	};
	
	/**
	 * static初期化
	 */
	static {
		/** ID */
		COLUMN_ID = GenreTable.COLUMNS[0][0];
		
		/** ジャンル */
		COLUMN_GENRE = GenreTable.COLUMNS[1][0];
		
		/** ジャンルフリガナ */
		COLUMN_GENRE_KANA = GenreTable.COLUMNS[2][0];
	}
	
	@Override
	public String getEntityName() {
		return NAME;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[][] getColumns() {
		return COLUMNS;
	}

}
