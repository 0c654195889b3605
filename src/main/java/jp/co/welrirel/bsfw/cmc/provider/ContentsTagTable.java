/*
 * Describes the SQLite table tbl_contents, which links content IDs to tag IDs and uses a
 * logical-delete flag. The static block reads each COLUMN_* name out of COLUMNS by position, and
 * INDEXES adds one ascending index on contents_id. getDefaultSelection hides rows whose
 * delete_flag is 1. The prepare*Values methods stamp create_date and update_date onto the caller's
 * ContentValues before an insert or an update.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;

public class ContentsTagTable extends TableDefinition {

	/** タグ関連付けテーブルのテーブル名 */
	public static final String TABLE_NAME = "tbl_contents";
	
	/** タグ関連付けテーブルのテーブル名＋"." */
	public static final String TABLE_PREFIX = TABLE_NAME + ".";

	/** 論理削除フラグ：無効*/
	public static final  int FLAG_FALSE = 0;
	
	/** 論理削除フラグ：有効*/
	public static final  int FLAG_TRUE = 1;
	
	/** コンテンツID */
	public static final String COLUMN_CONTENTS_ID;
	
	/** タグID */
	public static final String COLUMN_TAG_ID;

	/** タグ登録順 */
	public static final String COLUMN_SHOW_NUMBER;

	/** 登録日 */
	public static final String COLUMN_CREATE_DATE;

	/** 更新日 */
	public static final String COLUMN_UPDATE_DATE;

	/** 論理削除フラグ */
	public static final String COLUMN_DELETE_FLAG;
	
	/** エンティティ名 */
	public static final String TAG_NAME = "contentstag";

	/**
	 * フラグ無し
	 */
	public static final  int NO_FLAG = -1;
	
	/** 
	 * コンテンツとタグの関連付けテーブルのカラム定義<br>
	 * COLUMNSのインデックスと対応しています<br>
	 * <ul>
	 * <li> 0:　カラム名：contents_id　属性：TEXT　コメント：コンテンツID
	 * <li> 1:　カラム名：tag_id　属性：TEXT コメント：タグID
	 * <li> 2:　カラム名：show_number　属性：INTEGER　コメント：タグ登録順
	 * <li> 3:　カラム名：create_date　属性：TEXT　コメント：登録日
	 * <li> 4:　カラム名：update_date　属性：TEXT　コメント：更新日
	 * <li> 5:　カラム名：delete_flag　属性：INTEGER DEFAULT 0　コメント：論理削除フラグ
	 * </ul>
	 */
	private static final String[][] COLUMNS  = 
		{{"contents_id","TEXT"},	//0
	 	{"tag_id","TEXT"},			//1
	 	{"show_number","INTEGER"},	//2
	 	{"create_date","TEXT"},		//3
	 	{"update_date","TEXT"},		//4
	 	{"delete_flag","INTEGER DEFAULT 0"}};	//5
	
	/** インデックスにコンテンツIDを追加 */
	private static final String[][] INDEXES = {
		{"tc_idx_contentsid",COLUMNS[0][0]+" ASC"}};

	static {
		// Each constant is the name held in one COLUMNS row, so inserting or reordering a row
		// changes which name every constant holds. INDEXES must also stay declared after COLUMNS,
		// because its initializer reads COLUMNS[0][0] during class initialization.
		COLUMN_CONTENTS_ID =  COLUMNS[0][0];
		COLUMN_TAG_ID =  COLUMNS[1][0];
		COLUMN_SHOW_NUMBER =  COLUMNS[2][0];
		COLUMN_CREATE_DATE =  COLUMNS[3][0];
		COLUMN_UPDATE_DATE =  COLUMNS[4][0];
		COLUMN_DELETE_FLAG =  COLUMNS[5][0];
	}
	
	@Override
	public String getEntityName() {
		return TAG_NAME;
	}
		
	@Override
	public String getTableName(){
		return TABLE_NAME;
	}
	
	@Override
	public String[][] getColumns(){
		return COLUMNS;
	}

	@Override
	public String[][] getIndexes(){
		return INDEXES;
	}

	@Override
	public String getDefaultSelection() {
		// Produces "tbl_contents.delete_flag != 1". The table prefix keeps the clause unambiguous
		// in a query that names another table with a delete_flag column. Rows holding FLAG_FALSE
		// (0, the column default) pass the filter.
		return TABLE_PREFIX + COLUMN_DELETE_FLAG + " != 1";
	}
	
	@Override
	public ContentValues getDefaultValues() {
		// Builds a fresh object on each call. Writing these values to a row sets delete_flag to 1
		// (FLAG_TRUE) and refreshes update_date, after which the row no longer matches
		// getDefaultSelection.
		ContentValues values = new ContentValues();
		values.put(COLUMN_UPDATE_DATE, ProviderHelper.currentTimestamp());
		values.put(COLUMN_DELETE_FLAG, 1);
		return values;
	}
	
	
	@Override
	public ContentValues prepareInsertValues(ContentValues values) {
    	// A null argument is returned as null. Otherwise the caller's own object is changed in
    	// place and returned, and both timestamps overwrite whatever the caller put there.
    	if(values != null) {
    		values.put(COLUMN_CREATE_DATE, ProviderHelper.currentTimestamp());
    		values.put(COLUMN_UPDATE_DATE, ProviderHelper.currentTimestamp());
    	}		
    	return values;
	}
	
	@Override
	public ContentValues prepareUpdateValues(ContentValues values) {
    	// Only update_date is set, so an update leaves create_date as stored unless the caller
    	// supplies it.
    	if(values != null) {
    		values.put(COLUMN_UPDATE_DATE, ProviderHelper.currentTimestamp());
    	}		
    	return values;
	}

}
