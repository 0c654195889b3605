package jp.co.welrirel.logmodule;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * ログ用DataBaseクラス.
 */
public class LogDatabase extends LogDatabaseHelper {
    /**
     * データベースNAME.
     */
    private static final String DATABASE_NAME = "loga.db";
    /**
     * データベースVER.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * コンストラクタ.
     * @param context
     *            Application context
     */
    public LogDatabase(Context context) {
        // All instances share the file "loga.db" at version 1; raising the version runs the empty
        // onUpgrade here, not the drop-all in the parent.
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * テーブル作成（処理なし）.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * バージョンアップ時の処理（処理なし）.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,
            int oldVersion, int newVersion) {
    }

    /**
     * Record update.
     * @param value
     * @param where
     * @param selectionArgs
     * @return 常に-1
     */
    @Override
    public int updateRows(ContentValues value, String where,
            String[] selectionArgs) {

        // The row methods are stubs; callers must use the table methods of the parent to read or
        // write.
        return -1;
    }

    /**
     * Record delete.
     * @param where
     * @param selectionArgs
     * @return 常に-1
     */
    @Override
    public int deleteRows(String where, String[] selectionArgs) {

        return -1;
    }

    /**
     * Data insert.
     * @param value
     * @return 常に-1
     */
    @Override
    public long insertRow(ContentValues value) {
        return -1;
    }

    @Override
    public SQLiteCursor queryRows(String[] projection,
            String where, String[] selectionArgs, String sortOrder) {
        return null;
    }
}
