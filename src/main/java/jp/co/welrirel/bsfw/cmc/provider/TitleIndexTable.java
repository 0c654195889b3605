package jp.co.welrirel.bsfw.cmc.provider;

/**
 * Title initial-letter index table. It has no primary key column, and contents_num defaults to 0.
 */
public class TitleIndexTable extends TableDefinition {
	/** テーブル名 */
	public static final String NAME = "titleindex";
	
	/** DB上のテーブル名 */
	public static final String TABLE_NAME = "mst_titleindex";
	
	/** テーブル名＋. */
	public static final String TABLE_PREFIX = TABLE_NAME + ".";

	/** 読み*/
	public static final String COLUMN_TITLE_INDEX;

	/** コンテンツ数*/
	public static final String COLUMN_CONTENTS_NUM;

	/** 
	 * タイトル頭文字インデックス用テーブルのカラム定義<br>
	 * COLUMNSのインデックスと対応しています<br>
	 * <ul>
	 * <li> 0:　カラム名：title_index　属性：TEXT NOT NULL　コメント：読み
	 * <li> 1:　カラム名：contents_num　属性：INTEGER DEFAULT 0　コメント：コンテンツ数
	 * </ul>
	 */
	public static final String[][] COLUMNS = { 
			{ "title_index","TEXT NOT NULL" },			//0
			{ "contents_num","INTEGER DEFAULT 0" }, 	//1
	};
	
	static {
		// Constant order follows COLUMNS: 0 is title_index and 1 is contents_num.
		COLUMN_TITLE_INDEX = COLUMNS[0][0];
		COLUMN_CONTENTS_NUM = COLUMNS[1][0];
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
