/*
 * Describes mst_category: a text primary key, a required category name and its reading, with
 * base-class defaults for indexes, seeding and value preparation.
 */
package jp.co.welrirel.bsfw.cmc.provider;

/**
 * カテゴリマスタテーブル定義
 *
 */
public class CategoryTable extends TableDefinition {
	public static final String	NAME = "category";
	public static final String	TABLE_NAME = "mst_category";
	public static final String QUALIFIED_PREFIX = TABLE_NAME + ".";
	/**
	 * category is NOT NULL, so an insert lacking it fails, while an omitted category_kana is
	 * stored as NULL. The constants below read names by row index.
	 */
	public static final String[][] 	COLUMNS = {
		{ "_id",	 	    "TEXT PRIMARY KEY"},
		{ "category",	 	"TEXT NOT NULL" },
		{ "category_kana",    "TEXT" }
		};

	/** ID. */
	public static final String	ID = COLUMNS[0][0];
	/** カテゴリ. */
	public static final String	CATEGORY = COLUMNS[1][0];
	/** カテゴリカナ. */
	public static final String	CATEGORY_KANA = COLUMNS[2][0];

	/* (非 Javadoc)
	* @see TableDefinition#getEntityName()
	*/
	@Override
	public String getEntityName() {
		return NAME;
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
