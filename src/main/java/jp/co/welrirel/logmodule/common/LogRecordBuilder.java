/*
 * Builds and checks the records stored in the log table. newDefaultRecord makes the blank slot
 * record. buildActionRecord and buildEffectRecord join parameters with '/', encode them with
 * xorEncode and size the bytes to PARAMS_MAX_LENGTH while keeping the true length. signRecord and
 * isRecordTampered both run computeHash over row ID, log ID, timestamp and decoded params, so a
 * signed record reads as unchanged only when those same values come back. decodeToString reverses
 * xorEncode.
 */
package jp.co.welrirel.logmodule.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ログの内容の生成・編集を行うクラスです。
 */
public final class LogRecordBuilder {

    /** 難読化用の鍵 */
    private static final byte XOR_SEED = (byte) 0xCD;

    /**
     * ハッシュコードのための、バリューへ割り当てる前置詞
     */
    private static final String SALT_PREFIX = "tEtg4";

    /**
     * ハッシュコードのための、バリューへ割り当てる接尾詞
     */
    private static final String SALT_SUFFIX = "5aw3GEg";

    /**
     * コンストラクタです。
     */
    private LogRecordBuilder() {
    }

    /**
     * 初期値が定義されたContentValues型の記録を生成するメソッドです。
     * @return 記録
     */
    public static ContentValues newDefaultRecord() {
        ContentValues values = new ContentValues();
        values.put(LogDbSchema.COL_STATUS, 0);
        values.put(LogDbSchema.COL_HASH, LogUtils.padOrTruncate("", LogDbSchema.HASH_LENGTH));
        // Timestamp 0 is what WHERE_BLANK matches, so this record marks a row as an unused slot.
        values.put(LogDbSchema.COL_TIMESTAMP, 0);
        values.put(LogDbSchema.COL_LOG_ID, LogDbSchema.BLANK_LOG_ID);
        // A zero-filled array of PARAMS_MAX_LENGTH (256) bytes fills the NOT NULL blob column.
        values.put(LogDbSchema.COL_PARAMS, new byte[LogDbSchema.PARAMS_MAX_LENGTH]);
        values.put(LogDbSchema.COL_VALUE, 0);
        values.put(LogDbSchema.COL_PARAM_LENGTH, 0);
        return values;
    }

    /**
     * 改竄防止のためにContentValues型の記録にハッシュ値を書き込むメソッドです。
     * @param id 行ID
     * @param values ContentValues
     * @return 改竄防止するContentValues型の記録
     */
    public static ContentValues signRecord(long id, ContentValues values) {
        // The hash uses the given row ID rather than one stored in values, and decodes only
        // COL_PARAM_LENGTH bytes of params so the resize padding does not enter it.
        String hash =
            computeHash(id, values.getAsString(LogDbSchema.COL_LOG_ID),
                values.getAsLong(LogDbSchema.COL_TIMESTAMP),
                decodeToString(values.getAsByteArray(LogDbSchema.COL_PARAMS),
                    values.getAsInteger(LogDbSchema.COL_PARAM_LENGTH)));
        values.put(LogDbSchema.COL_HASH, LogUtils.padOrTruncate(hash,
            LogDbSchema.HASH_LENGTH));
        return values;
    }

    /**
     * 使用効果ログを生成するメソッドです。
     * @param timestamp 未使用
     * @param id ログID
     * @param startHour 起動時間
     * @param callStr コールクラス
     * @param endHour 終了時間
     * @return 生成された使用効果ログ
     */
    public static ContentValues buildEffectRecord(long timestamp, String id, long startHour,
        String callStr, long endHour) {
        ContentValues values = null;

        if (callStr != null) {
            byte[] params;
            StringBuffer buffer = new StringBuffer();
            // The duration is clamped to 0..Integer.MAX_VALUE and formatted as eight hex digits;
            // e.g. start 3 and end 29 give 26, written 0000001a, so the params become
            // 0000001a/callStr.
            long hours = endHour - startHour;
            if (hours < 0) {
                // マイナスの時間がきた場合は0に
                hours = 0;
            } else {
                if (hours > Integer.MAX_VALUE) {
                    hours = Integer.MAX_VALUE;
                }
            }
            buffer = appendSegment(buffer, String.format("%08x", hours));
            buffer = appendSegment(buffer, callStr);
            LogUtils.logDebug("param=" + buffer.toString());
            params = xorEncode(buffer.toString());
            // The length is taken before resizing, so COL_PARAM_LENGTH records the real byte count
            // that decodeToString later reads.
            final int length = params.length;
            params = LogUtils.resizeBytes(params, LogDbSchema.PARAMS_MAX_LENGTH);

            values = new ContentValues();
            values.put(LogDbSchema.COL_LOG_ID, id); // ログID
            values.put(LogDbSchema.COL_PARAMS, params); // params
            values.put(LogDbSchema.COL_VALUE, 0); // value
            values.put(LogDbSchema.COL_PARAM_LENGTH, length); // パラメータのバイト長
        }
        return values;
    }

    /**
     * 常にnullを返すメソッドです。
     * @param values ログ
     * @return null
     */
    public static ContentValues convertRecord(ContentValues values) {
        return null;
    }

    /**
     * 操作（アクション）ログを生成するメソッドです。
     * @param values ログ
     * @param value col7に格納する値
     * @return 生成された操作（アクション）ログ
     */
    public static ContentValues buildActionRecord(ContentValues values, long value) {
        // ログID
        String id = LogUtils.padOrTruncate(values.getAsString(LogConstants.LOG_ID_KEY), LogDbSchema.LOG_ID_LENGTH);
        long timestamp = System.currentTimeMillis(); // 更新日

        // パンラメータの結合
        StringBuffer buffer = new StringBuffer();
        // Parameters are joined in PARAM_NAMES order and absent ones are skipped; e.g. param01=a
        // and param03=c give a/c.
        for (int i = 0; i < LogConstants.PARAM_NAMES.length; i++) {
            String param = values.getAsString(LogConstants.PARAM_NAMES[i]);
            if (param != null) {
                buffer = appendSegment(buffer, param);
            }
        }
        LogUtils.logDebug("param=" + buffer);

        // パンラメータのエンコード
        byte[] params = xorEncode(buffer.toString());
        int length = params.length; // パラメータのバイト長
        params = LogUtils.resizeBytes(params, LogDbSchema.PARAMS_MAX_LENGTH);

        // ログの形式作り
        ContentValues ret = new ContentValues();
        ret.put(LogDbSchema.COL_STATUS, 0); // col2
        ret.put(LogDbSchema.COL_TIMESTAMP, timestamp); // timestamp
        ret.put(LogDbSchema.COL_LOG_ID, id); // ログID
        ret.put(LogDbSchema.COL_PARAMS, params); // params
        ret.put(LogDbSchema.COL_VALUE, value); // value
        ret.put(LogDbSchema.COL_PARAM_LENGTH, length); // パラメータのバイト長

        return ret; // ログの戻し
    }

    /**
     * ログの改竄検出のハッシュコードを計算するメソッドです。
     * @param id 行ID
     * @param log_id ログID
     * @param update_date 更新日
     * @param result パラメータ文字列
     * @return ハッシュコード
     */
    public static String computeHash(long id, String log_id, long update_date,
        String result) {
        String ret = null;
        // A null log ID or params string gives a null result.
        if (log_id != null && result != null) {
            // The salt strings, row ID, log ID, timestamp and params are joined in this fixed
            // order; any change to it changes every computed hash.
            String text =
                SALT_PREFIX + "z32rg" + SALT_SUFFIX + id + log_id + update_date
                    + result;
            ret = md5Hex(text);
            LogUtils.logDebug("value=" + text + ", hash=" + ret);
        }
        return ret;
    }

    /**
     * バイト配列を文字列へ変換するメソッドです。
     * @param params バイト配列
     * @param length バイト配列のバイト長
     * @return 変換後の文字列
     */
    public static String decodeToString(byte[] params, int length) {
        // Only the first length bytes, capped by the array size, are decoded, which drops the
        // resize padding.
        byte[] data = new byte[Math.min(params.length, length)];
        System.arraycopy(params, 0, data, 0, data.length);

        // Walking backwards keeps data[i-1] still encoded when byte i is restored, which undoes
        // xorEncode: each plain byte is its encoded byte XOR the previous encoded byte, and the
        // first uses XOR_SEED.
        for (int i = data.length - 1; i >= 0; i--) {
            data[i] = (byte) (data[i] ^ (i == 0 ? XOR_SEED : data[i - 1]));
        }
        return new String(data);
    }

    /**
     * 文字列を追加するメソッドです。
     * @param buffer リスト
     * @param str 追加文字列
     * @return 追加後の文字列リスト
     */
    public static StringBuffer appendSegment(StringBuffer buffer, String str) {
    	if(str != null){
    		// The slash goes only between segments, so a single segment gets none; a null string
    		// leaves the buffer as it was.
    		if (buffer.length() > 0) {
    			buffer.append('/');
    		}
    		buffer.append(str);
        }
        return buffer;
    }

    /**
     * 記録を読み込むカーソルが指定した記録の、ハッシュコードが改竄されているかを評価するメソッドです。
     * <br>
     * true 改竄されている<br>
     * false 改竄されていない
     * @param cursor カーソル
     * @return 改竄されているか否かを示す論理値
     */
    public static boolean isRecordTampered(Cursor cursor) {
        byte[] byteParams = cursor.getBlob(cursor.getColumnIndex(LogDbSchema.COL_PARAMS));
        int length = cursor.getInt(cursor.getColumnIndex(LogDbSchema.COL_PARAM_LENGTH));
        String params = decodeToString(byteParams, length);

        // ハッシュ計算
        long timestamp = cursor.getLong(cursor.getColumnIndex(LogDbSchema.COL_ID)); // 行ID
        String log_id = cursor.getString(cursor.getColumnIndex(LogDbSchema.COL_LOG_ID)); // ログID
        long update_date = cursor.getLong(cursor.getColumnIndex(LogDbSchema.COL_TIMESTAMP)); // 更新日
        String hash =
            LogUtils.padOrTruncate(computeHash(timestamp, log_id, update_date, params),
                LogDbSchema.HASH_LENGTH);

        // hash.equals(null) is false, so a null stored hash also counts as tampered.
        return !hash.equals(cursor.getString(cursor.getColumnIndex(LogDbSchema.COL_HASH)));
    }

    /**
     * 文字列を排他論理和で文字のバイト配列へ変換するメソッドです。
     * @param text 変換したい文字列
     * @return 文字のバイト配列
     */
    public static byte[] xorEncode(String text) {
        byte[] data = text.getBytes();
        // Each byte is XORed with the previous already-encoded byte and the first with XOR_SEED;
        // e.g. bytes 0x41 0x42 become 0x8C, then 0x42 XOR 0x8C = 0xCE.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ (i == 0 ? XOR_SEED : data[i - 1]));
        }
        return data;
    }

    /**
     * 指定された文字列をMD5ハッシュアルゴリズムでハッシュ値算出するメソッドです。
     * @param text 指定文字列
     * @return ハッシュ値
     */
    public static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // If MD5 is unavailable the input text itself is returned unhashed.
            text = LogUtils.toHex(md.digest(text.getBytes()));
        } catch (NoSuchAlgorithmException ex) {
            LogUtils.logException(ex);
        }
        return text;
    }
}
