/*
 * Holds the ad module's shared constants and static helpers: content URIs, provider MIME types, ad
 * codes and ad types, storage file names, known screen sizes and DB status bits. getAdType and
 * isCampaignCode map the four-character ad codes to ad types. getDeviceModel and getDisplaySpec
 * read the default display. appendLogLine appends timestamped lines to a file on external storage
 * and returns a counter that, when passed back on the next call, decides whether that call touches
 * storage. encrypt and decrypt both go through cryptDes, which derives a DES key from an MD5
 * digest of the given bytes, and getAdDataPath uses decrypt to rebuild a storage path from the two
 * byte tables.
 */
package jp.co.welrirel.admodule.admanager.adcode;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 広告管理モジュールの共通定義とユーティリティ.
 * 
 */
public final class AdCommonUtil {

	/**
	 * Every member is static, so the private constructor only keeps the class from being
	 * instantiated.
	 */
	private AdCommonUtil() {}

	/** クリエイティブ名のキー. */
	public static final String CREATIVE_NAME_KEY = "creative_name"; //$NON-NLS-1$
	/** Key-Name for creative data of intent. */
	public static final String CREATIVE_DATA_KEY = "creative_data"; //$NON-NLS-1$

	public static final String GET_AD_DATA_ACTION = "getAdData"; //$NON-NLS-1$
	public static final String CREATIVE_DELETE_EXCLUSIVE_ACTION
									= "CreativeDeleteExclusive"; //$NON-NLS-1$
	public static final String CREATIVE_DELETE_ALL_ACTION
									= "CreativeDeleteALL"; //$NON-NLS-1$

	/** 広告種別：通常広告. */
	public static final int AD_TYPE_DEFAULT = 6;
	/** 広告種別：キャンペーン. */
	public static final int AD_TYPE_CAMPAIGN = 12;

	/** 広告コード：通常広告. */
	public static final String AD_CODE_0000 = "0000"; //$NON-NLS-1$
	/** 広告コード：キャンペーン. */
	public static final String AD_CODE_0001 = "0001"; //$NON-NLS-1$
	/** 広告コード：キャンペーン. */
	public static final String AD_CODE_0002 = "0002"; //$NON-NLS-1$

	/** 汎用型. */
	public static final String GENERAL_TYPE = "general"; //$NON-NLS-1$
	/**
	 * Screen sizes in pixels that getDeviceModel compares with the default display in either
	 * orientation, so 800x1366 and 1366x800 both give MODEL_EB50.
	 */
	public static final int EB50_WIDTH = 800;
	public static final int EB50_HEIGHT = 1366;
	public static final int EB01_WIDTH = 600;
	public static final int EB01_HEIGHT = 1024;

	/**	EB50型番.	*/
	public static final String MODEL_EB50 = "JN-EB50"; //$NON-NLS-1$
	/**	EB01型番.	*/
	public static final String MODEL_EB01 = "JN-EB01"; //$NON-NLS-1$

	/**	シリアル保存ファイル パス.	*/
	public static final String SERIAL_PATH =
			"/sys/bus/i2c/drivers/epm240-hw/0-0028/serial"; //$NON-NLS-1$
	/**	シリアル有効桁数.	*/
	public static final int SERIAL_LENGTH = 24;
	public static final String MTSI_PREFIX = "MTSI-"; //$NON-NLS-1$

	public static final String DOWNLOAD_DIR_NAME = "download"; //$NON-NLS-1$
	/** MIDDLE SEGMENT OF STORAGE DEFINE. */
	public static final String MIDDLE_SEGMENT = "e9961444o062s911"; //$NON-NLS-1$
	/** 暗号化用シード値.  */
	private static final String KEY_SEED = "AdCommonDef"; //$NON-NLS-1$
	/** ログ書き込みの間隔（呼び出し回数）.  */
	private static final int MAX_RETRY_COUNT = 10;

	/** Provider定義. */

	/** Package name. */
	public static final String PACKAGE_NAME
							= "jp.co.welrirel.admodule.admanager"; //$NON-NLS-1$
	/** プロトコル名. */
	public static final String CONTENT_SCHEME	 = "content://"; //$NON-NLS-1$

	/** URI scheme part. */

	/** AdDataContentProviderへcontentProviderする為のURI schemeの文字列. */
	public static final String AD_DATA_URI_STRING  = 
																CONTENT_SCHEME
																+ PACKAGE_NAME
																+ "/files/sbaddata"; //$NON-NLS-1$
	/** AdDataContentProviderへcontentProviderする為のURI schemeの文字列. */
	public static final String AD_DATA_URI_PREFIX =
																AD_DATA_URI_STRING
																+ "/"; //$NON-NLS-1$

	/** パス定義. */

	/** SDCARDまでのパス. */
	public static final String SD_ROOT_DIR = "/sdcard/admodule/"; //$NON-NLS-1$
	/** ファイル名. */
	public static final String SERVER_FILE_NAME =  "server.txt"; //$NON-NLS-1$
	/** ファイル名. */
	public static final String ADCODE_TXT_NAME =  "adcode.txt"; //$NON-NLS-1$
	/** ファイル名. */
	public static final String UID_NAME =  "uid"; //$NON-NLS-1$
	/** ファイル名. */
	public static final String CID_NAME =  "cid"; //$NON-NLS-1$
	/** ファイル名. */
	public static final String ADCODE_XML_NAME =  "adcode.xml"; //$NON-NLS-1$

	/**
	 * Appended to BASE_URI to form ADCODE_XML_URI, which is the DATA_URI path followed by
	 * /adcode.xml.
	 */
	public static final String ADCODE_XML_PATH = "/files/sbaddata/" //$NON-NLS-1$
														+ ADCODE_XML_NAME;
	/** １週間ミリ数定義. */
	public static final long ONE_WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000;

	/** Buffer Size. */
	public static final int BUFFER_SIZE = 512;

	/**
	 * Cursor MIME types for many rows and for a single row, built by appending the package name to
	 * the Android vnd.android.cursor.dir/ and vnd.android.cursor.item/ prefixes.
	 */
	public static final String CURSOR_DIR_TYPE = "vnd.android.cursor.dir/" //$NON-NLS-1$
															+ PACKAGE_NAME;
	public static final String CURSOR_ITEM_TYPE = "vnd.android.cursor.item/" //$NON-NLS-1$
															+ PACKAGE_NAME;

	// DB status.
	/** init. */
	public static final int STATUS_NONE   = 0x00;
	/** failed. */
	public static final int STATUS_FAILED = 0x01;
	/** retry. */
	public static final int STATUS_RETRY  = 0x02;
	/** flag 4. */
	public static final int STATUS_FLAG_FOUR  = 0x04;

	/** URI scheme part. */
	/** content provider のベースURI. */
	public static final Uri BASE_URI = Uri.parse(CONTENT_SCHEME + PACKAGE_NAME);
	/** Data base of resource. */
	public static final Uri DATA_URI
					= Uri.parse(BASE_URI + "/files/sbaddata"); //$NON-NLS-1$
	/** Data base of resource. */
	public static final Uri SERVER_FILE_URI
					= Uri.parse(SD_ROOT_DIR + SERVER_FILE_NAME);
	/** Data base of resource. */
	public static final Uri ADCODE_TXT_URI
					= Uri.parse(SD_ROOT_DIR + ADCODE_TXT_NAME);
	/** Data base of resource. */
	public static final Uri UID_URI
					= Uri.parse(SD_ROOT_DIR + UID_NAME);
	/** Data base of resource. */
	public static final Uri CID_URI
					= Uri.parse(SD_ROOT_DIR + CID_NAME);
	/** Data base of resource. */
	public static final Uri ADCODE_XML_URI
					= Uri.parse(BASE_URI + ADCODE_XML_PATH);

	/**
	 * Ciphertext that getAdDataPath decrypts with the key derived from KEY_SEED and places right
	 * after SD_ROOT_DIR; its 32 bytes are a whole number of 8-byte DES blocks, which decryption
	 * requires.
	 */
	public static final byte[] ENCRYPTED_KEY_A = {(byte) -32, (byte) -109,
							(byte) 75, (byte) 109, (byte) -63, (byte) 51,
							(byte) -52, (byte) 13, (byte) 105, (byte) -31,
							(byte) 116, (byte) 113, (byte) -84, (byte) -86,
							(byte) -15, (byte) 68, (byte) -13, (byte) -116,
							(byte) 16, (byte) -45, (byte) 100, (byte) -61,
							(byte) -107, (byte) 83, (byte) 127, (byte) 93,
							(byte) -69, (byte) -83, (byte) 56, (byte) 22,
							(byte) 62, (byte) -50 };

	/**
	 * Second ciphertext for getAdDataPath, decrypted with the same key and placed after
	 * MIDDLE_SEGMENT; its 24 bytes are three DES blocks.
	 */
	public static final byte[] ENCRYPTED_KEY_B = {(byte) 57, (byte) 96,
							(byte) 72, (byte) 79, (byte) -83, (byte) 99, (byte) 82,
							(byte) -112, (byte) -64, (byte) -54, (byte) 54,
							(byte) 60, (byte) -115, (byte) 6, (byte) -24,
							(byte) 90, (byte) -40, (byte) -86, (byte) -101,
							(byte) 52, (byte) -122, (byte) 59, (byte) 123,
							(byte) 82 };

	/**
	 * Returns the counter for the next call. A nonzero count below MAX_RETRY_COUNT is only
	 * incremented with no file access, while 0 or a count of 10 or more leads to a write attempt.
	 * Example: a missing file returns 1, the next nine calls return 2 through 10 without touching
	 * storage, and the call given 10 checks the file again. A successful write returns 0, so every
	 * call writes while the file exists, and a failed write returns 1.
	 */
	public static int appendLogLine(int retryCount, final String fileName, final String log) {
		int count = retryCount;
		if ((count != 0) && (count < MAX_RETRY_COUNT)) {
			count++;
			return count;
		}

		// A null name adds one instead of resetting to 1, so the counter keeps climbing, and from
		// 10 on every call reaches this branch.
		if (fileName == null) {
			count++;
			return count;
		}

		FileWriter writer = null;
		// The name is resolved against the external storage root, and the file is never created
		// here, so nothing is written until the file already exists.
		final File file = new File(Environment.getExternalStorageDirectory(), fileName);
		if (file.exists()) {
			count = 0;
			try {
				// Each line is a yy.MM.dd HH:mm:ss.S timestamp and a space, then the log text and
				// a newline; append mode keeps the earlier lines.
				final SimpleDateFormat format = new SimpleDateFormat("yy.MM.dd HH:mm:ss.S ", Locale.JAPAN); //$NON-NLS-1$
				writer = new FileWriter(file, true);
				writer.append((new StringBuffer(format.format(new Date()))).append(log).append("\n")); //$NON-NLS-1$
			} catch (final IllegalArgumentException e) {
				count = 1;
			} catch (final IOException e) {
				count = 1;
			} finally {
				// Close runs after success and after failure; an error while closing is swallowed
				// and does not change the returned count.
				if (writer != null) {
					try {
						writer.close();
					} catch (final IOException e) {
						e.toString();
					}
				}
			}
		} else {
			count = 1;
		}
		return count;
	}

	/**
	 * 広告種別取得.
	 * 
	 * @param adCode 広告コード.
	 * @return 種別.
	 */
	public static int getAdType(final String adCode) {
		// Returns 0 for null or for any other code. For example, "0000" gives AD_TYPE_DEFAULT (6),
		// and "0001" or "0002" give AD_TYPE_CAMPAIGN (12). Here compareTo == 0 is plain string
		// equality.
		int adType = 0;
		if (adCode != null) {
			if (adCode.compareTo(AD_CODE_0000) == 0) {
				adType = AD_TYPE_DEFAULT;
			}
			else if ((adCode.compareTo(AD_CODE_0001) == 0)
					|| (adCode.compareTo(AD_CODE_0002) == 0)) {
				adType = AD_TYPE_CAMPAIGN;
			}
		}
		return adType;
	}

	/**
	 * Get AdData path string.
	 * 
	 * @return path string.
	 */
	public static String getAdDataPath() {
		// Builds SD_ROOT_DIR, then decrypted ENCRYPTED_KEY_A, then MIDDLE_SEGMENT, then decrypted
		// ENCRYPTED_KEY_B. Both getBytes and new String use the platform default charset. When
		// decrypt returns null after a crypto failure, new String throws NullPointerException, so
		// no partial path is returned.
		return (new StringBuffer(SD_ROOT_DIR).append(new String(decrypt(KEY_SEED.getBytes(), ENCRYPTED_KEY_A))))
						.append(MIDDLE_SEGMENT).append(new String(decrypt(KEY_SEED.getBytes(), ENCRYPTED_KEY_B))).toString();
	}

	/**
     * デバイスモデル取得.
     * 
     * @param context アプリケーションコンテキスト.
     * @return デバイスモデル（取得不可：null）
     */
    public static String getDeviceModel(final Context context) {
        // Stays null when context is null or the display matches neither known size. Width and
        // height are tested in both orders, so a 1024x600 landscape display still gives
        // MODEL_EB01.
        String result = null;
        if (context != null) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            final int dispWidth = display.getWidth();
            final int dispHeight = display.getHeight();
            if(((dispWidth == EB50_WIDTH) && (dispHeight == EB50_HEIGHT))
                    || ((dispWidth == EB50_HEIGHT) && (dispHeight == EB50_WIDTH))) {
                //EB50
                result = MODEL_EB50;
            }
            else if(((dispWidth == EB01_WIDTH) && (dispHeight == EB01_HEIGHT))
                    || ((dispWidth == EB01_HEIGHT) && (dispHeight == EB01_WIDTH))) {
                //EB01
                result = MODEL_EB01;
            }
        }
        return result;
    }

    /**
     * Decrypt by DES.
     * 
     * @param key Byte array specifies key.
     * @param cipherData Cipher data.
     * @return Decrypted data.
     */
    public static byte[] decrypt(final byte[] key, final byte[] cipherData) {
        return cryptDes(key, cipherData, Cipher.DECRYPT_MODE);
    }

    /**
     * Encrypt or Decrypt by DES.
     * 
     * @param baseData encrypt/decrypt key.
     * @param inData input data.
     * @param mode DES encryption(1)/decryption(2) mode.
     * @return Decrypted/encrypted data.
     */
    private static byte[] cryptDes(final byte[] baseData, final byte[] inData, final int mode) {
        byte[] result = null;
        Cipher desCipher = null;

        try {
            // The MD5 digest of baseData is 16 bytes and DESKeySpec reads only its first 8 as the
            // key, so the same baseData always gives the same key for encryption and decryption.
            final DESKeySpec desKeySpec = new DESKeySpec((MessageDigest.getInstance("MD5")).digest(baseData)); //$NON-NLS-1$
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); //$NON-NLS-1$
            final SecretKey key = keyFactory.generateSecret(desKeySpec);
            // Plain "DES" names no mode or padding, so the provider's defaults apply, and encrypt
            // and decrypt both depend on that same choice.
            desCipher = Cipher.getInstance("DES"); //$NON-NLS-1$
            desCipher.init(mode, key);
            result = desCipher.doFinal(inData);
        } catch (final NoSuchAlgorithmException e) {
        	AdDownloader.logException(e);
        } catch (final InvalidKeyException e) {
        	AdDownloader.logException(e);
        } catch (final InvalidKeySpecException e) {
        	AdDownloader.logException(e);
        } catch (final NoSuchPaddingException e) {
        	AdDownloader.logException(e);
        } catch (final BadPaddingException e) {
        	AdDownloader.logException(e);
        } catch (final IllegalBlockSizeException e) {
        	AdDownloader.logException(e);
        }

        return result;
    }

    /** Initailization function. */
    public static void init() {}

	/**
	 * 指定した広告コードがキャンペーンコードかどうか.
	 * （広告コード種別"0001"、"0002"）
	 * @param adCode 広告コード.
	 * @return 結果（true:キャンペーン広告コードである、 false:キャンペーン広告コードでない）
	 */
	public static boolean isCampaignCode(final String adCode) {
		// Accepts exactly "0001" and "0002", the same codes that getAdType maps to
		// AD_TYPE_CAMPAIGN; null and "0000" give false.
		if ((adCode != null) && (adCode.compareTo(AD_CODE_0001) == 0)) {
			return true;
		}
		else if ((adCode != null) && (adCode.compareTo(AD_CODE_0002) == 0)) {
			return true;
		}
		return false;
	}

    /**
     * Encrypt by DES.
     * 
     * @param key Byte array specifies key.
     * @param srcData Plain data.
     * @return Encrypted data.
     */
    public static byte[] encrypt(final byte[] key, final byte[] srcData) {
        return cryptDes(key, srcData, Cipher.ENCRYPT_MODE);
    }

    /**
     * ディスプレイの仕様情報取得.
     * @param context アプリケーションコンテキスト.
     * @return ディスプレイ仕様情報（ [0] ： 固定値"SP-4"、 [1] ： 横幅、 [2] ： 縦幅）
     */
    public static String[] getDisplaySpec(final Context context) {
        // Unlike getDeviceModel, this does not check context for null, so a null context throws
        // NullPointerException. The result is the fixed "SP-4" followed by the width and height in
        // pixels from the default display's metrics.
        final DisplayMetrics dm = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display d = wm.getDefaultDisplay();
        d.getMetrics(dm);
        return (new String[]{"SP-4", String.valueOf(dm.widthPixels), String.valueOf(dm.heightPixels)}); //$NON-NLS-1$
    }
}
