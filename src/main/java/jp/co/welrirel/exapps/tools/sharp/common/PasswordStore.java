/*
 * Stores a password as a hash in one key file and checks input against it. The file path is
 * static, set by the first constructor call and shared by every instance. hashPassword produces
 * the uppercase hex of the SHA-1 digest followed by that of the MD5 digest, 72 bytes, which
 * savePassword writes. checkPassword compares hashes and, when the file is missing, empty or
 * unreadable, first stores the default password. A marker file beside the key file records lockout
 * state.
 */
package jp.co.welrirel.exapps.tools.sharp.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.log.LogUtil;

/**
 * パスワード解析処理
 */

public class PasswordStore {
    /**
     * getScreenWidthCode returns SCREEN_WIDE when either dimension is exactly that many pixels,
     * otherwise SCREEN_NARROW.
     */
    public static final int SCREEN_WIDE = 1366;
    public static final int SCREEN_NARROW = 1024;

    public static final int MAX_RETRIES = 5;

    /** 保存成功 */
    public static final int RESULT_SAVED = 1;
    /** 未保存 */
    public static final int RESULT_NONE = -1;
    /** 失敗(何らかのエラー) */
    public static final int RESULT_ERROR = -2;

    private static final String LOG_TAG = "TOOL PASSWORD";
    
    private static final String KEY_FILE_NAME = "/number.key";

    private static final String LOCKOUT_SUFFIX = ".lockout";
    
    /**
     * Static, so the path chosen for the first instance stays in use for later ones, whatever
     * context they pass.
     */
    private static String keyFilePath = null;
    
    /** 初期パスワード */
    private static final String DEFAULT_PASSWORD = "7777";

    public static final String DATA_DIR_NAME = jp.co.welrirel.util.AppInfo.getGpappsPackage();

    public PasswordStore(Context context) {
        //パス名初期化
        if (keyFilePath == null) {
        	// From API 17 the file sits in the parent of the private dir named dummy, which getDir
        	// creates if absent, that is the app's data directory.
        	if (Build.VERSION.SDK_INT < 17) {
                keyFilePath = ExternalStorage.getDataDirectory().getAbsolutePath() + "/data/" + DATA_DIR_NAME + KEY_FILE_NAME;
        	} else {
        		 keyFilePath = context.getDir("dummy", Context.MODE_PRIVATE).getParent() + KEY_FILE_NAME;
        	}
        }
    }

    /**
     * 画面の縦または横が1366かどうかを判定する
     * @param context
     * @return　W(1366) or S(1024)
     */
    public static int getScreenWidthCode(Context context){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        disp.getMetrics(dm);
        // Either orientation counts: 768x1366 and 1366x768 give 1366, while 800x1280 gives 1024.
        return (dm == null || (dm.heightPixels != SCREEN_WIDE && dm.widthPixels != SCREEN_WIDE)) ? SCREEN_NARROW : SCREEN_WIDE;
    }

    /**
     * byte[]をHex文字列に変換します。
     * 
     * @param bArr 　byte
     * @return　String
     */
    private static String toHexString(byte bArr[]) {
        // Each byte becomes two uppercase digits, high nibble first; the & 0xF drops sign bits
        // from the shift, so byte -91 gives (-91 >> 4) & 0xF = 0xA then 5, "A5".
        String str = "";
        for (int i = 0; i < bArr.length; i++) {
            str += "0123456789ABCDEF".charAt((bArr[i] >> 4) & 0xF);
            str += "0123456789ABCDEF".charAt(bArr[i] & 0xF);
        }
        return (str);
    }

    /**
     * パスワードをエンコードします。
     * 
     * @param inStr 　パスワード
     * @return byte
     */
    private byte[] hashPassword(String inStr) {
        byte bArr[] = null;
        String cAlgorithm = null;

        // Null input, or a missing algorithm (logged), returns null.
        if (inStr != null) {
            try {
                byte[] bytes = inStr.getBytes();
                cAlgorithm = "SHA-1";
                byte[] result1 = MessageDigest.getInstance(cAlgorithm).digest(bytes);
                cAlgorithm = "MD5";
                byte[] result2 = MessageDigest.getInstance(cAlgorithm).digest(bytes);
                // 20 SHA-1 bytes give 40 hex chars and 16 MD5 bytes give 32, so every result is 72
                // ASCII bytes.
                return ((toHexString(result1) + toHexString(result2)).getBytes());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.error(LOG_TAG, "Failed to encode string because of missing algorithm: " +
                        cAlgorithm);
            }
        }
        return (bArr);
    }

    /**
     * 初期パスワードをセットする。
     * 
     * @see #DEFAULT_PASSWORD
     * @return int
     */
    public int resetToDefault() {
        return (savePassword(DEFAULT_PASSWORD));
    }

    /**
     * パスワードの確認を行います。
     * 
     * @param inStr 入力されたパスワード
     * @return true/false
     */
    public boolean checkPassword(String inStr) {
        boolean bChk = false;
        byte storedHash[] = null;
        // Null input skips file access and returns false.
        if (inStr != null) {
            try {
                byte inputHash[] = null;
                RandomAccessFile raf = new RandomAccessFile(keyFilePath, "r");
                storedHash = new byte[(int) raf.length()];
                inputHash = hashPassword(inStr);
                int sz = raf.read(storedHash, 0, storedHash.length);
                raf.close();
                // An empty file stores the default, then compares the plain input with the default
                // text, so only the default passes.
                if (sz <= 0) {
                    // ファイルが空なので、初期パスワードを保存して再トライ
                    if (savePassword(DEFAULT_PASSWORD) == RESULT_SAVED) {
                        bChk = DEFAULT_PASSWORD.equals(inStr);
                    }
                } else {
                    // Also false on a length mismatch or when hashPassword returned null.
                    bChk = Arrays.equals(storedHash, inputHash);
                }
            } catch (FileNotFoundException fnf) {
                // ファイルがないので、初期パスワードを保存して再トライ
                if (savePassword(DEFAULT_PASSWORD) == RESULT_SAVED) {
                    bChk = DEFAULT_PASSWORD.equals(inStr);
                }
            } catch (IOException ioe) {
                // ファイルの読み込みに失敗したら削除して、初期パスワードを保存して再トライ
            	File key = new File(keyFilePath);
                // The default is written only if the unreadable file can be deleted; otherwise the
                // check fails.
                if (key.delete()) {
                        if (RESULT_SAVED == savePassword(DEFAULT_PASSWORD)) {
                            bChk = DEFAULT_PASSWORD.equals(inStr);
                        }
                }
            }
        }
            
        return bChk;
    }

    /**
     * パスワードデータの整合性を確認します。キーファイルがあり、ハッシュの長さであれば整合しています。
     * 
     * @return true/false
     */
    public boolean isPasswordDataConsistency() {
        File key = new File(keyFilePath);
        // Checks only that a regular file exists with the size of one hash, 72 bytes, not its
        // content.
        return key.isFile() && key.length() == hashPassword(DEFAULT_PASSWORD).length;
    }

    /**
     * ロックアウト状態をキーファイルの隣に保存します。
     * 
     * @param locked true: ロックアウト中
     */
    public void writeFLockoutPeriod(boolean locked) {
        File lock = new File(keyFilePath + LOCKOUT_SUFFIX);
        try {
            if (locked) {
                // The marker's existence alone means locked; createNewFile's result is ignored, so
                // locking twice keeps one marker.
                lock.createNewFile();
            } else {
                lock.delete();
            }
        } catch (IOException ioe) {
            LogUtil.error(LOG_TAG, "Unable to save lockout state to " + lock);
        }
    }

    /**
     * 新しいパスワードを設定する
     * 
     * @param inStr
     *            　新しいパスワード
     * @return int
     */
    public int savePassword(String inStr) {
        int result = RESULT_NONE;
        // Null input gives a null hash; the file is still opened and created, nothing is written,
        // and RESULT_NONE is returned.
        byte bArr[] = hashPassword(inStr);
        try {
            // Mode rw creates the file if absent and writes from offset 0 without truncating;
            // every hash is 72 bytes, so a stored hash is overwritten whole.
            RandomAccessFile raf = new RandomAccessFile(keyFilePath, "rw");
            if (inStr != null) {
                raf.write(bArr, 0, bArr.length);
                result = RESULT_SAVED;
            }
            raf.close();
        } catch (FileNotFoundException fnf) {
            LogUtil.error(LOG_TAG, "Unable to save lock pattern to " + keyFilePath);
            result = RESULT_ERROR;
        } catch (IOException ioe) {
            LogUtil.error(LOG_TAG, "Unable to save lock pattern to " + keyFilePath);
            result = RESULT_ERROR;
        }

        return (result);
    }

}
