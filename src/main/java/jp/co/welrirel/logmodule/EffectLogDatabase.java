/*
 * Keeps effect logs in an SQLite table capped at MAX_ENTRY_COUNT rows, working in one of two modes
 * chosen by the capacityLimited flag that recreateDatabase returns. When the flag is set, onCreate
 * fills the table with blank default records. In that mode insertRow overwrites the lowest-ID
 * blank row, deleteRows resets matching rows to blank, and countRows counts only filled rows. When
 * the flag is clear, each call goes to the plain table methods of LogDatabaseHelper. onCreate
 * stores the flag in preferences and the constructor reads it back; every public operation first
 * passes isDatabaseUsable.
 */
package jp.co.welrirel.logmodule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.StatFs;

import java.io.File;

import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.logmodule.common.LogDbSchema;
import jp.co.welrirel.logmodule.common.LogRecordBuilder;

/**
 * 使用効果を記録するデータベースのクラスです。
 */
public class EffectLogDatabase extends LogDatabaseHelper {

    /** データベースの最大件数 */
    public static final int MAX_ENTRY_COUNT = 200;

    /** 最小空き容量[Byte] */
    private static final int MIN_FREE_SPACE = 1024 * 1024; // 1MByte

    /** データベース名 */
    private static final String DATABASE_NAME = "loge.db";

    /** データベースバージョン */
    private static final int DATABASE_VERSION = 1;

    /** データベースの容量環境設定キー */
    private static final String CAPACITY_PREF_KEY = "effect_log_capacity_db";

    /** IDで行を指定するWhere句 */
    private static final String WHERE_ID_CLAUSE = LogDbSchema.COL_ID + "=?";

    /** データベースの容量限界フラグ */
    private boolean capacityLimited;

    /**
     * コンストラクタ
     * @param context Context
     */
    public EffectLogDatabase(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
        // A missing preference reads as true, so capacity mode is assumed until onCreate records
        // whether the blank rows could be preallocated.
        setCapacityLimited(getPreferences().getBoolean(CAPACITY_PREF_KEY, true));
    }

    /**
     * 全カラム含むContentValuesだとTrueをリターン 一部のカラムが抜けている場合はヴァリデータをパスするだけ
     * @param values ContentValues
     * @return 全カラム含むContentValuesだとtrue、一部のカラムが抜けている場合はヴァリデータをパスするだけ
     */
    private boolean isValidValues(ContentValues values) {
        // Null values fail; otherwise each of the four checked columns that is present must fit
        // its limit, and absent columns pass. For example a 41-character hash fails against
        // HASH_LENGTH 40, and a 257-byte params array fails against PARAMS_MAX_LENGTH, which is
        // 2048 / 8 = 256.
        boolean ret = false;
        if (values != null) {
            ret = true;
            String strHash = values.getAsString(LogDbSchema.COL_HASH);
            if (strHash != null) {
                ret = ret && (strHash.length() <= LogDbSchema.HASH_LENGTH);
            }
            String strLogId = values.getAsString(LogDbSchema.COL_LOG_ID);
            if (strLogId != null) {
                ret = ret && (strLogId.length() <= LogDbSchema.LOG_ID_LENGTH);
            }
            byte[] byteParams = values.getAsByteArray(LogDbSchema.COL_PARAMS);
            if (byteParams != null) {
                ret = ret && (byteParams.length <= LogDbSchema.PARAMS_MAX_LENGTH);
            }
            Integer inParamLength = values.getAsInteger(LogDbSchema.COL_PARAM_LENGTH);
            if (inParamLength != null) {
                ret = ret && (inParamLength <= LogDbSchema.PARAMS_MAX_LENGTH);
            }
        }
        return ret;
    }

    /**
     * データベースが利用可能か否かを評価
     * @return データベースが利用可能な状態か否かを示す論理値
     */
    private boolean isDatabaseUsable() {
        boolean result = false;
        File file = buildLogPath().getDatabasePath(getDbName());
        if (file == null || !file.exists()) {
            // ファイルがない場合、空き容量が足りているかをチェック
            long size = 0;
            final File dataDir = ExternalStorage.getDataDirectory();
            if (dataDir != null) {
                final StatFs statFs = new StatFs(dataDir.getPath());
                // The cast to long before multiplying keeps the product from overflowing int; e.g.
                // 4096 x 300 = 1,228,800 bytes exceeds MIN_FREE_SPACE of 1,048,576 and allows use.
                // Without a data directory the size stays 0 and the result is false.
                size = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            }

            result = (size > MIN_FREE_SPACE);
            LogDataProvider.logEvent("free space=" + size + ", " + result);
        } else {
            // ファイルが存在する場合、データベースとして読めるかチェック
            result = false;
            // The check runs under LOCK and looks in sqlite_master for a table named 'dbe', the
            // same name as LogDbSchema.TABLE_NAME.
            synchronized (LOCK) {
                try {
                    Cursor c = getWritableDatabase().query("sqlite_master", new String[] {
                        "*"
                    }, "type='table' and name = 'dbe'", null, null, null, null);
                    if (c != null) {
                        result = (c.getCount() > 0);
                        c.close();
                    }
                } catch (SQLiteException ex) {
                    LogDataProvider.logException(ex);
                }
            }
            // A file that exists but lacks the table, or threw SQLiteException when opened, is
            // deleted and this call returns false; the next call finds no file and takes the
            // free-space branch.
            if (!result) {
                boolean isDel = false;
                try {
                    isDel = file.delete();
                } catch (SecurityException ex) {
                    LogDataProvider.logException(ex);
                }
                LogDataProvider.logEvent("db file invalid, delete=" + isDel);
            }
        }
        return result;
    }

    /*
     * (非 Javadoc)
     * @see LogDatabaseHelper#updateRows(android.content.ContentValues,
     * java.lang.String, java.lang.String[])
     */
    @Override
    public int updateRows(ContentValues values, String selection, String[] selectionArgs) {
        // Returns -1 without touching the table when the database is unusable or a value breaks
        // its length limit.
        boolean isOk = isDatabaseUsable();
        if (isOk) {
            isOk = isValidValues(values); // 全カラム含むContentValuesだとtrueがメインだが、要求的にValuesを検査
        }
        return isOk ? updateTable(LogDbSchema.TABLE_NAME, values, selection,
            selectionArgs) : -1;
    }

    /*
     * (非 Javadoc)
     * @see
     * LogDatabaseHelper#deleteRows(java.lang.String, java.lang.String[])
     */
    @Override
    public int deleteRows(String where, String[] whereArgs) {
        // In capacity mode matching rows are overwritten with the default record, so their
        // timestamp becomes 0 and they turn back into blank slots while the row count stays fixed;
        // otherwise rows are deleted. An unusable database yields -1.
        return isDatabaseUsable() ?
            (recreateDatabase() ? updateTable(LogDbSchema.TABLE_NAME, LogRecordBuilder
                .newDefaultRecord(), where, whereArgs) : deleteTable(LogDbSchema.TABLE_NAME,
                where, whereArgs)) : -1;
    }

    /*
     * (非 Javadoc)
     * @see LogDatabaseHelper#insertRow(android.content.ContentValues)
     */
    @Override
    public long insertRow(ContentValues values) {
        long ret = -1;
        // countRows is this class's override, so in capacity mode the cap is checked against
        // filled rows only; e.g. 200 preallocated rows with 199 filled still allow one insert.
        if (isDatabaseUsable() && isValidValues(values) && countRows(LogDbSchema.TABLE_NAME) < MAX_ENTRY_COUNT) {
            if (recreateDatabase()) {
                // Blank rows are those with timestamp 0, sorted by ID so the lowest-numbered free
                // slot is reused first.
                SQLiteCursor cursor = queryTable(LogDbSchema.TABLE_NAME, new String[] {
                    LogDbSchema.COL_ID
                }, LogDbSchema.WHERE_BLANK, null, LogDbSchema.COL_ID);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int cnt = updateTable(LogDbSchema.TABLE_NAME, values, WHERE_ID_CLAUSE, new String[] {
                        cursor.getString(0)
                    });
                    // The reused row's ID is returned when the update changed a row, else -1.
                    ret = cnt > 0 ? cursor.getInt(0) : -1;
                    LogDataProvider.logEvent("blank cnt=" + cursor.getCount() + ", update cnt="
                        + cnt + ", id=" + ret);
                    closeCursor(cursor);
                }
            } else {
                ret = super.insertTable(LogDbSchema.TABLE_NAME, values);
            }
        }
        return ret;
    }

    /*
     * (非 Javadoc)
     * @see LogDatabaseHelper#queryRows(java.lang.String[], java.lang.String,
     * java.lang.String[], java.lang.String)
     */
    @Override
    public SQLiteCursor queryRows(String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
        return isDatabaseUsable() ? super.queryTable(LogDbSchema.TABLE_NAME, projection,
            selection, selectionArgs, sortOrder) : null;
    }

    /**
     * データベースの容量が限界か否かを再設定します。
     * @param capacityLimited データベースの容量が限界か否かを示す論理値
     */
    protected final void setCapacityLimited(boolean capacityLimited) {
        this.capacityLimited = capacityLimited;
    }

    /*
     * (非 Javadoc)
     * @see LogDatabaseHelper#countRows(java.lang.String)
     */
    @Override
    public int countRows(String tableName) {
        String[] projection = new String[] {
            "count(*)"
        };
        if (isDatabaseUsable()) {
            if (!recreateDatabase()) {
                return super.countRows(tableName);
            }
            // Negating WHERE_BLANK counts only rows with a nonzero timestamp, not every
            // preallocated row.
            SQLiteCursor cursor = queryTable(tableName, projection, "NOT " + LogDbSchema.WHERE_BLANK, null, null);
            if (cursor != null) {
                int ret = -1;
                try {
                    cursor.moveToFirst();
                    ret = cursor.getInt(0);
                    closeCursor(cursor);
                } catch (CursorIndexOutOfBoundsException ex) {
                    LogDataProvider.logEvent(ex.toString());
                }
                return ret;
            }
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean recreateDatabase() {
        // Every choice in this class between preallocated slots and plain rows is made on this
        // value.
        return capacityLimited;
    }

    /*
     * (非 Javadoc)
     * @see LogDatabaseHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The flag starts true so that a full preallocation leaves it set; each failure path below
        // clears it.
        setCapacityLimited(true);
        try {
            LogDataProvider.logEvent("create table=" + LogDbSchema.CREATE_TABLE_SQL);
            db.execSQL(LogDbSchema.CREATE_TABLE_SQL);
            // A transaction is already open on entry; committing it here keeps the table even if
            // filling the blank rows fails later.
            db.setTransactionSuccessful();
            db.endTransaction();

            // 空レコードを事前に確保
            db.beginTransaction();
            // One default record, timestamp 0, is inserted MAX_ENTRY_COUNT times in a new
            // transaction to preallocate the fixed-size table.
            ContentValues values = LogRecordBuilder.newDefaultRecord();
            for (int i = 0; i < MAX_ENTRY_COUNT; i++) {
                long ret = db.insert(LogDbSchema.TABLE_NAME, null, values);
                // A failed insert removes every row already added and switches to plain mode, so a
                // partly filled table is never used as slots.
                if (ret < 0) {
                    db.delete(LogDbSchema.TABLE_NAME, null, null);
                    setCapacityLimited(false);
                    break;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLiteException ex) {
            LogDataProvider.logException(ex);
            setCapacityLimited(false);
        }

        // Reopening a transaction returns with the same open-transaction state this method was
        // entered with.
        if (!db.inTransaction()) {
            db.beginTransaction(); // トランザクションが開いていない場合のみ
        }

        // 環境設定データベースへの格納
        getPreferences().edit().putBoolean(CAPACITY_PREF_KEY, recreateDatabase()).commit();
    }
}
