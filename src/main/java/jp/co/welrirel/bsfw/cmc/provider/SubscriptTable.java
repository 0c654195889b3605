/*
 * Describes the SQLite table mst_subscript, whose rows pair a required parent_id with an optional
 * contents_id and purchase_date, under an autoincrement integer _id. Column names are copied from
 * COLUMNS by position. The overrides return the entity name "subscript", the table name and the
 * array.
 */
package jp.co.welrirel.bsfw.cmc.provider;

public class SubscriptTable extends TableDefinition {
	/** テーブル名 */
	public static final String NAME = "subscript";
	/** DB上のテーブル名 */
	public static final String TABLE_NAME = "mst_subscript";
	/** テーブル名＋. */
	public static final String TABLE_PREFIX = TABLE_NAME + ".";

	/** ID */
	public static final String COLUMN_ID;
	
	/** 合本ID */
	public static final String COLUMN_PARENT_ID;

	/** 商品ID */
	public static final String COLUMN_CONTENTS_ID;
	
	/** 購入日時 */
	public static final String COLUMN_PURCHASE_DATE;

	/** 列定義 */
	public static final String[][] COLUMNS = { 
		{ "_id", "INTEGER PRIMARY KEY AUTOINCREMENT" },
		{ "parent_id", "TEXT NOT NULL" },
		{ "contents_id", "TEXT" },
		{ "purchase_date", "TEXT" }, 
	};
	
	static {
		COLUMN_ID = COLUMNS[0][0];
		COLUMN_PARENT_ID = COLUMNS[1][0];
		COLUMN_CONTENTS_ID = COLUMNS[2][0];
		COLUMN_PURCHASE_DATE = COLUMNS[3][0];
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
