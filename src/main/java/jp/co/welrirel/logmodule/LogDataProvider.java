/*
 * Accepts log records from apps through a content provider and maps each URI to a
 * LogDatabaseRouter table code: 0 for action data, 1 for effect data, -1 otherwise. Effect logs
 * sent by insert or update on EFFECT_URI go through insertLog, which chooses by the log_id suffix:
 * ".s" starts a record with a state, ".e" finds the started record with the same state and
 * parameters and rewrites it, and any other id is appended with state 0. Rows built there are
 * inserted first and then overwritten with a record signed by their row id. openFile serves
 * read-only files below the data path whose prefix onCreate completes.
 */
package jp.co.welrirel.logmodule;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import jp.co.welrirel.admodule.admanager.adcode.AdCommonUtil;
import jp.co.welrirel.logmodule.common.LogConstants;
import jp.co.welrirel.logmodule.common.LogRecordBuilder;
import jp.co.welrirel.logmodule.common.LogDbSchema;
import jp.co.welrirel.logmodule.common.LogUtils;

/**
 * ログデータプロバイダ.
 * アプリからのログをDBへ書き込む.
 */
public class LogDataProvider extends ContentProvider {
    /** TAG. */
    private static final String TAG = "@logmodule";

    /** ACTIONログ URL. */
    public static final Uri ACTION_URI =
        LogConstants.AUTHORITY_URI;
    /** EFFECTログ URL. */
    public static final Uri EFFECT_URI =
        LogConstants.EFFECT_URI;

    /** 広告ログ URL. */
    public static final Uri AD_LOG_URI =
        LogConstants.EFFECT_URI;

    /** ACTION URI文字列. */
    public static final String ACTION_URI_STR =
        "content://jp.co.welrirel.logmodule/action";
    /** EFFECT URI文字列. */
    public static final String EFFECT_URI_STR =
        "content://jp.co.welrirel.logmodule/effect";

    /** オーソリティ. */
    public static final String AUTHORITY =
        "jp.co.welrirel.logmodule";

    /**
     * SQL;log_id.
     */
    public static final String LOG_ID = "log_id";

    /**
     * SQL;パラメータカラム名1.
     */
    public static final String PARAM_01 = "param01";

    /**
     * SQL;パラメータカラム名2.
     */
    public static final String PARAM_02 = "param02";

    /**
     * SQL;パラメータカラム名3.
     */
    public static final String PARAM_03 = "param03";

    /**
     * SQL;パラメータカラム名4.
     */
    public static final String PARAM_04 = "param04";

    /**
     * SQL;パラメータカラム名5.
     */
    public static final String PARAM_05 = "param05";

    /**
     * SQL;パラメータカラム名6.
     */
    public static final String PARAM_06 = "param06";

    /**
     * SQL;パラメータカラム名7.
     */
    public static final String PARAM_07 = "param07";

    /**
     * SQL;パラメータカラム名8.
     */
    public static final String PARAM_08 = "param08";

    /**
     * SQL;パラメータカラム名9.
     */
    public static final String PARAM_09 = "param09";

    /**
     * SQL;パラメータカラム名10.
     */
    public static final String PARAM_10 = "param10";

    /**
     * 広告ログパラメータ名.
     */
    public static final String[] PARAM_NAMES =
        LogConstants.PARAM_NAMES;

    /** コンテンツデータアクセス用オブジェクト. */
    private LogDatabaseRouter storage;
    /** APL CONTEXT. */
    private Context context;

    /** ロガーステータス . */
    private static int logState = 0;

    /**
     * 初期化.
     * @return 常にtrue
     */
    @Override
    public boolean onCreate() {
        // The context must be attached before getAppContext is read on the next two lines; the
        // package name completes the static prefix that openFile and isUnderDataPath resolve
        // against.
        attachContext(getContext());
        dataPathPrefix += getAppContext().getPackageName();
        setStorage(new LogDatabaseRouter(getAppContext()));
        return true;
    }

    /**
     * PathやURIを元にコンテンツを開く（読み込み専用）.
     *
     * @param uri uri
     *            Uri to open(content://.../xx.xxx)
     *
     * @param mode mode
     *            Access mode for the file("r" のみ許可)
     *
     * @return ファイルディスクリプタ
     *            ParcelFileDescriptor
     */
    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {

        logEvent("openFile : " + uri.getPath() + " @mode:" + mode);
        // Only the exact mode "r" is accepted; "rw" or "w" throw SecurityException before any path
        // is built.
        if (mode.compareTo("r") != 0) {
            throw new SecurityException();
        }

        ParcelFileDescriptor pfdOpen = null;

        // The URI path is appended to the prefix, so a URI whose path is /files/a.txt maps to the
        // prefix followed by /files/a.txt.
        String entryPath = dataPathPrefix + uri.getPath();
        File entryFile = new File(entryPath);
        // isUnderDataPath resolves ".." segments first, so a path that leaves the data directory
        // is reported as not found rather than opened.
        if (!isUnderDataPath(entryFile)) {
            logEvent("openFile : out of data path " + entryPath);
            throw new FileNotFoundException();
        }
        // An open failure is only logged here; the null check below turns it into a new
        // FileNotFoundException without the original message.
        try {
            pfdOpen = ParcelFileDescriptor.open(entryFile,
                    ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            logEvent("openFile : " + e);
        }

        if (pfdOpen == null) {
            throw new FileNotFoundException();
        }

        return pfdOpen;
    }

    /**
     * 問い合わせ処理.
     *
     * @param uri クエリ開始時指定のURI
     * @param projection データーベースから取得する列
     * @param selection where句
     * @param selectionArgs ？をselectionの引数で置き換える
     * @param sortOrder ソート順
     *
     * @return クエリ結果のCursor
     */
    @Override
    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {

        // type stays -1 for any URI other than the two DB URIs and is passed to the router
        // unchanged.
        int type = -1;

        if (LogConstants.ACTION_DB_URI.equals(uri)) {
            type = 0;
        } else if (LogConstants.EFFECT_DB_URI.equals(uri)) {
            type = 1;
        }

        Cursor ret = getStorage().query(
                type, projection, selection,
                selectionArgs, sortOrder);
        if (ret != null) {
            // Registers the caller's URI so observers of it are told when the cursor's data
            // changes.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;
    }

    /**
     * ログ登録.
     * @param value 挿入ログ
     * @return 挿入した行のID 失敗時-1
     */
    private long insertLog(ContentValues value) {
        /* 挿入レコード */
        ContentValues insertValue = null;
        /* 更新したレコードのID */
        long rowId = -1;
        /* ログID */
        String logId = (value != null) ? value.getAsString(LOG_ID) : null;

        /* state書き込み */
        if ((logId != null) && logId.endsWith(".s")) {
            // PARAM_01 is read as the state and then removed along with PARAM_10, and log_id is
            // emptied, before buildActionRecord receives the state as its own argument.
            long state = value.getAsLong(PARAM_01);
            value.remove(PARAM_01);
            value.remove(PARAM_10);

            value.put(LOG_ID, "");
            insertValue = LogRecordBuilder.buildActionRecord(value, state);

            /* end書き込み */
        } else if ((logId != null) && logId.endsWith(".e")) {
            // Stripping ".e" turns, for example, "ad.view.e" into "ad.view"; only the trailing
            // suffix is removed.
            value.put(LOG_ID, logId.substring(0, logId.length() - 2));
            // An end log inserts nothing: updateRecord rewrites the matching start row and its id,
            // or -1, becomes the result, while insertValue stays null so the block below is
            // skipped.
            rowId = updateRecord(value);
            /* append */
        } else if (logId != null) {
            // Any other non-null log_id is appended with state 0; a null value or missing log_id
            // leaves insertValue null and -1 is returned.
            insertValue = LogRecordBuilder.buildActionRecord(value, 0L);
        }
        /* レコード挿入 */
        if (insertValue != null) {
            //null項目の復旧
            if (insertValue.get(LogDbSchema.COL_HASH) == null) {
                // A missing hash column is filled with padOrTruncate output of HASH_LENGTH
                // characters before the insert.
                insertValue.put(LogDbSchema.COL_HASH, LogUtils.padOrTruncate("", LogDbSchema.HASH_LENGTH));
            }
            // The row is inserted first because signRecord needs the row id; the signed record
            // then overwrites that same row through an update keyed on COL_ID.
            rowId = getStorage().insert(1, insertValue);

            //行IDを元にレコードを作成
            ContentValues encInsertValue =
                LogRecordBuilder.signRecord(rowId, insertValue);

            //作成したレコードで更新
            String where = LogDbSchema.COL_ID + "=" + rowId;
            getStorage().update(1, encInsertValue, where, null);

            logEvent("insert:id=" + rowId + ", con_val="
                            + value + ", db_val=" + encInsertValue);
        }

        return rowId;
    }

    /**
     * Update log.
     * @param value
     *            Log to be updated
     * @return
     *            更新した行のID 失敗時-1
     */
    private long updateRecord(ContentValues value) {

        long rtn = -1;

        // PARAM_01 is the state used to find the start row; a missing PARAM_10 event time falls
        // back to the current time.
        long state = value.getAsLong(PARAM_01);

        Long eventTime = value.getAsLong(PARAM_10);

        if (eventTime == null) {
            eventTime = System.currentTimeMillis();
        }

        // logId has already lost its ".e" suffix in insertLog; PARAM_01 is removed before the loop
        // below reads parameter values.
        String logId = value.getAsString(LOG_ID);
        value.remove(PARAM_01);

        StringBuffer strBuff = new StringBuffer();
        String param = null;
        // Joins every non-null parameter in PARAM_NAMES order, skipping the entry identical to
        // PARAM_10; findRecord compares the encoded form of this string with stored bytes, so its
        // order and content decide whether a start row is found.
        for (int i = 0; i < LogConstants.PARAM_NAMES.length; i++) {
            if (LogConstants.PARAM_NAMES[i] == PARAM_10) {
                continue;
            }

            param = value.getAsString(LogConstants.PARAM_NAMES[i]);
            if (param != null) {
                strBuff =
                    LogRecordBuilder.appendSegment(strBuff, param);
            }
        }
        LogUtils.logDebug("param=" + strBuff);
        //DBから対を登録しているレコードを取り出す
        Cursor cursor = findRecord(state, strBuff.toString());

        // With no start row for this state and parameters nothing is written and -1 is returned.
        if (cursor == null) {
            log("ad view(start) log is not found:" + value);
            return rtn;
        }

        ContentValues valueEnd;

        // findRecord leaves the cursor on the matching row, so these reads take that row's id and
        // timestamp before the cursor is closed.
        long id = cursor.getLong(cursor.getColumnIndex(LogDbSchema.COL_ID));

        long inTime = cursor.getLong(cursor.getColumnIndex(LogDbSchema.COL_TIMESTAMP));

        cursor.close();

        //レコード変更
        valueEnd = LogRecordBuilder.buildEffectRecord(
                id, logId, state, strBuff.toString(), eventTime);
        // COL_TIMESTAMP is set to the start row's stored value before signing.
        valueEnd.put(LogDbSchema.COL_TIMESTAMP, inTime);
        //行IDを元にレコードを作成
        ContentValues encValueEnd = LogRecordBuilder.signRecord(
                        id, valueEnd);
        String where = LogDbSchema.COL_ID + "=" + id;

        int cnt = getStorage().update(
                1, encValueEnd, where, null);

        logEvent("update:id=" + id + ", con_val="
                        + value + ", db_val=" + encValueEnd);

        // The row id is returned only if the update changed at least one row.
        return ((cnt > 0) ? id : -1);
    }

    /**
     * 削除処理.
     * @param uri 対象URI
     * @param where where句
     * @param whereArgs where句の引数
     *
     * @return 変更された行数
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Same URI-to-type mapping as query; other URIs reach the router as -1.
        int type = -1;

        if (LogConstants.ACTION_DB_URI.equals(uri)) {
            type = 0;
        } else if (LogConstants.EFFECT_DB_URI.equals(uri)) {
            type = 1;
        }

        int cnt = getStorage().delete(type, where, whereArgs);
        // DBの変更を通知する
        if (cnt >= 0) {
            Uri notifyUri = ContentUris.withAppendedId(ACTION_URI, cnt);
            getAppContext().getContentResolver().notifyChange(notifyUri, null);
        }

        return cnt;
    }

    /**
     * URIに対応するMIMEタイプを返す.
     * @param uri uri
     * @return 常にnull
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * ログ挿入.
     * 一部カラムはロガーでセットする
     * @param uri uri
     * @param value 挿入ログ
     * @return 挿入した行のURI 失敗時null
     */
    @Override
    public Uri insert(Uri uri, ContentValues value) {
        logEvent("insert():uri=" + uri.toString()
                + ", values=" + value);

        long rowId = -1;
        Uri rtn = null;

        // ACTION_URI and ACTION_DB_URI write the raw values to type 0 and EFFECT_DB_URI to type 1;
        // only EFFECT_URI goes through insertLog's suffix handling and signing.
        if (LogConstants.ACTION_URI.equals(uri)) {
            rowId = getStorage().insert(0, value);
            //EFFECT ログ登録
        } else if (LogConstants.EFFECT_URI.equals(uri)) {
            rowId = insertLog(value);
            //ADB ACTION ログ登録
        } else if (LogConstants.ACTION_DB_URI.equals(uri)) {
            rowId = getStorage().insert(0, value);
            //ADB EFFECT ログ登録
        } else if (LogConstants.EFFECT_DB_URI.equals(uri)) {
            rowId = getStorage().insert(1, value);
            //undef
        } else {
            // Unknown URIs return null without touching storage or notifying.
            return null;
        }

        // DBの変更を通知する
        if (rowId >= 0) {
            // The returned and notified URI is always ACTION_URI with the row id appended, e.g.
            // row 12 gives ACTION_URI/12, whichever URI was used; a negative id gives null and no
            // notification.
            Uri notifyUri = ContentUris.withAppendedId(ACTION_URI, rowId);
            getAppContext().getContentResolver().notifyChange(notifyUri, null);
            rtn = notifyUri;
        }

        return rtn;
    }

    /**
     * 更新処理（コンテンツの行を更新する）.
     * @param uri 対象URI
     * @param value 更新するカラムと値のペアを含むセット
     * @param where where句
     * @param whereArgs 選択変数。選択内の？をこの配列のストリングで置き換えます
     *
     * @return 変更された行数。
     */
    @Override
    public int update(Uri uri, ContentValues value,
            String where, String[] whereArgs) {

        int rowId = -1;
        int type = -1;

        //EFFECT ログ登録
        if (LogConstants.EFFECT_URI.equals(uri)) {
            // EFFECT_URI ignores where and whereArgs and runs the same insertLog path as insert,
            // so the result is a row id or -1 and no change notification is sent.
            rowId = (int) insertLog(value);
        } else {
            if (LogConstants.ACTION_DB_URI.equals(uri)) {
                type = 0;
            } else if (LogConstants.EFFECT_DB_URI.equals(uri)) {
                type = 1;
            }
            rowId = getStorage().update(type, value, where, whereArgs);

            // DBの変更を通知する
            if (rowId >= 0) {
                Uri notifyUri = ContentUris.withAppendedId(ACTION_URI, rowId);
                getAppContext().getContentResolver().notifyChange(notifyUri, null);
            }
        }

        return rowId;
    }

    /**
     * stateとパラメータが一致するレコードを検索する.
     * @param state 検索するstate
     * @param strParam 比較するパラメータ文字列
     * @return 一致したレコードを指すカーソル 見つからない場合null
     */
    private Cursor findRecord(long state, String strParam) {
        Cursor cursor = null;

        int idxPa = 0;
        // The parameter string is encoded once and compared byte for byte with each candidate
        // row's stored parameter blob.
        byte[] bytes = LogRecordBuilder.xorEncode(strParam);

        String [] columns = new String[] {"*"};
        // Candidates are effect rows whose COL_VALUE equals the state as text, e.g. state 3
        // selects rows with value "3".
        String where = LogDbSchema.COL_VALUE + "=?";
        String [] condition = new String[] {String.valueOf(state)};
        cursor = getStorage().query(1,
                                      columns, where, condition, null);
        if (cursor != null) {
            //整合性計算ロジック

            int paIdx = cursor.getColumnIndex(LogDbSchema.COL_PARAMS);
            int lenIdx = cursor.getColumnIndex(LogDbSchema.COL_PARAM_LENGTH);

            cursor.moveToFirst();

            byte[] record = null;

            boolean isExist = false;

            // Rows are checked in cursor order and the loop stops at the first match, leaving the
            // cursor positioned on it for the caller to read and close.
            for (idxPa = 0; idxPa < cursor.getCount(); idxPa++) {

                int len = cursor.getInt(lenIdx);
                byte[] parBytes = cursor.getBlob(paIdx);
                record = new byte[bytes.length];

                // A row is skipped unless its stored length equals the encoded length and its blob
                // holds that many bytes; e.g. encoded length 6, stored length 6 and a 9-byte blob
                // compare only the first 6 bytes.
                if ((len != bytes.length) || (len > parBytes.length)) {
                    cursor.moveToNext();
                    continue;
                }

                System.arraycopy(parBytes, 0, record, 0, len);

                if (Arrays.equals(bytes, record)) {
                    isExist = true;
                    break;
                } else {
                    cursor.moveToNext();
                }
            }

            // Without a match the cursor is closed here, so a non-null result always points at a
            // matching row.
            if (!isExist) {
                cursor.close();
                cursor = null;
            }
        }

        return cursor;
    }

    /**
     * ファイルがデータパス配下にあるかを判定する.
     * @param file 判定するファイル
     * @return データパス配下の場合true
     */
    private static boolean isUnderDataPath(File file) {
        try {
            // Both paths are canonicalized so ".." segments and symbolic links are resolved before
            // comparing.
            String basePath = new File(dataPathPrefix).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The appended separator makes this a directory match: with base /data/data/pkg, both
            // /data/data/pkg2/x and the base directory itself fail.
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the data path.
            return false;
        }
    }

    /**
     * ApplicationContext
     * @return コンテキスト
     */
    private Context getAppContext() {
        return context;
    }

    /**
     * コンテキストを設定する.
     */
    private void attachContext(Context context) {
            this.context = context;
    }
    /**
     * 何もしない.
     */
    public static final void ignoreTrace(Object sth, String point) {

    }

    /**
     * ログを出力する.
     * @param sth 出力する文字列
     */
    public static final void logEvent(String sth) {
        if (sth != null) {
            // Non-null messages go to AdCommonUtil.appendLogLine, whose result replaces the shared
            // static logState.
            logState = AdCommonUtil.appendLogLine(logState, TAG, sth);
        }
    }

    /**
     * ログを出力する.
     * @param sth 出力する文字列
     */
    public static void log(String sth) {
        if (sth != null) {
            logState = AdCommonUtil.appendLogLine(logState, TAG, sth);
        }
    }

    /**
     *  エラーログを書く.
     * @param e
     */
    public static void logException(Exception e) {
        // The message is the exception's toString followed by one stack frame per line, written as
        // a warning under TAG.
        StackTraceElement[] trs = e.getStackTrace();
        StringBuffer buf = new StringBuffer(e.toString());
        for (int idx = 0; idx < trs.length; idx++) {
            buf.append('\n').append(trs[idx].toString());
        }
        Log.w(TAG, buf.toString());
    }

    /**
     * データパス.
     * 初期化時にアプリパッケージ名が付加される（/data/data/アプリパッケージ名）.
     */
    private static String dataPathPrefix = "/data/data/";

    /**
     * DBI/Oクラス.
     */
    private LogDatabaseRouter getStorage() {
        return storage;
    }
    /**
     * DBI/Oクラス.
     */
    private void setStorage(LogDatabaseRouter storage) {
        this.storage = storage;
    }
}
