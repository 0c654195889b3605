/*
 * Opens, creates and migrates one SQLite database and caches the open handle for reuse.
 * getWritableDatabase opens the file: in memory when the name is null, by absolute path when the
 * name starts with /sdcard, and otherwise in the app's private database directory. It then
 * compares the stored user version with the configured one and calls onCreate (stored 0) or
 * onUpgrade inside one transaction, followed by onOpen. getReadableDatabase reuses the cache, or
 * falls back to a read-only open when opening for writing fails. The initializing flag, read and
 * set only inside synchronized methods, rejects re-entrant calls and close during setup.
 */
package jp.co.welrirel.bsfw.serversync.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * ロウデータベースオープンヘルパ 指定されたデータベースを開いたり、その作成、更新を管理する。
 */
public abstract class DatabaseOpenHelper {
	/** ログタグ */
	private static final String TAG = DatabaseOpenHelper.class.getSimpleName();

	/** コンテキスト */
	private final Context context;

	/** データベース名 */
	private final String databaseName;

	/** データベースバージョン */
	private final int version;

	/** カーソルファクトリ */
	private final CursorFactory factory;

	/** キャッシュしているデータベースインスタンス */
	private SQLiteDatabase cachedDatabase = null;

	/** 初期化中フラグ */
	private boolean initializing = false;

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param databaseName データベース名
	 * @param factory カーソルファクトリ
	 * @param version データベースバージョン
	 */
	public DatabaseOpenHelper(final Context context, final String databaseName,
			final CursorFactory factory, final int version) {
		// A configured 0 would always match a new file's stored 0, so onCreate would never run.
		if (version < 1) {
			throw new IllegalArgumentException("Version must be >= 1, was "
					+ version);
		}
		this.context = context;
		this.databaseName = databaseName;
		this.factory = factory;
		this.version = version;
	}

	/**
	 * 書き込み可能データベースを取得する。
	 * 
	 * @return 書き込み可能データベース
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = null;

		// A cached read-only handle is not reused here; the else branch reopens the database for
		// writing and, on success, closes that old handle.
		if (cachedDatabase != null && cachedDatabase.isOpen()
				&& !cachedDatabase.isReadOnly()) {
			// すでにオープン済みで書き込み可能なデータベースを返す
			database = cachedDatabase;
		} else {
			// This guards against onCreate, onUpgrade or onOpen calling back into this method
			// while the database is still being set up.
			if (initializing) {
				throw new IllegalStateException(
						"getWritableDatabase called recursively");
			}

			// onUpgrade()やonOpen()中で誤ってgetWritableDatabaseが呼ばれた場合は、上で例外をスローする。
			boolean success = false;
			try {
				initializing = true;
				if (databaseName == null) {
					database = SQLiteDatabase.create(null);
				} else if (databaseName.startsWith("/sdcard")) {
					// SDカード上のパスは直接開く（ファイルが無い場合は新規作成）
					database = SQLiteDatabase.openOrCreateDatabase(databaseName,
							factory);
				} else {
					database = context.openOrCreateDatabase(databaseName,
							Context.MODE_PRIVATE, factory);
				}
				// Example: a helper built with 2 and a file at 1 calls onUpgrade(db, 1, 2); a new
				// file at 0 calls onCreate; a file already at 2 calls neither.
				int version = database.getVersion();
				if (version != this.version) {
					// If onCreate or onUpgrade throws, setTransactionSuccessful is skipped and
					// endTransaction rolls the changes back. The version stays old, and the
					// finally block closes the handle, so the next call tries the migration again.
					database.beginTransaction();
					try {
						if (version == 0) {
							onCreate(database);
						} else {
							onUpgrade(database, version, this.version);
						}
						database.setVersion(this.version);
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				}
				onOpen(database);
				success = true;
			} finally {
				initializing = false;
				// The new handle becomes the cache only after onOpen succeeds; a previous handle
				// is closed first, and any exception from closing it is ignored.
				if (success) {
					if (cachedDatabase != null) {
						try {
							cachedDatabase.close();
						} catch (Exception e) {
						}
					}
					cachedDatabase = database;
				} else {
					if (database != null) {
						database.close();
					}
				}
			}
		}
		return database;
	}

	/** データベース新規作成用メソッド */
	public abstract void onCreate(SQLiteDatabase database);

	/** データベースアップグレード用メソッド */
	public abstract void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion);

	/**
	 * 読み込み可能データベースを取得する。
	 * 
	 * @return SQLiteDatabase 読み込み可能データベース
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Any open cached handle is returned here, whether it is writable or read-only.
		if (cachedDatabase != null && cachedDatabase.isOpen()) {
			// すでにオープン済みのデータベースを返す
			return cachedDatabase;
		}

		if (initializing) {
			throw new IllegalStateException(
					"getReadableDatabase called recursively");
		}

		try {
			return getWritableDatabase();
		} catch (SQLiteException e) {
			if (databaseName == null)
				throw e; // メモリDBは読み取り専用で開き直せないので再スローする

			// 書き込み用に開けなかった場合、読み取り専用で開く。
			ErrorReportLogger.logError(TAG, "Couldn't open " + databaseName
					+ " for writing (will try read-only):", e);
		}

		SQLiteDatabase database = null;
		try {
			initializing = true;
			// The fallback opens databaseName as a path with OPEN_READONLY. A version mismatch
			// can't be migrated without write access, so it throws instead of calling onCreate or
			// onUpgrade.
			database = SQLiteDatabase.openDatabase(databaseName, factory,
					SQLiteDatabase.OPEN_READONLY);
			if (database.getVersion() != version) {
				throw new SQLiteException(
						"Can't upgrade read-only database from version "
								+ database.getVersion() + " to " + version
								+ ": " + databaseName);
			}
			onOpen(database);
			ErrorReportLogger.logWarn(TAG, "Opened " + databaseName
					+ " in read-only mode");
			cachedDatabase = database;
			return cachedDatabase;
		} finally {
			initializing = false;
			// Only a handle that did not become the cache is closed, so a failed version check or
			// onOpen still releases the file.
			if (database != null && database != cachedDatabase) {
				database.close();
			}
		}
	}

	/**
	 * データベースを開くときに呼び出される
	 * 
	 * @param db オープンするデータベース
	 */
	public void onOpen(final SQLiteDatabase db) {
	}

	/**
	 * データベースを閉じる
	 */
	public synchronized void close() {
		// Closing while a handle is being set up would leave the caller of getWritableDatabase
		// with a closed database, so it is refused.
		if (initializing)
			throw new IllegalStateException("Closed during initialization");

		if (cachedDatabase != null && cachedDatabase.isOpen()) {
			cachedDatabase.close();
			cachedDatabase = null;
		}
	}
}
