/*
 * SQLite open helper with fixed version 1 whose create and upgrade hooks do nothing, so tables
 * come from DaoBase.createTable. reCreateDB opens the database once, deletes its file by name, and
 * returns a new XmdfOpenHelper built on the stored context.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.welrirel.android.xmdf.app.dao.XmdfOpenHelper;

public class DaoDBOpenHelper extends SQLiteOpenHelper{
	private static final int DATABASE_VARSION = 1;

	private String _dbName = null;
	private Context mContext = null;

	public DaoDBOpenHelper(Context context, String name){
		super(context, name, null, DATABASE_VARSION);
		_dbName = name;
		mContext = context;
	}
	
	private void deleteDB() {
        if(super.getWritableDatabase() != null) {
        	mContext.deleteDatabase(_dbName);
        }
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public XmdfOpenHelper reCreateDB() {
		deleteDB();
		return new XmdfOpenHelper( mContext );
	}

}
