/*
 * Describes mst_author for the schema builder in TableDefinition: an author ID primary key plus
 * name, reading and sex text columns, with base-class defaults for indexes, seeding and value
 * preparation.
 */
package jp.co.welrirel.bsfw.cmc.provider;

/**
 * 著者マスタテーブル定義
 *
 */
public class AuthorTable extends TableDefinition {
	public static final String	NAME = "author";
	public static final String	TABLE_NAME = "mst_author";
	public static final String	QUALIFIED_PREFIX = TABLE_NAME + ".";
	/**
	 * Each row is a column name and its SQLite type. The constants below take names by row index,
	 * so reordering rows changes which column each constant names.
	 */
	public static final String[][] 	COLUMNS = {
		{ "author_id",	 	"TEXT PRIMARY KEY" },
		{ "author",			"TEXT" },
		{ "author_kana",	"TEXT" },
		{ "author_sex",		"TEXT" }
		};

	/** 著者ID. */
	public static final String	AUTHOR_ID = COLUMNS[0][0];
	/** 著者. */
	public static final String	AUTHOR = COLUMNS[1][0];
	/** 著者カナ. */
	public static final String	AUTHOR_KANA = COLUMNS[2][0];
	/** 著者性別. */
	public static final String  AUTHOR_SEX = COLUMNS[3][0];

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
