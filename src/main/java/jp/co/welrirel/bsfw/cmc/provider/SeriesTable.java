/*
 * Describes the SQLite table mst_series, keyed by series_id rather than by "_id" as in GenreTable
 * and PubcomTable, with a required series name and an optional reading of it. The static block
 * copies each column name from COLUMNS by position. The overrides return "series", "mst_series"
 * and the column array.
 */
package jp.co.welrirel.bsfw.cmc.provider;

public class SeriesTable extends TableDefinition {
	/** テーブル名 */
	public static final String NAME = "series";
	/** DB上のテーブル名 */
	public static final String TABLE_NAME = "mst_series";
	/** テーブル名＋. */
	public static final String TABLE_PREFIX = TABLE_NAME + ".";

	/** シリーズID */
	public static final String COLUMN_SERIES_ID;
	
	/** シリーズ */
	public static final String COLUMN_SERIES;

	/** シリーズフリガナ */
	public static final String COLUMN_SERIES_KANA;

	/** 列定義 */
	public static final String[][] COLUMNS = { 
		{ "series_id", "TEXT PRIMARY KEY" },
		{ "series", "TEXT NOT NULL" },
		{ "series_kana", "TEXT" },
	};
	
	static {
		/** シリーズID */
		COLUMN_SERIES_ID = COLUMNS[0][0];
		/** シリーズ */
		COLUMN_SERIES = COLUMNS[1][0];
		/** シリーズフリガナ */
		COLUMN_SERIES_KANA = COLUMNS[2][0];
	}
	
	@Override
	public String getEntityName() {
		return NAME;
	}

	@Override
	public String getTableName(){
		return TABLE_NAME;
	}
	
	@Override
	public String[][] getColumns(){
		return COLUMNS;
	}

}
