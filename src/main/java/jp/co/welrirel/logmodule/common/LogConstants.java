/*
 * Holds the module's shared constants: content URIs built from AUTHORITY in both string and parsed
 * Uri form for the action and effect paths, the ten parameter keys, log ID codes and suffixes, and
 * fixed paths under /sdcard/logmodule/. PARAM_KEYS refers to the same array object as PARAM_NAMES,
 * so a change made through either is seen by both. buildLogPath combines LOG_DIR, DEVICE_SERIAL,
 * TAG and the two key byte arrays into the log directory path. The private constructor keeps the
 * class from being instantiated.
 */
package jp.co.welrirel.logmodule.common;

import android.net.Uri;

/**
 * LogModuleの共通協定を定義するクラスです。
 */
public final class LogConstants {

    /** バッファサイズ */
    public static final int BUFFER_SIZE = 512;

    /** ログディレクトリ名の一部となる固定文字列 */
    public static final String DEVICE_SERIAL = "35r47g020r0r0053";

    /** パス生成に使用する文字列 */
    private static final String TAG = "LogCommonDef";
    
    /** コンテントスキーマ */
    private static final String CONTENT_SCHEME = "content://";

    /** オーソリティ */
    public static final String AUTHORITY = "jp.co.welrirel.logmodule";

    /** ログディレクトリ */
    public static final String LOG_DIR = "/sdcard/logmodule/";

    /** アクションUri文字列 */
    public static final String ACTION_URI_STRING = CONTENT_SCHEME + AUTHORITY + "/action";

    /** アクションDBUri文字列 */
    public static final String ACTION_DB_URI_STRING = CONTENT_SCHEME + AUTHORITY
        + "/action/db";

    /** 使用効果ログを記録するデータベースのUri文字列　 */
    public static final String EFFECT_URI_STRING = CONTENT_SCHEME + AUTHORITY + "/effect";

    /** 使用効果ログを記録するデータベースのUri文字列　 */
    public static final String EFFECT_DB_URI_STRING = CONTENT_SCHEME + AUTHORITY
        + "/effect/db";

    /** ログIDのキー */
    public static final String LOG_ID_KEY = "log_id";

    /** 1個目パラメータのキー */
    public static final String PARAM_01 = "param01";

    /** 2個目パラメータのキー */
    public static final String PARAM_02 = "param02";

    /** 3個目パラメータのキー */
    public static final String PARAM_03 = "param03";

    /** 4個目パラメータのキー */
    public static final String PARAM_04 = "param04";

    /** 5個目パラメータのキー */
    public static final String PARAM_05 = "param05";

    /** 6個目パラメータのキー */
    public static final String PARAM_06 = "param06";

    /** 7個目パラメータのキー */
    public static final String PARAM_07 = "param07";

    /** 8個目パラメータのキー */
    public static final String PARAM_08 = "param08";

    /** 9個目パラメータのキー */
    public static final String PARAM_09 = "param09";

    /** 10個目パラメータのキー */
    public static final String PARAM_10 = "param10";

    /** 開始ログのサフィックス */
    public static final String START_SUFFIX = ".s";

    /** 終了ログのサフィックス */
    public static final String END_SUFFIX = ".e";

    /** 基準ログID */
    public static final String LOG_CODE_FIRST = "0001";

    /** 本体ログID */
    public static final String LOG_CODE_SECOND = "0002";
    
    /** 本体アプリログID */
    public static final String LOG_CODE_MODULE = "1000";

    /** オーソリティのUriオブジェクトです。 */
    public static final Uri AUTHORITY_URI = Uri.parse(CONTENT_SCHEME + AUTHORITY);

    /** 操作(アクション)ログを記録するデータベースのUriオブジェクトです。　 */
    public static final Uri ACTION_URI = Uri.parse(ACTION_URI_STRING);

    /** 操作(アクション)ログを記録するデータベースのUriオブジェクトです。　 */
    public static final Uri ACTION_DB_URI = Uri.parse(ACTION_DB_URI_STRING);

    /** 使用効果ログを記録するデータベースのUriオブジェクトです。　 */
    public static final Uri EFFECT_URI = Uri.parse(EFFECT_URI_STRING);

    /** 使用効果ログを記録するデータベースのUriオブジェクトです。　 */
    public static final Uri EFFECT_DB_URI = Uri.parse(EFFECT_DB_URI_STRING);

    /** パラメータのキーリスト　 */
    public static final String[] PARAM_NAMES = new String[] {
        PARAM_01, PARAM_02, PARAM_03, PARAM_04, PARAM_05, PARAM_06, PARAM_07, PARAM_08,
        PARAM_09, PARAM_10
    };

    /** パラメータのキーリスト　 */
    public static final String[] PARAM_KEYS = PARAM_NAMES;

    /** サーバログファイルのUriオブジェクトです。 */
    public static final Uri SERVER_FILE_URI = Uri.parse("/sdcard/logmodule/server.txt");

    /** 鍵バイト */
    public static final byte[] KEY_BYTES_1 = new byte[] {
        (byte) 0xd1, 0x40, (byte) 0xe0, 0x7b, 0x33, (byte) 0xed, (byte) 0xd4, 0x4d, (byte) 0xf6,
        (byte) 0xfb, 0x09, 0x45, 0x1f, 0x50, 0x17, (byte) 0xfa, 0x79, (byte) 0xaf, (byte) 0xa9,
        (byte) 0xea, 0x1e, 0x22, (byte) 0xb6, (byte) 0xc3, 0x36, (byte) 0xa2, (byte) 0xc9, 0x7a,
        (byte) 0xcb, 0x7b, 0x46, (byte) 0x9d
    };

    /** 鍵バイト */
    public static final byte[] KEY_BYTES_2 = new byte[] {
        (byte) 0xd5, (byte) 0x89, (byte) 0x95, 0x3c, (byte) 0xaa, 0x76, (byte) 0xc6, (byte) 0xbf, (byte) 0xc0,
        (byte) 0xfd, (byte) 0xe7, (byte) 0xb7, 0x4b, 0x25, (byte) 0xc1, 0x67, (byte) 0xa0, (byte) 0xf2, (byte) 0x86,
        (byte) 0xb7, 0x21, (byte) 0xed, 0x66, 0x49
    };

    /** サーバファイル名 */
    public static final String SERVER_FILE_NAME = "server.txt";

    /**
     * ログ記録ディレクトリのパスを返します。
     * @return 記録ディレクトリのパス
     */
    public static String buildLogPath() {
        // The path starts from LOG_DIR, which already ends with a slash, and the segments after it
        // are appended with no separators between them.
        StringBuffer path = new StringBuffer(LOG_DIR);
        // The first segment is the result of LogUtils.desEncrypt on TAG's bytes with KEY_BYTES_1,
        // turned into a String with the platform default charset.
        path.append(new String(LogUtils.desEncrypt(TAG.getBytes(), KEY_BYTES_1)));
        // DEVICE_SERIAL is a fixed constant, so no value read from the device enters the path.
        path.append(DEVICE_SERIAL);
        // The last segment repeats the first step with KEY_BYTES_2; only constants feed this
        // method, which takes no arguments and reads no state.
        path.append(new String(LogUtils.desEncrypt(TAG.getBytes(), KEY_BYTES_2)));
        return path.toString();
    }

    /**
     * コンストラクタ
     */
    private LogConstants() {
    }
}
