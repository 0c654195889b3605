package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;

/**
 * Notice information table that uses a delete_flag soft delete. Of these columns, only type, title
 * and not_after are required.
 */
public class InformationTable extends  TableDefinition {
	
	/** テーブル名 */
	public static final String NAME = "information";
	
	/** お知らせ情報テーブルのテーブル名 */
	public static final String TABLE_NAME = "mst_information";
	
	/** お知らせ情報テーブルのテーブル名＋"." */
	public static final String TABLE_PREFIX = TABLE_NAME + ".";

	/** 論理削除フラグ：無効*/
	public static final  int FLAG_FALSE = 0;
		
	/** 論理削除フラグ：有効*/
	public static final  int FLAG_TRUE = 1;
	
	/** ID */
	public static final String COLUMN_ID;

	/** お知らせ種類 */
	public static final String COLUMN_TYPE;

	/** 件名 */
	public static final String COLUMN_TITLE;

	/** リリース日時 */
	public static final String COLUMN_RELEASE_DATE;

	/** 既読日時 */
	public static final String COLUMN_READ_DATE;
	
	/** ファイルパス */
	public static final String COLUMN_FILE_PATH;

	/** 掲載終了日時 */
	public static final String COLUMN_NOT_AFTER;
	
	/** 削除フラグ */
	public static final String COLUMN_DELETE_FLAG;
	
	/** MIMEタイプ */
	public static final String COLUMN_MIME_TYPE;
	
	/** 
	 * お知らせのカラム定義<br>
	 * COLUMNSのインデックスと対応しています<br>
	 * <ul>
	 * <li> 0:　カラム名：_id　属性：TEXT PRIMARY KEY コメント：ID
	 * <li> 1:　カラム名：type　属性：INTEGER NOT NULL　コメント：お知らせ種類
	 * <li> 2:　カラム名：title　属性：TEXT NOT NULL　コメント：件名
	 * <li> 3:　カラム名：release_date　属性：TEXT　コメント：リリース日時
	 * <li> 4:　カラム名：read_date　属性：TEXT DEFAULT NULL　コメント：既読日時
	 * <li> 5:　カラム名：file_path　属性：TEXT　コメント：ファイルパス
	 * <li> 6:　カラム名：not_after　属性：TEXT NOT NULL　コメント：掲載終了日時</li>
	 * <li> 7:　カラム名：delete_flag　属性：INTEGER DEFAULT 0　コメント：論理削除フラグ</li>
	 * <li> 8:　カラム名：mime_type　属性：TEXT　コメント：MIMEタイプ</li>
	 * </ul>
	 */
	public static final String[][] COLUMNS  = {{"_id","TEXT PRIMARY KEY"},			//0
											 {"type","INTEGER NOT NULL"},			//1
											 {"title","TEXT NOT NULL"},				//2
											 {"release_date","TEXT"},				//3
											 {"read_date","TEXT DEFAULT NULL"},		//4
											 {"file_path","TEXT"},					//5
											 {"not_after","TEXT NOT NULL"},			//6
											 {"delete_flag","INTEGER DEFAULT 0"},	//7
		 									 {"mime_type","TEXT"}};					//8
	
	static {
		/** ID */
		COLUMN_ID = COLUMNS[0][0];
		/** お知らせ種類 */
		COLUMN_TYPE = COLUMNS[1][0];
		/** 件名 */
		COLUMN_TITLE = COLUMNS[2][0];
		/** リリース日時 */
		COLUMN_RELEASE_DATE = COLUMNS[3][0];
		/** 既読日時 */
		COLUMN_READ_DATE = COLUMNS[4][0];
		/** ファイルパス */
		COLUMN_FILE_PATH = COLUMNS[5][0];
		/** 掲載終了日時 */
		COLUMN_NOT_AFTER = COLUMNS[6][0];
		/** 削除フラグ */
		COLUMN_DELETE_FLAG = COLUMNS[7][0];
		/** MIMEタイプ */
		COLUMN_MIME_TYPE = COLUMNS[8][0];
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
	/**
	 * Rows flagged as deleted (1) are hidden by default; rows at 0, the column default, stay
	 * visible.
	 */
	@Override
	public String getDefaultSelection() {
		return TABLE_PREFIX + COLUMN_DELETE_FLAG + " != 1";
	}
	
	/**
	 * A logical delete sets only delete_flag; unlike the contents-tag table, no timestamp is
	 * updated.
	 */
	@Override
	public ContentValues getDefaultValues() {
		ContentValues values = new ContentValues();
		values.put(COLUMN_DELETE_FLAG, 1);
		return values;
	}
}
