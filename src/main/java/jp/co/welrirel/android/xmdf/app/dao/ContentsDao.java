/*
 * Wraps BookHistoryTable so the app can record which books were opened, passing counts, inserts,
 * deletes and queries through to the table. Only deleteContents adds logic, running an insert of
 * one contents name inside a transaction. The returned cursors are not closed here, so the caller
 * must close them.
 */
package jp.co.welrirel.android.xmdf.app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.app.database.BookHistoryTable;

/**
 * 開いたことのあるブックのコンテンツ名をDBで管理するクラス<br>
 * DBアクセスラッパーとして機能するクラス<br> 
 * オブジェクトひとつにつき、ひとつのデータベースだけを操作すること。<br>
 * 
 */
public class ContentsDao {

	// 文字列保持用カラム名
	public static final String CONTENTS_NAME_COLUMN = "contentsName";
	// 時間保持用カラム名
	public static final String TIMESTAMP_COLUMN = "timestamp";

	// ＤＢテーブルアクセスクラス
	private BookHistoryTable table = null;
	
	
	/**
	 * コンストラクタ<br>
	 */
	public ContentsDao( SQLiteDatabase db ) {
		this.table = new BookHistoryTable( db );
	}

	
	/**
	 * 現在の履歴件数を取得する<br>
	 * 
	 * @return 履歴件数
	 */
	public long countContents() {
		// 現在の履歴件数を取得
		return table.countRows();
	}
	
	
	/**
	 * ContentsDaoに対して新しい履歴を追加する。<br>
	 * 
	 * @param values 追加する履歴。
	 * @return long値。0未満で失敗を表すので注意<br>
	 * （insertの返値の仕様）</br>
	*/
	public long insertContents( ContentValues values ) {
		return table.insertRow( values );
	}
	
	/**
	 * ContentsDaoに対して新しい履歴を追加する。<br>
	 * 
	 * @param newContents 追加する履歴。
	 * @return 保存処理の結果
	 */
	public long deleteContents( String newContents ) {
		
		//トランザクションを開始
		table.beginTransaction();
		// The count is not used, and the insert result is returned. If insertContent throws,
		// endTransaction runs without setTransactionSuccessful, so nothing is committed.
		try {
			// 保存数を取得する。
			countContents();
			
			// データベースに保存
			long result = table.insertContent( newContents );
			
			//トランザクション成功を設定
			table.setTransactionSuccessful();
			return result;
		}
		finally {
			//このスコープを抜けるときに必ずトランザクションを終了する
			table.endTransaction();
		}
	}
	

	/**
	 * 指定されたデータをテーブルから一括削除する<br>
	 * 
	 * @return 一括削除された行の数
	 * 
	 */
	public long updateContents( String whereClause, String[] whereArgs ) {
		// Rows matching whereClause and whereArgs are deleted, whatever the method name says, and
		// the number of deleted rows is returned.
		return table.deleteWhere( whereClause, whereArgs );
	}


	/**
	 * 指定されたエントリをテーブルから取り出す<br>
	 * 
	 * @return 取得結果のカーソル
	 * 
	 */
	public Cursor queryContents( String[] columns, String selection,
			String[] selectionArgs, String groupBy ) {
		return table.queryRows( columns, selection, selectionArgs, groupBy );
	}

	
	public Cursor queryAllContents() {
		return table.queryAll();
	}
	
	
	/**
	 * @return ブックを途中まで読んだ情報
	 */
	public String getContentsInfo(){
		return table.getFirstContentsName();
	}
}
