package jp.co.welrirel.logmodule;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;

/**
 * ログを記録するデータベースを判別し、応分処理を行うクラスです。
 */
public class LogDatabaseRouter {

    /**
     * 無効ユーザIDです。
     */
    public static final int TARGET_NONE = -1;

    /**
     * 操作（アクション）ログを記録するデータベースのユーザIDです。
     */
    public static final int TARGET_ACTION = 0;

    /**
     * 使用効果ログを記録するデータベースのユーザIDです。
     */
    public static final int TARGET_EFFECT = 1;

    /** 操作(アクション)ログを記録するデータベースです。 */
    private LogDatabase actionDb;

    /** 使用効果ログを記録するデータベースです。　 */
    private EffectLogDatabase effectDb;

    /**
     * コンストラクタです。
     * @param context Context
     */
    public LogDatabaseRouter(Context context) {
        setActionDb(new LogDatabase(context));
        setEffectDb(new EffectLogDatabase(context));
    }

    /**
     * ユーザIDに対して、データベースを取得します。
     * @param state ユーザID
     * @return データベース
     */
    private LogDatabaseHelper getDatabase(int state) {
        switch (state) {
        case TARGET_ACTION:
            return getActionDb();
        case TARGET_EFFECT:
            return getEffectDb();
        default:
            return null;
        }
    }

    /**
     * 操作(アクション)ログデータベースを取得します。
     * @return 操作(アクション)ログを記録するデータベース
     */
    private LogDatabase getActionDb() {
        return actionDb;
    }

    /**
     * 操作(アクション)ログを記録するデータベースを設定します。
     * @param log 操作(アクション)ログを記録するデータベース
     */
    private void setActionDb(LogDatabase log) {
        actionDb = log;
    }

    /**
     * 使用効果ログを記録するデータベースを設定します。
     * @param log 使用効果ログを記録するデータベース
     */
    private void setEffectDb(EffectLogDatabase log) {
        effectDb = log;
    }

    /**
     * 使用効果ログを記録するデータベースを取得します。
     * @return 使用効果ログを記録するデータベース
     */
    private EffectLogDatabase getEffectDb() {
        return effectDb;
    }

    /**
     * {@link android.content.ContentProvider#update(android.net.Uri, ContentValues,
     * String, String[])}に対し、ログを記録するデータベースを判別し、データベースへアップデート処理を行うメソッドです。
     * @param target　ユーザID
     * @param values 書き込むデータ
     * @param selection 抽出に適用する選択条件
     * @param selectionArgs 抽出に適用する選択条件
     * @return 書き込みを行ったデータ数
     */
    public int update(int target, ContentValues values, String selection,
        String[] selectionArgs) {
        int result = -1;
        LogDatabaseHelper db = getDatabase(target);
        if (db != null) {
            try {
                result = db.updateRows(values, selection, selectionArgs);
            } catch (IllegalMonitorStateException ex) {
                // 無視する
            }
        }
        return result;
    }

    /**
     * {@link android.content.ContentProvider#delete(android.net.Uri, String, String[])}
     * に対し、ログを記録するデータベースを判別し、データベースへデリート処理を行うメソッドです。
     * @param target ユーザID
     * @param selection　抽出に適用する選択条件
     * @param selectionArgs　抽出に適用する選択条件
     * @return 削除を行ったデータ数
     */
    public int delete(int target, String selection, String[] selectionArgs) {
        int result = -1;
        LogDatabaseHelper db = getDatabase(target);
        if (db != null) {
            try {
                result = db.deleteRows(selection, selectionArgs);
            } catch (IllegalMonitorStateException ex) {
                // 無視する
            }
        }
        return result;
    }

    /**
     * {@link android.content.ContentProvider#insert(android.net.Uri, ContentValues)}
     * に対し、ログを記録するデータベースを判別し、データベースへインサート処理を行うメソッドです。
     * @param target ユーザID
     * @param values 書き込むデータ
     * @return 書き込み処理を開始した位置
     */
    public long insert(int target, ContentValues values) {
        long result = -1;
        LogDatabaseHelper db = getDatabase(target);
        if (db != null) {
            try {
                result = db.insertRow(values);
            } catch (IllegalMonitorStateException ex) {
                // 無視する
            }
        }
        return result;
    }

    /**
     * {@link android.content.ContentProvider#query(android.net.Uri, String[], String, String[], String)}
     * に対し、ログを記録するデータベースを判別し、データベースへクエリ処理を行うメソッドです。
     * @param target ユーザID
     * @param projection 抽出するデータのカラム名
     * @param selection 抽出に適用する選択条件
     * @param selectionArgs 抽出に適用する選択条件
     * @param sortOrder ソート順
     * @return 抽出処理をしたカーソル
     */
    public SQLiteCursor query(int target, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {
        SQLiteCursor ret = null;
        LogDatabaseHelper db = getDatabase(target);
        if (db != null) {
            try {
                ret = db.queryRows(projection, selection, selectionArgs, sortOrder);
            } catch (IllegalMonitorStateException ex) {
                // 無視する
            }
        }
        return ret;
    }

    /**
     * カーソルを閉じるメソッドです。
     * @param cursor 閉じるカーソル
     */
    public void closeCursor(SQLiteCursor cursor) {
        if (cursor != null) {
            cursor.getDatabase().close();
            cursor.close();
        }
    }
}
