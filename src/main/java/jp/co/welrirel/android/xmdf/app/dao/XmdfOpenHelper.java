/*
 * Opens the app's SQLite file at version 1 with empty creation and upgrade hooks, so it creates
 * and changes no tables itself. reset deletes the file and returns a fresh helper for the same
 * name.
 */
package jp.co.welrirel.android.xmdf.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XmdfOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this version makes SQLiteOpenHelper call onUpgrade, which does nothing here.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "xmdf.db";
	// コンテキスト
	private Context context = null;
	
	/**
	 * コンストラクタ
	 */
	public XmdfOpenHelper( Context context ) {
		super( context, DB_NAME,null, DB_VERSION );
		// コンテキスト
		this.context = context;
	}
	
	
	@Override
	public void onCreate( SQLiteDatabase db ) {
	}
	
	
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
	}
	
	
	/**
	 * データベースファイルの削除<br>
	 */
	private void deleteDatabaseFile() {
		
		// データベースがオープンできた場合削除する
		if( super.getWritableDatabase() != null ) {
			context.deleteDatabase( DB_NAME );
		}
	}
	
	
	/**
	 *   データベースを再作成する（ファイルを削除して、同じ名前で再生成する)
	 * 
	 * ＜注意＞ この関数を呼び出した場合以降、元の変数ではデータベースは使用出来ない。<br>
	 * 
	 */
	public XmdfOpenHelper reset() {
		// データベースファイルを削除
		this.deleteDatabaseFile();
		
		// 新規にデータベースを作成
		return new XmdfOpenHelper( this.context );
	}
}
