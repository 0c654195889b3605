/*
 * Sends the rows of the action and effect log tables to the URL written in the server file, then
 * deletes the rows that were sent. upload reads that URL afresh on each call and hands it to
 * uploadTable once per table. uploadTable queries the table, builds one text line per row and
 * posts all of them in one request to the URL plus the table's path. Rows are deleted only after
 * that post succeeds. The instance holds nothing but the application context.
 */
package jp.co.welrirel.logmodule.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bsfw.serversync.SyncHttpConnection;
import jp.co.welrirel.bsfw.serversync.SyncState;

/**
 * 記録されたログをログサーバへ送信するクラスです。<br>
 * 送信先はサーバファイル（{@link LogConstants#SERVER_FILE_URI}）に書かれたURLです。
 * /sdcard/ は外部ストレージのルートとして読みます。
 */
public final class LogUploader {

    /** SDカードのパスの接頭辞 */
    private static final String SDCARD_PREFIX = "/sdcard/";

    /** 送信データのContent-Type */
    private static final String CONTENT_TYPE = "text/plain; charset=UTF-8";

    /** 行IDで行を指定するWhere句 */
    private static final String WHERE_ID = LogDbSchema.COL_ID + "=?";

    /** アプリケーションコンテキスト */
    private final Context context;

    /**
     * コンストラクタ
     * @param context Context
     */
    private LogUploader(Context context) {
        this.context = context;
    }

    /**
     * インスタンスを取得します。
     * @param context Context
     * @return インスタンス（contextがnullの場合null）
     */
    public static LogUploader getInstance(Context context) {
        if (context == null) {
            return null;
        }
        // The application context is kept rather than the caller's, so a kept instance does not
        // hold an activity.
        return new LogUploader(context.getApplicationContext());
    }

    /**
     * 操作ログと使用効果ログを送信し、送信した行を削除します。
     * @param connection 通信に使うセッション
     * @return 送信するログがない、または送信に成功した場合true
     */
    public boolean upload(SyncHttpConnection connection) {
        String url = readServerUrl();
        if (connection == null || url == null) {
            LogUtils.logDebug("upload: no log server");
            return false;
        }
        boolean result = true;
        Uri[] uris = { LogConstants.ACTION_DB_URI, LogConstants.EFFECT_DB_URI };
        for (Uri uri : uris) {
            // uploadTable runs before the && check, so the second table is still sent after the
            // first fails. For example, if the action table fails and the effect table succeeds,
            // upload returns false, but the effect rows are still deleted.
            result = uploadTable(connection, url, uri) && result;
        }
        return result;
    }

    /**
     * 1つのデータベースの記録を送信します。
     */
    private boolean uploadTable(SyncHttpConnection connection, String url, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // Rows that match the blank condition are left out, and ordering by ID keeps the body
        // lines in ID order.
        Cursor cursor = resolver.query(uri, null, "NOT " + LogDbSchema.WHERE_BLANK, null,
            LogDbSchema.COL_ID);
        // A null cursor counts as nothing to send.
        if (cursor == null) {
            return true;
        }
        StringBuilder body = new StringBuilder();
        List<String> ids = new ArrayList<String>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    // A tampered row is neither sent nor deleted, so it stays in the table on
                    // every call.
                    if (LogRecordBuilder.isRecordTampered(cursor)) {
                        LogUtils.logDebug("upload: skip tampered row");
                        continue;
                    }
                    String id = cursor.getString(cursor.getColumnIndex(LogDbSchema.COL_ID));
                    int length = cursor.getInt(cursor.getColumnIndex(LogDbSchema.COL_PARAM_LENGTH));
                    byte[] params = cursor.getBlob(cursor.getColumnIndex(LogDbSchema.COL_PARAMS));
                    // Each line is id, log ID, timestamp, value, hex params and hash, with the
                    // hash trimmed. The params are cut to the stored length but never padded past
                    // the blob. A length of 4 with a 6-byte blob gives 8 hex characters, and a
                    // length of 10 gives 12.
                    body.append(id).append(',')
                        .append(cursor.getString(cursor.getColumnIndex(LogDbSchema.COL_LOG_ID))).append(',')
                        .append(cursor.getLong(cursor.getColumnIndex(LogDbSchema.COL_TIMESTAMP))).append(',')
                        .append(cursor.getLong(cursor.getColumnIndex(LogDbSchema.COL_VALUE))).append(',')
                        .append(LogUtils.toHex(LogUtils.resizeBytes(params, Math.min(length, params.length)))).append(',')
                        .append(cursor.getString(cursor.getColumnIndex(LogDbSchema.COL_HASH)).trim())
                        .append('\n');
                    ids.add(id);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed before any network work, and also when reading a row throws.
            cursor.close();
        }
        // When every row was skipped or the table is empty, nothing is posted and the result
        // counts as success.
        if (ids.isEmpty()) {
            return true;
        }
        byte[] data;
        try {
            data = body.toString().getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            LogUtils.logException(e);
            return false;
        }
        // The length passed is the UTF-8 byte count, not the character count.
        SyncState state = connection.sendPostRequest(url + uri.getPath(), CONTENT_TYPE,
            new ByteArrayInputStream(data), data.length);
        // On failure all rows are kept, so the next call sends them again.
        if (state == null || state.primaryCode != 0) {
            LogUtils.logDebug("upload failed: " + uri);
            return false;
        }
        // Only the IDs collected above are deleted, one call each, so rows added after the query
        // stay in the table.
        for (String id : ids) {
            resolver.delete(uri, WHERE_ID, new String[] { id });
        }
        return true;
    }

    /**
     * サーバファイルから送信先のURLを読みます。
     * @return URL（ファイルがない、または空の場合null）
     */
    private static String readServerUrl() {
        String path = LogConstants.SERVER_FILE_URI.getPath();
        // A path under /sdcard/ is resolved against the external storage directory; any other path
        // is used as is.
        File file = path.startsWith(SDCARD_PREFIX)
            ? new File(Environment.getExternalStorageDirectory(), path.substring(SDCARD_PREFIX.length()))
            : new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[LogConstants.BUFFER_SIZE];
            // One read of at most BUFFER_SIZE bytes supplies the whole URL.
            int length = in.read(buffer);
            // An empty file makes read return -1, so url is empty and null is returned, as for a
            // file of only whitespace.
            String url = (length > 0) ? new String(buffer, 0, length, "UTF-8").trim() : "";
            return (url.length() > 0) ? url : null;
        } catch (IOException e) {
            LogUtils.logException(e);
            return null;
        } finally {
            // A failure to close is only logged and does not change the returned URL.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
    }
}
