/*
 * Describes tbl_contents_author, which links a content ID to an author ID together with the
 * author's role. With no primary key or unique constraint, the same pair can be stored more than
 * once.
 */
package jp.co.welrirel.bsfw.cmc.provider;

/**
 * コンテンツ-著者関連テーブル
 *
 */
public class ContentsAuthorTable extends TableDefinition {
	public static final String	NAME = "contents_author";
	public static final String	TABLE_NAME = "tbl_contents_author";
	public static final String QUALIFIED_PREFIX = TABLE_NAME + ".";
	/**
	 * The constants below read column names by row index, so row order matters.
	 */
	public static final String[][] 	COLUMNS = {
		{ "contents_id",	 	"TEXT" },
		{ "author_id",			"TEXT" },
		{ "author_role",		"TEXT" }
		};

	/** コンテンツID. */
	public static final String	CONTENTS_ID = COLUMNS[0][0];
	/** 著者ID. */
	public static final String	AUTHOR_ID = COLUMNS[1][0];
	/** 著者ロール. */
	public static final String	AUTHOR_ROLE = COLUMNS[2][0];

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
