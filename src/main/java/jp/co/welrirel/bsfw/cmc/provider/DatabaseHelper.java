/*
 * Opens and caches one read-write SQLite connection, picking an external-storage path or an
 * internal path seeded from a bundled asset, then brings the file up to date in two stages.
 * getWritableDatabase checks the storage (mount state, parent directories, write permission) and
 * opens or creates the file. It then runs onCreate or onUpgrade against the SQLite user version,
 * and onDowngrade against a version kept in the mst_config table. Last come onOpen and the
 * preinstall update, after which the connection replaces the cached one. The initializing flag
 * rejects a re-entrant open and a close2 made during setup; subclasses supply the schema
 * callbacks.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import jp.co.welrirel.bsfw.serversync.HardwareIdReader;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

/**
 * DBヘルパークラス
 * 
 */
public abstract class DatabaseHelper {
	
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private final Context context;
    private final SQLiteDatabase.CursorFactory cursorFactory;
    private final String databasePath;
    /**
     * Target SQLite user version; a stored value of 0 means a new file and leads to onCreate.
     */
    private final int version;
    /**
     * Target for the db_version row in mst_config, checked separately from the SQLite user
     * version.
     */
    private final int newVersion;
    
    private final boolean readOnly = false;
    
    /**
     * Cached connection, returned as is while it stays open and writable; replaced only once a new
     * one has passed every setup step.
     */
    private SQLiteDatabase database = null;
    /**
     * True only while getWritableDatabase is building a connection; getWritableDatabase and close2
     * throw IllegalStateException if called during that time.
     */
    private boolean initializing = false;
    
    /**
     * コンストラクタ
     * 
     * @param context
     * @param databasePath
     * @param cursorFactory
     * @param version
     * @param newVersion
     */
    public DatabaseHelper(Context context, String databasePath, SQLiteDatabase.CursorFactory cursorFactory, int version, int newVersion) {
        // A user version of 0 is what marks a new database, so a target of 0 could never be told
        // apart from an empty file.
        if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);
        this.context = context;
        this.databasePath = databasePath;
        this.cursorFactory = cursorFactory;
        this.version = version;
        this.newVersion = newVersion;
    }

    /**
     * onCreateをオーバーライドする。
     * 
     * @param database
     */
    public abstract void onCreate(SQLiteDatabase database);

    /**
     * 改Ver時のアップグレード処理
     * 
     * @param db     DBオブジェクト
     * @param oldVer 旧Ver
     * @param newVer 新Ver
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVer, int newVer);

    /**
     * mst_config の db_version が異なる場合の移行処理
     * 
     * @param db	DBオブジェクト
     * @param oldVer 旧Ver
     * @param newVer 新Ver
     */
    public abstract void onDowngrade(SQLiteDatabase db, int oldVer, int newVer);

    /**
     * onOpenをオーバーライド、オプションの状態を設定する
     * 
     * @param database
     */
    public void onOpen(SQLiteDatabase database) {
    }

    /**
     * 書き込み可能featureを使ってデータベースを作成、オープンする。
     * 
     * DBのオープンに失敗したら例外を投げる。
     * 
     * @return 読み書き可能なデータベース、取得できない場合は null
     * @throws SQLiteException DBのオープンに失敗した場合
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
    	// A read-only or closed cached connection falls through and is replaced by a new one.
    	if(database != null && database.isOpen() && !database.isReadOnly()) {
    	    return database;
    	}
    	// Guards against a callback such as onCreate or onUpgrade calling back into this method
    	// while setup is running.
    	if(initializing) throw new IllegalStateException("getWritableDatabase called recursively");

    	// 対応機種の場合、事前にIDストアを移行する。
        if (HardwareIdReader.isModelSupported()) {
            IdStoreMigrator.migrateIdStore(context);
        }

        // Stays false on every early return and exception, so the finally block closes any
        // connection opened before the failure.
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            initializing = true;
            // A null path gives null without an exception; the finally block still clears
            // initializing.
            if(databasePath == null){
            	return db;
            }
            
            // ExternalStorage 上か判定、上の場合のみ DummyFile のチェック
            if(databasePath.startsWith(ExternalStorage.getStorageDirectory().getPath())){

            	// 外部ストレージ側 ==================================================
            	// ExternalStorageState のチェック
            	if( ! ExternalStorage.getStorageState().equals("mounted")){
            		// Any state other than "mounted" gives null instead of an exception.
            		return db;
            	}

            	File databaseFile = new File(databasePath);
            	if (!databaseFile.exists()) {
            		// Space and directory checks run only when the file still has to be created.
            		ProviderHelper.checkSpaceAvailable();
            		File databasePathFile = databaseFile.getParentFile();
            		if(databasePathFile == null){
            			// getParentFile is null when the path has no directory part.
            			throw new SQLiteFullException("sdcard is full: cannot get parent path");
            		}
            		else if(!databasePathFile.exists()){
            			if(!databasePathFile.mkdirs()){
            				throw new SQLiteFullException("sdcard is full: cannot create parent directory");
            			}
            			else {
	            			// Made only when the parent directories were just created, and with
	            			// mkdir, so its own parent must already exist.
	            			File cdp = new File(ContentManagerConnectorProviderImpl.CONTENTS_PATH);
		            		if(!cdp.mkdir()){
		            			throw new SQLiteFullException("sdcard is full: cannnot create contents directory");
		            		}
            			}
            		}
            		if(!databasePathFile.canWrite()){
        				throw new SQLiteFullException("sdcard is full: cannot get write permission");
            		}
            	}

            	// ダミーファイルの作成
            	ProviderHelper.createDummyFile();

        		// A new file is created here, and any old backup is deleted because it belongs to
        		// a database that is gone.
        		if (!databaseFile.exists()) {
        			db = SQLiteDatabase.openOrCreateDatabase(databasePath, cursorFactory);
        			File backup = ContentManagerConnectorProviderImpl.getBackupDatabaseFile(context);
	            	if(backup.exists()){
	            		backup.delete();
	            	}
        		} else {
        			try {
        				// An existing file is opened read-write and then backed up.
        				db = SQLiteDatabase.openDatabase(databasePath, cursorFactory, SQLiteDatabase.OPEN_READWRITE);
        				// バックアップファイルを作成
        				ContentManagerConnectorProviderImpl.backupDatabaseFile(context);
					} catch (SQLException e) {
						// オープンに失敗した場合、DBファイルが無いか暗号化・非DBと判定されたら破損扱いとする。
						File dbFile = new File(databasePath);
						// A file that is missing after a failed open is reported as corrupt rather
						// than rethrown.
						if(!dbFile.exists()){
							throw new SQLiteDatabaseCorruptException("Database file is corrupt on SQLiteDatabase.openDatabase");
						}
						String message = e.getMessage();
						// Only this exact message deletes the file; any other SQLException is
						// rethrown with the file kept.
						if( message.equals("file is encrypted or is not a database") ){
							dbFile.delete();
							throw new SQLiteDatabaseCorruptException("Database file is corrupt on SQLiteDatabase.openDatabase");
						}
						throw e;
					}
        		}
            }
            else {

            	// 内部ストレージ側 ==================================================

        		File databaseFile = ProviderHelper.getDatabaseFile(context, databasePath);
        		// Unlike the external path, a directory problem here returns null instead of
        		// throwing.
        		File databasePathFile = databaseFile.getParentFile();
            	if(databasePathFile.exists()){
            		if(!databasePathFile.canWrite()){
            			return db;
            		}
            	}
            	else {
            		if(!databasePathFile.mkdirs()){
            			return db;
            		}
            	}

        		// プリインストールデータベースがまだ存在しない場合コピー
            	if (!databaseFile.exists()) {
            		// A missing internal database is seeded from the bundled asset; a failed copy
            		// returns null.
            		if(!copyAsset(context.getResources().getAssets(),
            				ContentManagerConnectorProviderImpl.PRE_READONLY_DB_PATH, databaseFile.getPath())){
            			Log.e(TAG, "cannot copy src=" + ContentManagerConnectorProviderImpl.PRE_READONLY_DB_PATH +
            					" dest=" + databaseFile.getPath());
            			return db;
            		}
            	}
            	// データベースが存在する場合アップデートされたか確認
            	else {
            		// データベースに書き込み権限が無い場合
            		if(!databaseFile.canWrite()){
            			// An existing file that cannot be written gives null.
            			return db;
            		}
            		// 旧手引きバージョンを取得
            		int oldVersion = PreinstallDataLoader.getStoredCount(context, 2);
            		// 新手引きバージョンを取得
            		int newVersion = PreinstallDataLoader.getAssetVersion(context, 2);
            		// 手引きバージョンが古い場合上書きする
					if( oldVersion < newVersion ){
						// データベースにMANUALを情報を削除
						Log.v(TAG, "update prein manual:oldVer:" + oldVersion + "newVer:" + newVersion);
						// For example, a stored count of 3 and an asset version of 4 remove the
						// MANUAL rows from both tables before the open below.
						SQLiteDatabase manualDb = null;
						try {
							manualDb = SQLiteDatabase.openDatabase(databaseFile.getPath(), cursorFactory,
									SQLiteDatabase.OPEN_READWRITE);
							manualDb.execSQL("delete from all_bookmark_info where contents_id='MANUAL'");
	                		manualDb.execSQL("delete from mst_contents where contents_id='MANUAL'");
							// This separate handle is closed so that only the connection opened
							// afterwards stays in use.
							manualDb.close();
						} catch (SQLException ex) {
							Log.e(TAG, "MANUAL table cannot delte.try database init");
							Log.e(TAG, ex.getMessage());
							if(manualDb != null){
								manualDb.close();
							}
							// 派生データベースを削除
							FilenameFilter filter = new DatabaseFileFilter(this);
							// If the delete fails, every file in the directory whose name starts
							// with books.db is removed and the asset is copied afresh.
							File parentDir = new File(databasePathFile.getAbsolutePath());
							File[] children = parentDir.listFiles(filter);
							for(int i = 0; i < children.length; i++){
								File child = children[i];
								child.delete();
							}
							// コピー
							if(!copyAsset(context.getResources().getAssets(),
			        				ContentManagerConnectorProviderImpl.PRE_READONLY_DB_PATH,
			        				databaseFile.getPath())){
			        			Log.e(TAG, "cannot copy src=" + ContentManagerConnectorProviderImpl.PRE_READONLY_DB_PATH +
			            					" dest=" + databaseFile.getPath());
			        			return db;
			            	}
						}
					}
            	}

        		// プリインストールデータベースを読み書き可能でオープンする。
        		db = SQLiteDatabase.openDatabase(databaseFile.getPath(), cursorFactory, SQLiteDatabase.OPEN_READWRITE);
            }

            // 同期書き込みオプションを設定する。
            db.execSQL("PRAGMA synchronous=2");
            
        	// For example, a new file reads 0 and gets onCreate; a stored 1 with a target of 3
        	// gets onUpgrade(db, 1, 3). Either way the new version is set inside the same
        	// transaction, so a throwing callback leaves the version unchanged.
        	final int oldVer = db.getVersion();
            if (oldVer != version) {
                db.beginTransaction();
                try {
                    if (oldVer == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, oldVer, version);
                    }
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } catch (SQLiteException e) {
                	Log.e(TAG, e.getMessage());
                	e.printStackTrace();
                    throw e;
                } finally {
                    db.endTransaction();
                }
            }
            
            final int oldNewVer;
            // readDbVersion gives 1 when the row is missing, so onDowngrade also runs in the
            // upward direction; for example, a stored 2 and a target of 3 call onDowngrade(db, 2,
            // 3) and then save 3.
            oldNewVer = readDbVersion(db); 

            if (oldNewVer != newVersion) {
                db.beginTransaction();
                try {
                	onDowngrade(db, oldNewVer, newVersion);
                    saveDbVersion(db, newVersion);
                    db.setTransactionSuccessful();
                } catch (SQLiteException e) {
                	e.printStackTrace();
                    throw e;
                } finally {
					db.endTransaction();
                }
            }

            // オプションの状態を設定する。
            onOpen(db);
			// Uses the same prefix test as the start of the method: type 1 for external storage,
			// type 2 for internal.
			if (databasePath.startsWith(ExternalStorage.getStorageDirectory().getPath())) {
				PreinstallDataLoader.update(context, 1, db);
			}
			else { // 内部ストレージ
				PreinstallDataLoader.update(context, 2, db);
			}

            // The old cached connection is closed only now, after the new one is fully set up;
            // errors from that close are ignored.
            initializing = false;
            if (this.database != null) {
                try { this.database.close(); } catch (Exception e) { }
            }
            this.database = db;
            success = true;
            return db;
        } catch (SQLiteException e) {
        	Log.e(TAG, e.getMessage());
        	e.printStackTrace();
        	throw e;
        } finally {
        	initializing = false;
            // A connection opened before a failure is closed here, so it is never left open
            // without being cached.
            if(!success && db != null) db.close();
        }
    }
    
    /**
     * DBバージョンを mst_config に保存する。
     * 
     * @param db dbオブジェクト
     * @param dbPageVer 保存対象のDBバージョン
     */
    private void saveDbVersion(SQLiteDatabase db, int dbPageVer){
		// Stored as an Integer; readDbVersion reads it back as a string and parses it.
		ContentValues cv = new ContentValues();
		cv.put("value", Integer.valueOf(dbPageVer));
		// Updates an existing row first and inserts one with key db_version only when no row
		// matched.
		int updCount = db.update("mst_config", cv, "key='db_version'", null);
		if(updCount < 1){
			cv.put("key", "db_version");
			db.insert("mst_config", null, cv);
		}
    }
	
	/**
	 * assetからファイルをコピーする。
	 * 
	 * @param srcPath	コピー元ファイルのあるパス
	 * @param destPath	コピーするファイルのパス
	 */
	private boolean copyAsset(AssetManager assetMgr, String srcPath, String destPath){
		boolean result = false;
		try {
			// An IOException from open gives false; once the stream is open, copyStream closes it.
			result = copyStream(assetMgr.open(srcPath), destPath);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * ストリームからファイルをコピーする。
	 * 
	 * @param src	コピー元ストリーム
	 * @param destPath	コピーするファイルのパス
	 */
	private boolean copyStream(InputStream src, String destPath){
		boolean result = false;
        // Copies in 4096-byte chunks until read returns a negative count at end of stream.
        byte[] buffer = new byte[4096];
        FileOutputStream out = null;
        try {
	        out = new FileOutputStream(destPath);
	        while(true){
				int read = src.read(buffer);
				if (read < 0) break;
				out.write(buffer, 0, read);
			}
			result = true;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			// Both streams are closed whether or not the copy succeeded, so callers hand over the
			// input stream; errors from close are ignored.
			try{
				if(src != null) src.close();
			}catch(IOException e){
			}
			try{
				if(out != null) out.close();
			}catch(IOException e){
			}			
		}
		
		return result;
	}

	/**
	 * ファイルをコピーする。
	 * 
	 * @param srcPath	コピー元ファイルのあるパス
	 * @param destPath	コピーするファイルのパス
	 */
	private boolean copyFile(String srcPath, String destPath){
		boolean result = false;
		try {
			// A missing source gives false; the opened stream is closed inside copyStream.
			FileInputStream is = new FileInputStream(srcPath);
			result = copyStream(is, destPath);
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	private int readDbVersion(SQLiteDatabase db){
		String sql = "SELECT value FROM mst_config WHERE key='db_version'";
		// Default used when the cursor is null, the row is missing or the value does not parse as
		// an integer.
		int dbVer = 1;

		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Only the first matching row is read.
				cursor.moveToFirst();
				String version = cursor.getString(0);
				try{
					dbVer = Integer.parseInt(version);
				} catch(Exception e){
				}
			}
			cursor.close();
		}
		return dbVer;
	}

    /**
     * データベースを閉じる。
     * 接続がオープンしているときだけ有効に動作する。
     */
    public synchronized void close2() {
        // Closing while getWritableDatabase is setting up would drop the connection being built,
        // so it is rejected.
        if(initializing) throw new IllegalStateException("Closed during initialization");
        // A closed or missing connection makes this a no-op; clearing the field makes the next
        // getWritableDatabase open a new one.
        if(database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }

}
