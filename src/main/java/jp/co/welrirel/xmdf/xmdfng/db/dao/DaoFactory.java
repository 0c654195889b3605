/*
 * Keeps one pool entry per database name, shared statically by all callers, holding the factory,
 * its open helper and the opened database in slots 0, 1 and 2. getInstance creates the entry on
 * first use; getReadableDatabase then opens the database lazily and caches it in slot 2. closeDB
 * and closeDBAll close what an entry holds and drop it, so the next getInstance for that name
 * builds a fresh factory and helper.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DaoFactory {
	
	
	// Pool entry per database name: { DaoFactory, DaoDBOpenHelper, SQLiteDatabase }
	private static HashMap _dbPool = new HashMap();
	
	private DaoFactory(Context context,String dbName) {
		Object[] dbInfo = (Object[]) _dbPool.get(dbName);
		if( dbInfo == null ){
			// The application context is stored so the pooled helper does not hold on to an
			// activity or other short-lived Context.
			_dbPool.put(dbName, new Object[]{ null, new DaoDBOpenHelper(context.getApplicationContext(), dbName), null });
		}else if( dbInfo[1] == null ){
			dbInfo[1] = new DaoDBOpenHelper(context.getApplicationContext(), dbName);
		}
	}
	
	public static void closeDB( String dbName ){
		if( _dbPool.containsKey(dbName) ){
			SQLiteDatabase db = (SQLiteDatabase) ((Object[])_dbPool.get(dbName))[2];
			db.close();
			DaoDBOpenHelper dbOpenHelper = (DaoDBOpenHelper) ((Object[])_dbPool.get(dbName))[1];
			dbOpenHelper.close();
			_dbPool.remove(dbName);
		}
	}
	
	public static void closeDBAll(){
		Set pools = _dbPool.keySet();
		Iterator it = pools.iterator();
		while( it.hasNext() ){
			String key = (String) it.next();
			SQLiteDatabase db = (SQLiteDatabase) ((Object[])_dbPool.get(key))[2];
			if( db != null ){
				db.close();
			}
			DaoDBOpenHelper dbOpenHelper = (DaoDBOpenHelper) ((Object[])_dbPool.get(key))[1];
			dbOpenHelper.close();
			// Removing through the iterator avoids the concurrent modification error that
			// _dbPool.remove would raise mid-loop.
			it.remove();
		}
	}
	
	public static DaoFactory getInstance(Context context,String dbName) {
		DaoFactory daof;
		if( _dbPool.containsKey(dbName) ){
			daof = (DaoFactory) ((Object[])_dbPool.get(dbName))[0];
		}else{
			daof = new DaoFactory(context,dbName);
			// The constructor has already put an entry, so this normally takes the else branch and
			// only fills slot 0.
			if( _dbPool.get(dbName) == null ){
				_dbPool.put(dbName, new Object[]{ daof, null, null });
			}else{
				((Object[])_dbPool.get(dbName))[0] = daof;
			}
		}
		return daof;
	}
	
	/**
	 * Reopens when a writable database is requested and the pooled one is read-only.
	 * A readonly request reuses the pooled database, writable or not, since both serve reads.
	 * An unknown name returns null.
	 */
	private SQLiteDatabase setSQLiteDatabase(String dbName,boolean readonly) {
		SQLiteDatabase sqliteDatabase = null;
		if( _dbPool.containsKey(dbName) ){
			sqliteDatabase = (SQLiteDatabase) ((Object[])_dbPool.get(dbName))[2];
			if( sqliteDatabase != null ){
				if( !readonly && sqliteDatabase.isReadOnly() ){
					sqliteDatabase.close();
					sqliteDatabase = null;
				}
			}
			if( sqliteDatabase == null ){
				sqliteDatabase = ((DaoDBOpenHelper) ((Object[])_dbPool.get(dbName))[1]).getReadableDatabase();
				Object[] dbInfo = (Object[]) _dbPool.get(dbName);
				dbInfo[2] = sqliteDatabase;
				_dbPool.put(dbName,dbInfo);
			}
		}
        return sqliteDatabase;
	}
	
	public SQLiteDatabase getReadableDatabase(String dbName) {
		return setSQLiteDatabase(dbName,true);
	}
}
