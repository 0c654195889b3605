/*
 * Builds and migrates the server-sync database from the table registry SCProviderImpl.URI_TABLE, a
 * Hashtable of BaseTable objects. On a new database, each registered table gets its CREATE TABLE,
 * its CREATE INDEX statements and its own onCreate, in that order. An upgrade from 1 to 2 adds the
 * func_flag column to the downloads table. A downgrade drops every index and table and then
 * rebuilds them through onCreate. The parent helper calls these hooks inside one transaction and
 * stamps the version afterwards.
 */
package jp.co.welrirel.bsfw.serversync.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * DB処理クラス
 * 
 */
class DatabaseHelper extends DatabaseOpenHelper {

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param name DB名
	 */
	public DatabaseHelper(final Context context, final String name) {
		// Version 2 is the schema version the parent compares with the stored one: stored 0 leads
		// to onCreate, stored 1 leads to onUpgrade(db, 1, 2), and stored 2 leads to neither.
		super(context, name, null, 2);
	}

	/**
	 * バージョン1→2のDB更新
	 * 
	 * 既存のDBを1→2にアップグレードする
	 * 
	 * @param db DB
	 */
	private void upgradeVersion1To2(final SQLiteDatabase db) {
		// Without the registry the DownloadsTable instance can't be found, so the step logs and
		// returns normally; the parent then still records version 2 even though no column was
		// added.
		if (null == SCProviderImpl.URI_TABLE) {
			ErrorReportLogger.logError(SCProviderImpl.LogTag, "URI_TABLE is null");
			return;
		}
		BaseTable downloads = SCProviderImpl.URI_TABLE.get(DownloadsTable.TABLE_NAME);
		// The ALTER TABLE runs only when the entry under the key "downloads" really is a
		// DownloadsTable; otherwise the cause is logged and the schema is left unchanged.
		if (null != downloads && downloads instanceof DownloadsTable) {
			DownloadsTable downTable = (DownloadsTable)downloads;
			downTable.addFuncFlagColumn(db);
		} else {
			if (null == downloads) {
				ErrorReportLogger.logError(SCProviderImpl.LogTag, "mst_downloads is null.");
			} else {
				ErrorReportLogger.logError(SCProviderImpl.LogTag, "invalid table:" + downloads.getTableName());
			}
		}
	}

	/**
	 * DB新規作成
	 * 
	 * 新規にDBの各テーブルを作成する
	 * 
	 * @param db DB
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		// An empty registry makes the loop below run zero times, so the database is stamped with
		// the new version but has no tables.
		if (null == SCProviderImpl.URI_TABLE) {
			// テーブル一覧が未初期化の場合は空で作成する
			SCProviderImpl.URI_TABLE = new Hashtable<String, BaseTable>();
		}
		
		// Hashtable enumeration has no fixed order, so one table's create SQL, indexes and initial
		// rows must not rely on another table being created first.
		Enumeration<BaseTable> elements = SCProviderImpl.URI_TABLE.elements();
		if(null != elements) {
			while(elements.hasMoreElements()) {
				BaseTable table = elements.nextElement();
				
				if(null == db || null == table) {
					continue;
				}
				
				// テーブルの作成
				db.execSQL(table.getCreateTableSql());
				
				// インデックスの作成
				String[] sql = table.getCreateIndexSql();
				if(null != sql) {
					for(int i=0; i < sql.length; i++) {
						// Indexes are created only after their table's CREATE TABLE has run, as
						// BaseTable requires.
						db.execSQL(sql[i]);
					}
				}
				
				// 初期データの作成
				table.onCreate(db);
				
			}
		}
	}

	/**
	 * DBバージョンアップ
	 * 
	 * バージョンの違いに応じた処理を実施する。
	 * 
	 * @param db DB
	 * @param oldVersion 古いバージョン番号
	 * @param newVersion 新しいバージョン番号
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		if(oldVersion == newVersion) {
			// 同一バージョンの場合は何もしない
			return;
		}
		
		// 古いバージョンの方が大きい場合は、テーブルを削除(DROP)してDBを作り直す
		if(oldVersion > newVersion) {

			if (null == SCProviderImpl.URI_TABLE) {
				// テーブル一覧が未初期化の場合は空で作成する
				SCProviderImpl.URI_TABLE = new Hashtable<String, BaseTable>();
			}
			
			Enumeration<BaseTable> elements = SCProviderImpl.URI_TABLE.elements();
			if(null != elements) {
				while(elements.hasMoreElements()) {
					BaseTable table = elements.nextElement();
					
					if(null == db || null == table) {
						continue;
					}
					
					// インデックスの削除（削除用SQL取得）
					String[] sql = table.getDropIndexSql();
					// getDropIndexSql returns null when a table declares no indexes; otherwise
					// each index is dropped before its table.
					if(null != sql) {
						for(int i=0; i < sql.length; i++) {
							db.execSQL(sql[i]);
						}
					}
					
					// テーブルの削除
					db.execSQL(table.getDropTableSql());
					
				}
			}
			
			// DBの作り直し
			onCreate(db);
			
			// Returning here keeps a rebuilt database from also running the forward-migration
			// steps below.
			return;
		}

		ErrorReportLogger.logInfo(SCProviderImpl.LogTag, "start upgrading. oldVer:" + oldVersion + " newVer:" + newVersion);

		// Only the 1→2 step exists; any other forward pair, such as 1→3, gets just the two log
		// lines and no schema change.
		if (oldVersion == 1 && newVersion == 2) {
			// バージョン1→2のアップグレード処理
			upgradeVersion1To2(db);
		}

		ErrorReportLogger.logInfo(SCProviderImpl.LogTag, "end upgradging");

	}

}
