/*
 * Describes the SQLite table mst_pubcom: a text primary key plus pubcom and pubcom_kana text
 * columns, neither of them required. The static block copies each column name out of COLUMNS by
 * position. The overrides return the entity name "pubcom", the table name and the column array.
 */
package jp.co.welrirel.bsfw.cmc.provider;

public class PubcomTable extends TableDefinition {
	/** テーブル名 */
	public static final String NAME = "pubcom";
	/** DB上のテーブル名 */
	public static final String TABLE_NAME = "mst_pubcom";
	/** テーブル名＋. */
	public static final String TABLE_PREFIX = TABLE_NAME + ".";

	public static final String COLUMN_ID;
	
	public static final String COLUMN_PUBCOM;

	public static final String COLUMN_PUBCOM_KANA;

	public static final String[][] COLUMNS = { 
		{ "_id", "TEXT PRIMARY KEY" },
		{ "pubcom", "TEXT" },
		{ "pubcom_kana", "TEXT" }, 
	};
	
	static {
		COLUMN_ID = COLUMNS[0][0];
		COLUMN_PUBCOM = COLUMNS[1][0];
		COLUMN_PUBCOM_KANA = COLUMNS[2][0];
	}
	
	public PubcomTable() {
	}
		
	/**
	 * (non-Javadoc)
	 * @see jp.co.welrirel.bsfw.cmc.provider.TableDefinition#getEntityName()
	 */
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
