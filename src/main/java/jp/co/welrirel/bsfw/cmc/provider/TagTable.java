/*
 * Describes the SQLite tag table mst_tag and supplies its seed row and its insert-time values.
 * seedData creates the root tag with ID "0", named DEFAULT_TAG_NAME, with show_number 1.
 * prepareInsertValues gives each tag inserted through it a freshly generated random UUID key and a
 * create_date. Column names come out of COLUMNS by position in the static block.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;

public class TagTable extends TableDefinition {

	/** タグテーブルのテーブル名 */
	public static final String TABLE_NAME = "mst_tag";
	
	/** タグテーブルのテーブル名＋"." */
	public static final String TABLE_PREFIX = TABLE_NAME + ".";

	/** ルートタグのタグID */
	public static final String ROOT_TAG_ID = "0";
	
	/** デフォルトタグ名：ルートタグのtag_name */
	public static final String DEFAULT_TAG_NAME = "お気に入り";
	
	/** タグID */
	public static final String COLUMN_TAG_ID;

	/** タグ名 */
	public static final String COLUMN_TAG_NAME;

	/** タグ登録順 */
	public static final String COLUMN_SHOW_NUMBER;

	/** 登録日 */
	public static final String COLUMN_CREATE_DATE;

	/** 更新日 */
	public static final String COLUMN_UPDATE_DATE;

	/** 論理削除フラグ */
	public static final String COLUMN_DELETE_FLAG;

	/** テーブル名 */
	public static final String NAME = "tag";

	/** 
	 * タグのカラム定義<br>
	 * COLUMNSのインデックスと対応しています<br>
	 * <ul>
	 * <li>0:カラム名：tag_id　属性：TEXT PRIMARY KEY コメント：タグID
	 * <li>1:カラム名：tag_name　属性：TEXT NOT NULL　コメント：タグ名
	 * <li>2:カラム名：show_number　属性：INTEGER　コメント：タグ登録順
	 * <li>3:カラム名：create_date　属性：TEXT　コメント：登録日
	 * <li>4:カラム名：update_date　属性：TEXT　コメント：更新日
	 * <li>5:カラム名：delete_flag　属性：INTEGER DEFAULT 0　コメント：論理削除フラグ
	 * </ul>
	 */
	public static final String[][] COLUMNS  = {	//0
										   {"tag_id","TEXT PRIMARY KEY"},
										   {"tag_name","TEXT NOT NULL"},		//1
										   {"show_number","INTEGER"},			//2
										   {"create_date","TEXT"},				//3
		                                   {"update_date","TEXT"},				//4
		                                   {"delete_flag","INTEGER DEFAULT 0"}	};	//5
	
	static {
		// COLUMNS row 0 is tag_id, and every constant here depends on this row order.
		COLUMN_TAG_ID = COLUMNS[0][0];
		COLUMN_TAG_NAME = COLUMNS[1][0];
		COLUMN_SHOW_NUMBER = COLUMNS[2][0];
		COLUMN_CREATE_DATE = COLUMNS[3][0];
		COLUMN_UPDATE_DATE = COLUMNS[4][0];
		COLUMN_DELETE_FLAG = COLUMNS[5][0];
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

	@Override
	public void seedData(SQLiteDatabase db) {
		//ルートタグ作成
		ContentValues values = new ContentValues();
		// This row goes straight to db.insert and not through prepareInsertValues, so it keeps the
		// fixed ID "0" and gets no create_date or update_date. Its delete_flag falls back to the
		// column default 0.
		values.put(COLUMN_TAG_ID, ROOT_TAG_ID);
		values.put(COLUMN_SHOW_NUMBER, 1);
		values.put(COLUMN_TAG_NAME, DEFAULT_TAG_NAME);
		db.insert(TABLE_NAME, null, values);	
	}
	
	@Override
	public ContentValues prepareInsertValues(ContentValues values) {
    	// A null argument is returned unchanged. Otherwise any tag_id the caller set is replaced.
    	// The 36-character UUID text is wrapped in single quotes, giving a 38-character value that
    	// begins and ends with a quote. Unlike ContentsTagTable, update_date is not set on insert.
    	if(values != null) {
    		//UUIDを生成してキーセット	
    		UUID uuid = UUID.randomUUID();
    		String tagId = uuid.toString();
    		//文字列はこれでシングルコーテーションが付くことになる
    		values.put(COLUMN_TAG_ID, "'" + tagId + "'");
    		values.put(COLUMN_CREATE_DATE, ProviderHelper.currentTimestamp());
    	}		
    	return values;
	}
	
}
