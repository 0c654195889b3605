package jp.co.welrirel.logmodule.common;

import android.util.Log;

/**
 * ログモジュールの共通ユーティリティです。
 */
public final class LogUtils {

    /** TAG */
    private static final String TAG = "@logmodule";

    /** 16進数の文字 */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * コンストラクタ
     */
    private LogUtils() {
    }

    /**
     * 文字列を指定の長さに空白で埋めるか、切り詰めます。
     * @param text 文字列（nullは空文字列として扱う）
     * @param length 長さ
     * @return 指定の長さの文字列
     */
    public static String padOrTruncate(String text, int length) {
        StringBuilder buffer = new StringBuilder(text != null ? text : "");
        if (buffer.length() > length) {
            buffer.setLength(length);
        }
        while (buffer.length() < length) {
            buffer.append(' ');
        }
        return buffer.toString();
    }

    /**
     * バイト配列を指定の長さに0で埋めるか、切り詰めます。
     * @param data バイト配列
     * @param length 長さ
     * @return 指定の長さのバイト配列
     */
    public static byte[] resizeBytes(byte[] data, int length) {
        byte[] ret = new byte[length];
        System.arraycopy(data, 0, ret, 0, Math.min(data.length, length));
        return ret;
    }

    /**
     * バイト配列を小文字の16進数文字列へ変換します。
     * @param data バイト配列
     * @return 16進数文字列
     */
    public static String toHex(byte[] data) {
        StringBuilder buffer = new StringBuilder(data.length * 2);
        for (byte b : data) {
            buffer.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
        }
        return buffer.toString();
    }

    /**
     * デバッグログを出力します。
     * @param message メッセージ
     */
    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * 例外のログを出力します。
     * @param ex 例外
     */
    public static void logException(Exception ex) {
        Log.w(TAG, ex.toString(), ex);
    }

    /**
     * 隠されたパス文字列の復元に使われる処理です。隠された文字列は復元しないため、
     * この処理は行わず UnsupportedOperationException を投げます（README 参照）。
     * @param key 鍵
     * @param data データ
     * @return なし
     */
    public static byte[] desEncrypt(byte[] key, byte[] data) {
        throw new UnsupportedOperationException("hidden string: not decoded");
    }
}
