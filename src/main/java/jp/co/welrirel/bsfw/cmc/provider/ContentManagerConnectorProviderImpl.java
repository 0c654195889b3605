/*
 * Exposes a books SQLite database through a ContentProvider and routes each call by URI path:
 * paths starting with /pre use the built-in database helper, and all others use the one on
 * external storage. The second path segment (app, mw, pre or premw) decides whether table defaults
 * and value preparation apply. The last segment names one or more tables looked up in the static
 * URI_TABLE, or, for insert, a control command such as transaction, commit, rollback, release,
 * backup_database or file_delete. Writes are wrapped in a DatabaseTask and run through a
 * DbRequest, and commit or rollback then wakes the requests waiting in cancelQueue. A
 * SQLiteDatabaseCorruptException from the database work in query, insert, update or delete
 * restores the external database from a backup named after the SD card's CID and sends a
 * broadcast, and then the exception is rethrown.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;

import jp.co.welrirel.bsfw.cmc.content.CancelFlag;
import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

public final class ContentManagerConnectorProviderImpl extends ContentProvider {

	/**
	 * Helper for the database file under DB_PATH on external storage, chosen by getDatabaseHelper
	 * for every path not starting with /pre.
	 */
	private ContentDatabaseHelper sdDBHelper;
	/**
	 * Helper opened by the bare DB_NAME, chosen for paths starting with /pre (which includes
	 * /premw).
	 */
	private ContentDatabaseHelper preDBHelper;

	/**
	 * Bound to the looper of transactionThread once onCreate has started that thread.
	 */
	private Handler transactionHandler;
	private HandlerThread transactionThread = new HandlerThread("TransactionThread");

	/**
	 * Caller identity of the transaction in progress; beginTransaction sets these and
	 * endTransaction puts them back to -1 and false.
	 */
	int transactionpid = -1;
	int transactionuid = -1;
	long transactionThreadId = -1;
	boolean isTransaction = false;

	/**
	 * Requests held here are drained and woken by restartSQL after each commit or rollback sent
	 * through insert.
	 */
	Queue cancelQueue = new LinkedList();

	/**
	 * Operation codes passed to DatabaseTask to choose between raw SQL, insert, update and delete.
	 */
	private static final int MODE_EXECSQL = 0;
	private static final int MODE_INSERT = 1;
	private static final int MODE_UPDATE = 2;
	private static final int MODE_DELETE = 3;

	/**
	 * Statement kinds handed to DbRequest.setTask for the transaction, commit and rollback
	 * commands in insert.
	 */
	static int SQL_TYPE_BEGIN_TRANSACTION = 1;
	int SQL_TYPE_COMMIT_TRANSACTION = 2;
	int SQL_TYPE_ROLLBACK_TRANSACTION = 3;
	int SQL_TYPE_OTHER = 0;
	/**
	 * Module codes; getFromModule returns APP_INT for app and pre paths and MW_INT for mw and
	 * premw paths.
	 */
	static final int APP_INT = 0;
	static final int MW_INT = 1;
	static final int PRE_INT = 2;
	static final int PREMW_INT = 3;
	static final int DB_CODE_VERSION = 3;
	static final String DB_NAME = "books.db";
	private static final int DB_VERSION = 1;

	/**
	 * Keywords that query looks for when it splits sortOrder into clauses; each ends with a space,
	 * so the match needs that space after the word.
	 */
	static final String GROUPBY = "GROUP BY ";
	static final String HAVING = "HAVING ";
	static final String ORDERBY = "ORDER BY ";
	static final String LIMIT = "LIMIT ";
	static final String LogTag = ContentManagerConnectorProviderImpl.class
			.getSimpleName();
	/**
	 * Set in onCreate from the external storage directory, and ends with a slash so DB_NAME can be
	 * appended directly.
	 */
	static String DB_PATH = null;
	static String CONTENTS_PATH = null;
	/**
	 * Static map from entity name (the URI's last path segment) to its TableDefinition, shared by
	 * all instances and filled once by createUriTableHash.
	 */
	static Hashtable URI_TABLE = null;
	static String PRE_READONLY_DB_PATH = "contents/books.db";
	static String PRE_READONLY_FILE_PATH = "contents";
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Shared by every fileCopy call; cancelCopy sets it, and fileCopy clears it again after it
	 * stops a copy.
	 */
	private static CancelFlag copyCancelFlag = new CancelFlag(false);

	@Override
	public boolean onCreate() {

		// The storage context must be set before getStorageDirectory is read to build DB_PATH.
		ExternalStorage.setContext(this.getContext());
		DB_PATH = ExternalStorage.getStorageDirectory() + "/SND/0001/";

		CONTENTS_PATH = DB_PATH + "contents/";

		// The table map is built before the transaction thread starts, so a failure here returns
		// false without starting the thread.
		if (!createUriTableHash())
			return false;

		transactionThread.start();
		transactionHandler = new Handler(transactionThread.getLooper());

		// database on the external storage
		sdDBHelper = new ContentDatabaseHelper(this.getContext(), DB_PATH
				+ DB_NAME);
		if (sdDBHelper == null) {
			return false;
		}
		// built-in database
		preDBHelper = new ContentDatabaseHelper(this.getContext(), DB_NAME);
		if (preDBHelper == null) {
			return false;
		}

		return true;
	}

	/**
	 * Records which process, user and thread own the current transaction and raises isTransaction;
	 * endTransaction clears all four.
	 */
	final void beginTransaction(int pid, int uid, long threadId) {
		transactionpid = pid;
		transactionuid = uid;
		transactionThreadId = threadId;
		isTransaction = true;
	}

	final void endTransaction() {
		transactionpid = -1;
		transactionuid = -1;
		transactionThreadId = -1;
		isTransaction = false;
	}

	@Override
	public String getType(Uri url) {
		return null;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor c = null;
		SQLiteDatabase db = null;
		String tableList = "";

		// Logs the calling process, user and thread under the "ThreadInfo" tag for each query.
		String pid = "pid=" + Binder.getCallingPid();
		String uid = "uid=" + Binder.getCallingUid();
		String threadid = "threadId="
				+ Thread.currentThread().getId();
		String threadname = "threadName="
				+ Thread.currentThread().getName();
		Log.v("ThreadInfo", "query " + pid + " " + uid + " " + threadid + " "
				+ threadname);

		if (url == null) {
			throw new IllegalArgumentException("Unknown URL is null");
		}

		try {
			ContentDatabaseHelper dbHelper = getDatabaseHelper(url);
			if (dbHelper == null) {
				throw new SQLException("Cannot get Database Helper");
			}
			// A null database gives a null cursor rather than an exception.
			db = dbHelper.getWritableDatabase();
			if (db == null) {
				return c;
			}
			if (URI_TABLE == null) {
				throw new SQLException("Table name list not found");
			}

			// The last segment may list several entity names joined by commas; each must be in
			// URI_TABLE, and their table names are joined with commas into the FROM list.
			ArrayList tables = getTables(url.getLastPathSegment());
			tableList = getTableName(tables);

			int module = getFromModule(url);
			String newselection = selection;
			// App-module queries have each table's default selection ANDed onto the caller's
			// selection; mw-module queries use the selection unchanged.
			if (module == APP_INT) {

				newselection = getSelections(tables, selection);

			} else if (module == MW_INT) {
			} else {
				throw new IllegalArgumentException("Unknown URL" + url);
			}

			String wherestr = null;
			String havingstr = null;
			String limitstr = null;
			String orderbystr = null;
			// sortOrder may carry LIMIT, ORDER BY, HAVING and GROUP BY clauses
			String sortstr = sortOrder;
			if (sortstr != null) {
				int StartIndex = sortstr.indexOf(LIMIT);
				if (StartIndex != -1) {
					limitstr = sortstr.substring(StartIndex + LIMIT.length());
					sortstr = sortstr.substring(0, StartIndex);
				}
				StartIndex = sortstr.indexOf(ORDERBY);
				if (StartIndex != -1) {
					orderbystr = sortstr.substring(StartIndex
							+ ORDERBY.length());
					sortstr = sortstr.substring(0, StartIndex);
				}
				StartIndex = sortstr.indexOf(HAVING);
				if (StartIndex != -1) {
					havingstr = sortstr.substring(StartIndex + HAVING.length());
					sortstr = sortstr.substring(0, StartIndex);
				}
				StartIndex = sortstr.indexOf(GROUPBY);
				if (StartIndex != -1) {
					// Despite its name, wherestr holds the GROUP BY text and is passed in the
					// groupBy position of db.query.
					wherestr = sortstr.substring(StartIndex + GROUPBY.length());
					sortstr = sortstr.substring(0, StartIndex);
				}
				if (orderbystr == null && sortstr.trim().length() != 0) {
					orderbystr = sortstr;
				}
			}

			c = db.query(tableList, projection, newselection, selectionArgs,
					wherestr, havingstr, orderbystr, limitstr);

		} catch (SQLiteDatabaseCorruptException e) {
			// The external database is restored from its backup before the corruption exception
			// reaches the caller.
			recoverDatabaseFile(url);
			throw e;
		}

		return c;
	}

	/**
	 * Backs up only the external-storage database, and only while the storage reports
	 * MEDIA_MOUNTED.
	 */
	private void backupDatabaseFile(Uri url) {
		if (url.getPath().startsWith("/pre")) {
			return;
		}
		String state = ExternalStorage.getStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			backupDatabaseFile(getContext());
		}
	}

	/**
	 * Synchronized so that two corrupt-database failures cannot restore the file at the same time.
	 * Built-in (/pre) databases and unmounted storage are left alone.
	 */
	private synchronized void recoverDatabaseFile(Uri url) {
		if (url.getPath().startsWith("/pre")) {
			return;
		}
		String state = ExternalStorage.getStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		File dbFile = getBackupDatabaseFile(getContext());
		String value = "";

		if (dbFile.exists()) {

			// Copies the backup over the live external database, then test-opens the backup
			// read-only and deletes it if that open reports corruption.
			if (fileCopy(dbFile.getAbsolutePath(), DB_PATH + DB_NAME)) {
				SQLiteDatabase testOpenDB = null;
				try {
					testOpenDB = SQLiteDatabase.openDatabase(dbFile
							.getAbsolutePath(), null,
							SQLiteDatabase.OPEN_READONLY);
					testOpenDB.close();
				} catch (SQLiteDatabaseCorruptException e) {
					if (dbFile.exists()) {
						dbFile.delete();
					}
				}
			}
			// The backup's modification time is formatted in the device's current time zone and
			// wrapped in single quotes, because the pattern contains quoted quotes.
			long edittime = dbFile.lastModified();
			Date edittimedate = new Date(edittime);
			SimpleDateFormat strymd = new SimpleDateFormat(
					"''yyyy/MM/dd HH:mm:ss''");
			TimeZone tz = TimeZone.getTimeZone(Time.getCurrentTimezone());
			strymd.setTimeZone(tz);
			value = strymd.format(edittimedate);

		}
		// Listeners are notified and the broadcast is sent even when no backup existed; value then
		// stays an empty string.
		getContext().getContentResolver().notifyChange(
				ProviderHelper.ALLSHELF_CHANGED_URI, null);
		Intent intent = new Intent(
				"jp.co.welrirel.bsfw.cmc.provider.intent.currupt_database");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, value);
		getContext().sendBroadcast(intent);
	}

	/**
	 * Copies the live database to tmp.db first and keeps that copy only if it opens read-only
	 * without a corruption error, so a bad copy never replaces the existing backup.
	 */
	static synchronized void backupDatabaseFile(Context context) {
		File tmpFile = ProviderHelper
				.getDatabaseFile(context, "tmp" + "." + "db");

		if (fileCopy(DB_PATH + DB_NAME, tmpFile.getAbsolutePath())) {
			SQLiteDatabase testOpenDB = null;
			try {
				testOpenDB = SQLiteDatabase.openDatabase(tmpFile
						.getAbsolutePath(), null,
						SQLiteDatabase.OPEN_READONLY);
				testOpenDB.close();
			} catch (SQLiteDatabaseCorruptException e) {
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
				return;
			}
			File backupFile = getBackupDatabaseFile(context);
			// The checked copy is renamed into place under the name given by the current SD card's
			// CID.
			tmpFile.renameTo(backupFile);

			// remove backup files left over from other SD cards
			File dir = backupFile.getParentFile();
			File[] listFile = dir.listFiles();
			for (int i = 0; i < listFile.length; i++) {
				String name = listFile[i].getName();
				if (listFile[i].isFile()
						&& (!name.equals(DB_NAME))
						&& (!name.equals(backupFile.getName()))
						&& (name.length() == 32)) {
					listFile[i].delete();
				}
			}

		}

	}

	/**
	 * The backup file is named after the SD card's CID, so each card keeps its own backup.
	 */
	static File getBackupDatabaseFile(Context context) {
		return ProviderHelper.getDatabaseFile(context,
				getSDCardSerialNumber(context));
	}

	static String getSDCardSerialNumber(Context context) {

		return getCidFromSystem();
	}

	/**
	 * Raises or clears the shared flag that fileCopy checks between chunks.
	 */
	public static void cancelCopy(boolean isCancel) {
		copyCancelFlag.setCancelled(isCancel);

	}

	/**
	 * Copies src to dest in 4096-byte chunks and returns true only when the copy ran to the end
	 * without being cancelled. A missing file or an I/O error is logged and gives false.
	 */
	private static boolean fileCopy(String src, String dest) {
		boolean rc = false;
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(src);
			outputStream = new FileOutputStream(dest);
			byte[] buf = new byte[4096];
			int iReadSize = 0;
			while ((iReadSize = inputStream.read(buf)) >= 0) {
				// The cancel flag is checked before each chunk is written, so a cancelled copy
				// leaves a partly written dest behind.
				if (copyCancelFlag.isCancelled()) {
					break;
				}
				outputStream.write(buf, 0, iReadSize);
			}
			if (!copyCancelFlag.isCancelled()) {
				rc = true;
			} else {
				// Clearing the flag after a cancelled copy lets the next copy run unless it is
				// cancelled again.
				copyCancelFlag.setCancelled(false);
			}
		} catch (FileNotFoundException e) {
			Log.e(LogTag, e.getMessage());
		} catch (IOException e) {
			Log.e(LogTag, e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return (rc);
	}

	/**
	 * Reads the first line of a cid file under /sys/class/mmc_host. It falls back to a fixed
	 * 32-character name when no host directory is listed or no cid file can be read.
	 */
	private static String getCidFromSystem() {
		String cidStr = "";
		final String CID_FILE_PARH = "/sys/class/mmc_host";
		File mmcHostDir = new File(CID_FILE_PARH);
		File[] mmcFile = mmcHostDir.listFiles();

		if ((mmcFile == null) || (mmcFile.length == 0)) {
			return "00000000000000000000000000000000";
		}
		// Hosts are visited in the order given by ReverseFileComparator, and the first readable
		// cid file wins.
		Arrays.sort(mmcFile, new ReverseFileComparator());

		for (int i = 0; i < mmcFile.length; i++) {
			if (mmcFile[i].getName().startsWith("mmc")) {

				String mmcCardPath = mmcFile[i].getName();

				if ("".equals(mmcCardPath))
					continue;

				String cardPath = CID_FILE_PARH + "/" + mmcCardPath;
				mmcHostDir = new File(cardPath);
				File[] cardFiles = mmcHostDir.listFiles();
				if (cardFiles == null)
					continue;

				for (int j = 0; j < cardFiles.length; j++) {
					// Inside the host directory, the first entry whose name starts with the host's
					// own name is taken as the card directory that holds the cid file.
					if (cardFiles[j].getName().startsWith(mmcCardPath)) {
						cidStr = cardPath + "/" + cardFiles[j].getName() + "/cid";
						break;
					}
				}

				if (cidStr.length() != 0) {
					File cidFile = new File(cidStr);
					BufferedReader br = null;
					try {
						br = new BufferedReader(new FileReader(cidFile), BUFFER_SIZE);
						String line = br.readLine();
						// Returns as soon as one line is read; read errors fall through to the
						// next mmc host.
						return line;

					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					} finally {
						if (br != null) {
							try {
								br.close();
							} catch (IOException e2) {
							}
						}
					}
				}
			}

		}
		return "00000000000000000000000000000000";
	}

	@Override
	public Uri insert(Uri url, ContentValues values) {

		if (url == null) {
			throw new IllegalArgumentException("Unknown URL is null");
		}

		// This command is checked before the helper lookup and outside the corruption handler, and
		// it returns the URI unchanged.
		if (url.getLastPathSegment().equals("backup_database")) {
			backupDatabaseFile(url);
			return url;
		}
		try {
			ContentDatabaseHelper dbHelper = getDatabaseHelper(url);
			if (dbHelper == null) {
				throw new SQLException("Cannot get Database Helper");
			}
			// release closes the chosen helper through close2 and returns without touching the
			// database.
			if (url.getLastPathSegment().equals("release")) {
				dbHelper.close2();
				return url;
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db == null) {
				return null;
			}

			Uri retUrl = url;
			// The transaction, commit and rollback commands each run one raw statement through a
			// DbRequest tagged with its SQL_TYPE code. BEGIN EXCLUSIVE asks SQLite for an
			// exclusive lock.
			if (url.getLastPathSegment().equals("transaction")) {
				DbRequest req = new DbRequest(this);
				DatabaseTask task = new DatabaseTask(this, db, "BEGIN EXCLUSIVE;", req);
				req.setTask(task, SQL_TYPE_BEGIN_TRANSACTION);

				try {
					req.execute();
				} catch (SQLException ex) {
					throw ex;
				}

			} else if (url.getLastPathSegment().equals("commit")) {
				DbRequest req = new DbRequest(this);
				DatabaseTask task = new DatabaseTask(this, db, "COMMIT;", req);
				req.setTask(task, SQL_TYPE_COMMIT_TRANSACTION);
				try {
					req.execute();
				} catch (SQLException ex) {
					throw ex;
				} finally {
					// Runs whether the commit succeeds or throws, so queued requests are always
					// woken.
					restartSQL();
				}
			} else if (url.getLastPathSegment().equals("rollback")) {
				DbRequest req = new DbRequest(this);
				DatabaseTask task = new DatabaseTask(this, db, "ROLLBACK;", req);
				req.setTask(task, SQL_TYPE_ROLLBACK_TRANSACTION);
				try {
					req.execute();
				} catch (SQLException ex) {
					throw ex;
				} finally {
					restartSQL();
				}
			} else if (url.getLastPathSegment().equals("file_delete")) {
				// Only a database whose path lies outside DB_PATH is deleted, so in practice the
				// built-in one; a failed delete throws, and a success closes the helper.
				String path = db.getPath();
				if (!path.startsWith(DB_PATH)) {
					File delDataBase = new File(path);

					if (!delDataBase.delete()) {
						throw new SQLException(
								"Cannot delete database file path = " + path);
					}
					dbHelper.close2();
				}
			} else {
				if (values == null) {
					throw new SQLException("Faild to insert: values is null "
							+ url);
				}

				if (URI_TABLE == null) {
					throw new SQLException("Table name list not found");
				}

				TableDefinition tableDef = (TableDefinition) URI_TABLE.get(url
						.getLastPathSegment());
				if (tableDef == null) {
					throw new IllegalArgumentException("Unknown URL " + url);
				}

				int module = getFromModule(url);
				long rowID = 0;
				// App-module values go through the table's prepareInsertValues first; mw-module
				// values are inserted as given. Both are unquoted before the task is built.
				if (module == APP_INT) {
					values = tableDef.prepareInsertValues(values);
				} else if (module == MW_INT) {
				} else {
					throw new IllegalArgumentException("Unknown URL" + url);
				}

				DbRequest req = new DbRequest(this);
				ContentValues unquotedValues = DbValueUtils
						.unquoteValues(values);
				DatabaseTask task = new DatabaseTask(this, db, MODE_INSERT, tableDef.getTableName(),
						unquotedValues, null, null);
				req.setTaskOnly(task);
				req.execute();
				// The task's result is taken as the new row id; listeners on the URI are notified,
				// and the id is appended, so .../app/contents with id 42 returns
				// .../app/contents/42.
				rowID = (long) task.getResult();

				db.rawQuery("select last_insert_rowid()", null);
				getContext().getContentResolver().notifyChange(url, null);

				retUrl = Uri.withAppendedPath(url, Long.toString(rowID));
			}
			return retUrl;
		} catch (SQLiteDatabaseCorruptException e) {
			recoverDatabaseFile(url);
			throw e;
		}
	}

	@Override
	public int update(Uri url, ContentValues values, String selection,
			String[] selectionArgs) {

		if (url == null) {
			throw new IllegalArgumentException("Unknown URL is null");
		}

		if (values == null) {
			throw new SQLException("Faild to update: values is null " + url);
		}

		try {

			ContentDatabaseHelper dbHelper = getDatabaseHelper(url);
			if (dbHelper == null) {
				throw new SQLException("Cannot get Database Helper");
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db == null) {
				return 0;
			}
			if (URI_TABLE == null) {
				throw new SQLException("Table name list not found");
			}

			TableDefinition tableDef = (TableDefinition) URI_TABLE.get(url
					.getLastPathSegment());
			if (tableDef == null) {
				throw new IllegalArgumentException("Unknown URL " + url);
			}

			int module = getFromModule(url);
			// App-module updates pass through prepareUpdateValues; mw-module values are used as
			// given. The number of changed rows comes back from the task.
			if (module == APP_INT) {
				values = tableDef.prepareUpdateValues(values);
			} else if (module == MW_INT) {
			} else {
				throw new IllegalArgumentException("Unkown URL: " + url);
			}

			DbRequest req = new DbRequest(this);
			ContentValues unquotedValues = DbValueUtils.unquoteValues(values);
			DatabaseTask task = new DatabaseTask(this, db, MODE_UPDATE, tableDef.getTableName(),
					unquotedValues, selection, selectionArgs);
			req.setTaskOnly(task);
			req.execute();
			return (int) task.getResult();

		} catch (SQLiteDatabaseCorruptException e) {
			recoverDatabaseFile(url);
			throw e;
		}

	}

	/**
	 * Empties cancelQueue and calls wakeUp on each request; remove throws NoSuchElementException
	 * on an empty queue, which ends the loop.
	 */
	private void restartSQL() {
		while (true) {
			try {
				DbRequest req = (DbRequest) cancelQueue.remove();
				if (req == null) {
					break;
				}
				req.wakeUp();
			} catch (NoSuchElementException are) {
				Log.d(LogTag, "no more exist in canceled queue.");
				break;
			}
		}
	}

	@Override
	public int delete(Uri url, String selection, String[] selectionArgs) {

		if (url == null) {
			throw new IllegalArgumentException("Unknown URL is null");
		}

		try {
			ContentDatabaseHelper dbHelper = getDatabaseHelper(url);
			if (dbHelper == null) {
				throw new SQLException("Cannot get Database Helper");
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db == null) {
				return 0;
			}
			if (URI_TABLE == null) {
				throw new SQLException("Table name list not found");
			}

			TableDefinition tableDef = (TableDefinition) URI_TABLE.get(url
					.getLastPathSegment());
			if (tableDef == null) {
				throw new IllegalArgumentException(
						"Table name cannot found :Unknown URL " + url);
			}
			int module = getFromModule(url);
			DbRequest req = new DbRequest(this);
			DatabaseTask task = null;
			// For app-module URIs, a table that supplies default values is updated to those values
			// instead of having its rows deleted; mw-module URIs always delete.
			if (module == APP_INT) {
				// tables with default values are updated instead of deleted
				ContentValues deletedValues = tableDef.getDefaultValues();
				if (deletedValues == null) {
					task = new DatabaseTask(this, db, MODE_DELETE, tableDef.getTableName(),
							null, selection, selectionArgs);
				} else {
					ContentValues unquotedValues = DbValueUtils
							.unquoteValues(deletedValues);
					task = new DatabaseTask(this, db, MODE_UPDATE, tableDef.getTableName(),
							unquotedValues, selection, selectionArgs);
				}
			} else if (module == MW_INT) {
				task = new DatabaseTask(this, db, MODE_DELETE, tableDef.getTableName(),
						null, selection, selectionArgs);
			} else {
				throw new IllegalArgumentException("Unknown URL" + url);
			}

			req.setTaskOnly(task);
			req.execute();
			return (int) task.getResult();
		} catch (SQLiteDatabaseCorruptException e) {
			recoverDatabaseFile(url);
			throw e;
		}
	}

	/**
	 * Runs SQLite's changes() and returns its first column, or 0 when there is no cursor or no
	 * row.
	 */
	private int lastChangeCount(SQLiteDatabase db) {
		final String SQL = "select changes()";

		Cursor cursor = db.rawQuery(SQL, null);

		if (cursor == null) {
			return 0;
		}

		int rowCount = cursor.getCount();
		cursor.moveToFirst();
		int deleteCount = 0;
		if (rowCount != 0) {
			deleteCount = cursor.getInt(0);
		}

		cursor.close();

		return deleteCount;
	}

	/**
	 * Doubles every single quote. A value already wrapped in quotes keeps its outer pair, so
	 * 'it's' becomes 'it''s', while an unwrapped it's becomes it''s without gaining quotes.
	 */
	private String escapeSingleQuote(String str) {
		String ret = str;
		if (str.startsWith("'") && str.endsWith("'")) {
			String substr = str.substring(1, str.length() - 1);
			substr = substr.replaceAll("'", "''");
			StringBuffer quoted = new StringBuffer();
			quoted.append("'");
			quoted.append(substr);
			quoted.append("'");
			ret = quoted.toString();
		} else {
			ret = str.replaceAll("'", "''");
		}
		return ret;
	}

	private String makeDeleteSQL(String table, String whereClause,
			String[] whereArgs) {
		StringBuffer sql = new StringBuffer();

		sql.append("DELETE FROM ");
		sql.append(table);

		if (!TextUtils.isEmpty(whereClause)) {
			sql.append(" WHERE ");
			sql.append(whereClause);
		}
		// Each ? is replaced in turn, from the left, by the next argument. Arguments are escaped
		// but not quoted, so a=? with 'x' yields a='x', while with x it yields a=x.
		if (whereArgs != null) {
			for (int i = 0; i < whereArgs.length; i++) {
				int index = sql.indexOf("?");
				if (index != -1) {
					sql.replace(index, index + 1, escapeSingleQuote(
							whereArgs[i]));
				}
			}
		}

		return sql.toString();
	}

	private String makeUpdateSQL(String table, ContentValues values,
			String whereClause, String[] whereArgs) {

		StringBuffer sql = new StringBuffer();

		sql.append("UPDATE ");
		sql.append(table);
		sql.append(" SET ");

		// Builds col=value pairs separated by commas; strings are quote-escaped, and other values
		// are appended through their string form.
		Set valueSet = values.valueSet();
		for (Iterator<Map.Entry<String, Object>> iterator = valueSet.iterator(); iterator
				.hasNext();) {
			Map.Entry<String, Object> entry = (Map.Entry) iterator.next();
			sql.append(entry.getKey());
			sql.append("=");
			if (entry.getValue() instanceof String) {
				sql.append(escapeSingleQuote((String) entry.getValue()));
			} else {
				sql.append(entry.getValue());
			}
			if (iterator.hasNext()) {
				sql.append(", ");
			}
		}

		if (!TextUtils.isEmpty(whereClause)) {
			sql.append(" WHERE ");
			sql.append(whereClause);
		}
		if (whereArgs != null) {
			for (int i = 0; i < whereArgs.length; i++) {
				int index = sql.indexOf("?");
				if (index != -1) {
					sql.replace(index, index + 1, escapeSingleQuote(
							whereArgs[i]));
				}
			}
		}

		return sql.toString();
	}

	private String makeInsertSQL(String table, ContentValues values) {

		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ");
		sql.append(table);
		StringBuilder columnValuesPlaceHolders = new StringBuilder(40);

		// Empty or null values give "INSERT INTO t()  VALUES(NULL)".
		if ((values == null) || values.size() <= 0) {
			sql.append("() ");
			columnValuesPlaceHolders.append("NULL");
		} else {
			Set valueSet = values.valueSet();
			sql.append('(');
			boolean isFirst = true;
			for (Iterator<Map.Entry<String, Object>> iterator = valueSet.iterator(); iterator
					.hasNext();) {

				if (isFirst) {
					isFirst = false;
				} else {
					sql.append(", ");
					columnValuesPlaceHolders.append(", ");
				}

				Map.Entry<String, Object> entry = (Map.Entry) iterator.next();

				sql.append(entry.getKey());

				// Byte arrays are decoded with the platform default charset and wrapped in double
				// quotes; booleans are also wrapped in double quotes.
				if (entry.getValue() instanceof byte[]) {
					columnValuesPlaceHolders.append("\"");
					columnValuesPlaceHolders.append(new String((byte[]) entry
							.getValue()));
					columnValuesPlaceHolders.append("\"");
				} else if (entry.getValue() instanceof Boolean) {

					columnValuesPlaceHolders.append("\"");
					columnValuesPlaceHolders.append(entry.getValue());
					columnValuesPlaceHolders.append("\"");
				} else if (entry.getValue() instanceof String) {
					columnValuesPlaceHolders.append(escapeSingleQuote(
							(String) entry.getValue()));
				} else {
					columnValuesPlaceHolders.append(entry.getValue());
				}
			}
			sql.append(')');
		}

		sql.append(" VALUES(");
		sql.append(columnValuesPlaceHolders);
		sql.append(")");

		return sql.toString();
	}

	private ContentDatabaseHelper getDatabaseHelper(Uri url) {
		ContentDatabaseHelper dbHelper = null;
		// Paths starting with /pre, including /premw, select the built-in helper.
		if (url.getPath().startsWith("/pre")) {
			dbHelper = preDBHelper;

		} else {

			dbHelper = sdDBHelper;

		}
		return dbHelper;
	}

	private boolean createUriTableHash() {
		TableDefinition def = null;
		// Built only once per process because URI_TABLE is static; each table is keyed by its
		// entity name, so a later duplicate name would replace an earlier entry.
		if (URI_TABLE == null) {
			URI_TABLE = new Hashtable();

			def = new ContentsTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new TagTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new ContentsTagTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new BookmarkTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new SeriesTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new AuthorTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new CategoryTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new GenreTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new PubcomTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new ConfigTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new SubscriptTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new TitleIndexTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new ContentsAuthorTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

			def = new InformationTable();
			if (def == null)
				return false;
			URI_TABLE.put(def.getEntityName(), def);

		}

		return true;
	}

	static int getFromModule(Uri uri) {

		int result = -1;
		if (uri == null) {
			throw new IllegalArgumentException("Unknown URL is null");
		}

		String path = uri.getPath();
		if (path == null) {
			throw new IllegalArgumentException("Unknown URL: uri.getPath() = "
					+ path);
		}

		// the built-in database paths map to the same modules as the SD ones
		String[] pathlist = path.split("/");
		if (pathlist != null) {

			if (pathlist[1].equals("app")) {
				result = APP_INT;
			} else if (pathlist[1].equals("mw")) {
				result = MW_INT;
			} else if (pathlist[1].equals("pre")) {
				result = APP_INT;
			} else if (pathlist[1].equals("premw")) {
				result = MW_INT;
			} else {
				throw new IllegalArgumentException(
						"Unknown URL: uri.getPath() = " + path);
			}
		} else {
			throw new IllegalArgumentException("Unknown URL: uri.getPath() = "
					+ path);
		}

		return result;
	}

	/**
	 * Splits the segment on commas and returns the definitions in the same order; an unknown name
	 * throws IllegalArgumentException.
	 */
	static ArrayList getTables(String uri) {
		String[] tableUriList = uri.split(",");
		ArrayList tables = new ArrayList();

		if (tableUriList != null) {
			for (int i = 0; i < tableUriList.length; i++) {
				TableDefinition def = (TableDefinition) URI_TABLE
						.get(tableUriList[i]);
				if (def == null) {
					throw new IllegalArgumentException(
							"Unknown URL: table uri = " + tableUriList[i]);
				}
				tables.add(def);
			}
		}
		return tables;
	}

	/**
	 * Joins the table names with commas and drops the trailing comma, so contents and tag give
	 * their two names joined by one comma.
	 */
	static String getTableName(ArrayList tables) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < tables.size(); i++) {
			buf.append(((TableDefinition) tables.get(i)).getTableName());
			buf.append(",");
		}
		buf.deleteCharAt(buf.length() - 1);
		return buf.toString();
	}

	/**
	 * Each default selection is ANDed onto what is built so far, and the earlier text is wrapped
	 * in brackets. For "a=1" and defaults x and y this gives ((a=1) AND (x)) AND (y); with no
	 * selection and one default x it gives (x).
	 */
	static String getSelections(ArrayList tables, String selection) {
		StringBuffer buf = new StringBuffer();
		if (selection != null) {
			buf.append(selection);
		}

		for (int i = 0; i < tables.size(); i++) {
			String str = ((TableDefinition) tables.get(i))
					.getDefaultSelection();
			if (str != null) {
				if (buf.length() != 0) {
					buf.insert(0, "(");
					buf.append(") AND ");
				}
				buf.append("(").append(str).append(")");
			}
		}
		return buf.toString();
	}
}
