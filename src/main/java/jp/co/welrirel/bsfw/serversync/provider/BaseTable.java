package jp.co.welrirel.bsfw.serversync.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * 
 * テーブルベースクラス
 * 
 * テーブル作成のベースとなる抽象クラス
 * ベースクラスではカラム定義等の取得はできない
 * カラム定義はDatabaseHelperのonCreateで使用される
 * 各テーブルで定義する必要があるため、適宜上書きすること
 * 
 */
public abstract class BaseTable {
	/** カラム定義配列(COLUMNS)の名称指定index */
	protected static final int NAME_INDEX = 0;
	/** カラム定義配列(COLUMNS)の型指定index */
	protected static final int TYPE_INDEX = 1;

	/** ログタグ */
	private static final String TAG = BaseTable.class.getSimpleName();

	/**
	 * テーブル作成用カラム定義取得
	 * 
	 * カラム定義を取得
	 * 
	 * @return カラム定義
	 */
	public abstract String[][] getColumns();

	/**
	 * URIパス名を取得
	 * 
	 * @return URIパス名
	 */
	public abstract String getUriPath();
	
	/**
	 * 更新時追加パラメータ取得
	 * 
	 * ベースクラスでは引数をそのまま返す
	 * 
	 * @param values 更新情報
	 * @return 更新値
	 */
	public ContentValues prepareUpdateValues(final ContentValues values) {
		return values;
	}

	/**
	 * 追加時挿入値追加
	 * 
	 * ベースクラスでは引数をそのまま返す
	 * 
	 * @param values 追加値
	 * @return 挿入値
	 */
	public ContentValues prepareInsertValues(final ContentValues values) {
		return values;
	}

	/**
	 * テーブル初期実行
	 * 
	 * テーブル作成時の初期処理が必要な場合に使用
	 * 
	 * @param db DB
	 */
	public void onCreate(final SQLiteDatabase db) {
	}

	/**
	 * テーブル名を取得
	 * 
	 * @return テーブル名
	 */
	public abstract String getTableName();
	
	/**
	 * インデックス定義取得
	 * 
	 * テーブル作成用インデックス定義を取得
	 * ベース版では無し（null)を返す
	 * 
	 * @return インデックス定義配列
	 */
	public String[][] getIndexes() {
		// A null result means the table has no indexes; both index SQL builders then return null.
		return (String[][]) null;
	}
	
	/**
	 * テーブル作成用SQL取得
	 * 
	 * 各テーブルのcolumnsから、テーブル作成用SQLを構築して返す
	 * 
	 * @return CREATE TABLE SQL文字列
	 */
	public String getCreateTableSql() {
		// A new StringBuffer is never null, so the empty-string return below cannot occur for this
		// reason.
		StringBuffer sql = new StringBuffer();
		String[][] columns;
		
		// CREATE
		if (null == sql) {
			return "";
		}
		
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(getTableName());
		sql.append(" (");
		
		// COLUMNS
		columns = getColumns();
		// A null column list yields an empty string, which execSQL would be handed as is.
		if (null == columns) {
			return "";
		}
		for (int i = 0; i < columns.length; i++) {
			String[] column = columns[i];
			
			sql.append(column[NAME_INDEX]);
			sql.append(" ");
			sql.append(column[TYPE_INDEX]);
			sql.append(",");
		}
		
		// 最後のカラムの後ろについてしまう「,」を削除
		sql.delete(sql.length() - 1, sql.length());
		
		// CLOSE
		sql.append(");");
		
		return sql.toString();
	}
	
	/**
	 * テーブル削除用SQL取得
	 * 
	 * テーブル削除用SQLを構築して返す
	 * 
	 * @return DROP TABLE SQL文字列
	 */
	public String getDropTableSql() {
		StringBuffer sql = new StringBuffer();
		
		// DROP
		sql.append("DROP TABLE if exists ");
		sql.append(getTableName());
		
		return sql.toString();
	}
	
	/**
	 * テーブル作成後追加処理用SQL取得　
	 * 
	 * ベースクラスでは常にnullを返す
	 * 
	 * @return SQL文字列
	 */
	public String getExtraSql() {
		return null;
	}
	
	/**
	 * 初期挿入値取得　
	 * 
	 * ベースクラスでは常にnullを返す
	 * 
	 * @return 初期挿入値
	 */
	public ContentValues getDefaultValues() {
		return null;
	}
	
	/**
	 * インデックス作成用SQL取得
	 * 
	 * テーブル作成済状態で呼び出す事
	 * 
	 * @return CREATE INDEX SQL文字列配列
	 */
	public String[] getCreateIndexSql() {
		String[][] indexes;
		String[] sql;
		
		// INDEX
		indexes = getIndexes();
		
		if(null == indexes) {
			return null;
		} else {
			// SQLの生成
			sql = new String[indexes.length];
			
			for(int i=0; i < indexes.length; i++) {
				// Each index row is {name, column list}, e.g. {"idx_a", "a, b"} becomes "CREATE
				// INDEX idx_a ON tbl (a, b);".
				sql[i] = new StringBuffer().append("CREATE INDEX ")
											.append(indexes[i][0])
											.append(" ON ")
											.append(getTableName())
											.append(" (")
											.append(indexes[i][1])
											.append(");")
											.toString();
			}
		}
		
		return sql;
	}
	
	/**
	 * インデックス削除用SQL配列
	 * 
	 * @return DROP INDEX SQL文字列配列
	 */
	public String[] getDropIndexSql() {
		String[][] indexes;
		String[] sql;
		
		// INDEX
		indexes = getIndexes();
		
		if(null == indexes) {
			return null;
		} else {
			// SQLの生成
			sql = new String[indexes.length];
			
			for(int i=0; i < indexes.length; i++) {
				sql[i] = new StringBuffer().append("DROP INDEX ")
											.append(indexes[i][0])
											.append(";")
											.toString();
			}
		}
		
		return sql;
	}
	
	/**
	 * テーブルにカラムを追加
	 * 
	 * 引数やカラム定義が不正な場合はログを出力して何もしない
	 * タイプにデフォルト等のstrをつけたい場合は、
	 * TYPE "STRING"とする事で可能
	 * 
	 * @param db DB
	 * @param index COLUMNSの配列Index
	 * @param columns カラム定義配列
	 */
	protected void addColumn(final SQLiteDatabase db, final int index, final String[][] columns) {
		// Only the first row's width is checked, and a negative index is not rejected.
		if (null == db || null == columns || 0 == columns.length
				|| columns.length <= index
				|| columns[0].length <= TYPE_INDEX) {
			ErrorReportLogger.logError(TAG, "invalid param");
			return;
		}
		
		String colName = columns[index][NAME_INDEX]
				, colType = columns[index][TYPE_INDEX];
		
		if (null == colName || null == colType || 0 == colName.length() || 0 == colType.length()) {
			ErrorReportLogger.logError(TAG, "invalid column");
			return;
		}
		
		String tableName = getTableName();
		
		// The type text is inserted verbatim, so a type such as "INTEGER NOT NULL DEFAULT 0"
		// carries its constraints into ALTER TABLE.
		db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + colName + " " + colType);
		
		ErrorReportLogger.logInfo(TAG, String.format("ALTER TABLE %s ADD COLUMN %s %s", tableName, colName, colType));
	}
	
}
