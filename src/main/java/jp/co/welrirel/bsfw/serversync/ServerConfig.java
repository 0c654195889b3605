/*
 * Collects the constants and helpers used for server communication. The static part holds MIME
 * types and the lists and map built from the *MimeTypes classes at class load, storage paths,
 * regex patterns and size limits. It also holds the User-Agent builder, shared date formats and
 * the firmware version lookup. Device-dependent paths switch on AppInfo.getMaxLevel(): level 2 and
 * level 3 get different values and any other level gets null. An instance holds only a Context,
 * builds server URLs from the host ActivationServer reports for it, and decides whether a URL
 * targets that host or one of its subdomains.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.util.AppInfo;

/**
 * サーバー通信で使用する定数・ユーティリティをまとめました。<br><br>
 *
 */
public class ServerConfig {
	
	// ---- MIME ----
	
	/** text/plain MIME */
	public final static String MIME_PLAIN = "text/plain";
	/** application/octet-stream MIME */
	public final static String MIME_OCTET_STREAM = "application/octet-stream";
    /** image/png MIME */
    public final static String MIME_PNG = "image/png";
    /** image/jpeg MIME */
    public final static String MIME_JPEG = "image/jpeg";
    /** image/gif MIME */
    public final static String MIME_GIF = "image/gif";
    /** application/x-www-form-urlencoded MIME */
    public final static String MIME_FORM_URLENCODED = "application/x-www-form-urlencoded";
    /** application/x-zaurus-zbk MIME */
    public final static String MIME_ZBK = "application/x-zaurus-zbk";
    /** application/pdf MIME */
    public final static String MIME_PDF = "application/pdf";
    /** application/epub+zip MIME */
    public final static String MIME_EPUB = "application/epub+zip";
    /** application/x-sharp-xmdf MIME */
    public final static String MIME_XMDF = "application/x-sharp-xmdf";
    /** application/x-sharp-neo-xmdf MIME */
    public final static String MIME_NEO_XMDF = "application/x-sharp-neo-xmdf";
    /** application/x-sharp-neo-xmdf-dict MIME */
    public final static String MIME_NEO_XMDF_DICT = "application/x-sharp-neo-xmdf-dict";
    /** application/x-sharp-neo-xmdf-update MIME */
    public final static String MIME_NEO_XMDF_UPDATE = "application/x-sharp-neo-xmdf-update";
    /** application/x-sharp-dotbook MIME */
    public final static String MIME_DOTBOOK = "application/x-sharp-dotbook";
    /** application/x-font-ttf MIME */
    public final static String MIME_TTF = "application/x-font-ttf";
    /** application/x-font-otf MIME */
    public final static String MIME_OTF = "application/x-font-otf";
    /** application/x-font-ttz MIME */
    public final static String MIME_TTZ = "application/x-font-ttz";
    /** application/x-font-otz MIME */
    public final static String MIME_OTZ = "application/x-font-otz";
    /** POST送信時のapplication/x-www-form-urlencoded MIME */
    public final static String MIME_POST_FORM = "application/x-www-form-urlencoded";
    /** バイナリのapplication/octet-stream MIME */
    public final static String MIME_BINARY = "application/octet-stream";
    /** text/xml MIME */
    public final static String MIME_XML = "text/xml";
    /** レスポンスのtext/xml MIME */
    public final static String MIME_XML_RESPONSE = "text/xml";
    
    /** MimeType(key)と拡張子(value)のマップ */
    public static final HashMap MIME_EXTENSION_MAP = new MimeExtensionMap();
    /** 配信対象のMimeTypeのリスト */
    public static final List DELIVERABLE_MIME_TYPES = new DeliverableMimeTypes();
    /** 画像のMimeTypeのリスト */
    public static final List IMAGE_MIME_TYPES = new ImageMimeTypes();
    /** 空のMimeTypeのリスト */
    public static final List EMPTY_MIME_TYPES = new EmptyMimeTypes();
    /** application/octet-streamのみのMimeTypeのリスト */
    public static final List BINARY_MIME_TYPES = new BinaryMimeTypes();
    /** application/octet-streamのみのMimeTypeのリスト */
    public static final List FALLBACK_MIME_TYPES = new FallbackMimeTypes();
    /** フォントのMIMEタイプ */
    public static final List FONT_TYPES = Arrays.asList(MIME_TTF, MIME_OTF, MIME_TTZ, MIME_OTZ);
    
	// ---- path ----
    
    /** コンテンツの格納先ディレクトリ */
	public final static String CONTENTS_DIR = "/SND/0001/contents/";
    
    /** カバーの格納先ディレクトリ */
	public final static String COVERS_DIR = "/SND/0001/covers/";
	
	/** 購読した本のコンテンツの絶対パス格納先ディレクトリ */
	public static final String BOOK_CONTENTS_DIR = "/SND/0001/contents/";
    
    /** フォントの格納先ディレクトリ */
    public static final String FONTS_DIR = "/SND/fonts/";
	
	/** SNDのコンテンツディレクトリ */
	public static final String SND_CONTENTS_DIR = "/SND/0001/contents/";
	
	/** 購読した本のコンテンツの格納先ディレクトリ */
	public static final String EBOOK_CONTENTS_DIR = "/SND/0001/contents/";
	
	/** コンテンツディレクトリの相対パス */
	public static final String CONTENTS_RELATIVE_DIR = "SND/0001/contents/";
	
	/** カバーディレクトリの相対パス */
	public static final String COVERS_RELATIVE_DIR = "SND/0001/covers/";
	
	/** 試し読みファイル格納先ディレクトリ */
	public final static String TRIAL_FOLDER_NAME = "OTAMESHI";

    /** MIMETYPEエントリ名 */
    public final static String MIMETYPE_ENTRY_NAME = "MIMETYPE";
    
	// ----- general -----
	/** 半角英数字(大文字小文字問わず)のパターン */
	public final static String ALNUM_PATTERN = "^[0-9a-zA-Z]+$";

	/** 半角英数字(小文字のみ)のパターン */
	public final static String ALNUM_LOWER_PATTERN = "^[0-9a-z]+$";
	
	/** 半角英数字(大文字小文字混合)のパターン */
	public final static String ALNUM_MIXED_PATTERN = "^[0-9a-zA-Z]+$";
	
	/** HEX16進数のパターン */
	public final static String HEX_PATTERN = "^[0-9a-fA-F]+$";

	/** ZEROのパターン */
	public final static String ZERO_PATTERN = "^[0]+$";
	
	/** 'F or f'のパターン */
	public final static String F_PATTERN = "^[fF]+$";

    /** 英数字と記号（ _ - ）のパターン */
    public final static String IDENTIFIER_PATTERN = "^[0-9a-zA-Z_\\-]+$";
	
	/** 0を表す定数 */
	public final static int ZERO = 0;
	
	/** 全体の進捗最大数 */
	public final static int MAX_PROGRESS = 100;
	
	/** 450MBを表す定数 */
	public final static int SIZE_LIMIT_LARGE = 450000000;
	
	/** 10MBを表す定数 */
	public final static int SIZE_LIMIT_MEDIUM = 10000000;
	
	/** 100KBを表す定数 */
	public final static int SIZE_LIMIT_SMALL = 100000;
	
	/** スナップショットのホスト名 */
	public final static String SNAPSHOT_HOST = "snapshot.term.example";
	
	/** 外部アプリのパッケージ名 */
	public final static String EXAPPS_PACKAGE = "jp.co.welrirel.exapps";
	
    /** デバイスごとの ROMディレクトリの取得 */
    public final static String getRomDirPath() {
        // Level 2 yields "/updateArea/rom/" and level 3 yields "/mnt/sdcard/". Any other level
        // logs a warning and returns null, so callers must check for null before building paths.
        String path = null;
        if (AppInfo.getMaxLevel() == 2) { // GALAPAGOS
            path = ROM_UPDATE_AREA;
        } else if (AppInfo.getMaxLevel() == 3) { // LARK
            path = SD_CARD_DIR;
        } else {
            // TARGET_DEVICE = LARK or GALAPAGOS以外ならlog表記
            ErrorReportLogger.logWarn(LOG_TAG,
                    "Not Support: EBookConstant.getTargetDevice() = "+AppInfo.getMaxLevel());
        }
        
        return path;
    }
    
    public final static String TEMP_SUFFIX = ".tmp";
    public final static String BEFORE_BIND_TMP_SUFFIX = ".beforeBindTmp";
    public final static String PART_SUFFIX = ".part";
    public final static String TEMP1_SUFFIX = ".tmp1";
    public final static String TEMP2_SUFFIX = ".tmp2";
    public final static String MESSAGE_PREFIX = "msg-";
    
    /** User-Agent */
    public final static String USER_AGENT = "bsfw/" + Build.ID +
		" (" + Build.MODEL + ")";
    
    /**
     * Fixed at class load from Build.ID and Build.MODEL with the guest marker inside the
     * parentheses. Unlike buildUserAgent, it carries no SDK level or screen metrics.
     */
    public static final String USER_AGENT_GUEST = "bsfw/"+ Build.ID +
    		" (" + Build.MODEL+ ";galapagos-user=guest" + ")";
    
    /** 日付フォーマットのロケール */
    private static final Locale DATE_LOCALE = Locale.US;
    
    /** GMTのタイムゾーン */
    public static final TimeZone TIMEZONE_GMT = TimeZone.getTimeZone("GMT");
    
    /**
     * These formatters are shared static instances. SimpleDateFormat keeps mutable state and is
     * not thread-safe, so concurrent callers need their own synchronization. They are created
     * without a zone and start on the default time zone; the Z pattern writes offsets such as
     * +0900.
     */
    public static final DateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", DATE_LOCALE);
    
    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", DATE_LOCALE);
    
    public static final DateFormat DATE_MINUTE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm", DATE_LOCALE);
    
    /**
     * User-Agentを構成する。
     * @param aContext
     * @param isGuest
     * @return User-Agent
     */
    public final static String buildUserAgent(Context aContext, boolean isGuest){
		String userAgent;

		// isGuest only chooses the version source: the firmware version for guests, the activation
		// message otherwise.
		String bsfwSoftwareVersion = null;
		if (isGuest){	// 簡易アクティベーション
			bsfwSoftwareVersion = "bsfw/" + getFirmwareVersion();
		}
		else{
			bsfwSoftwareVersion = "bsfw/" + ActivationServer.getActivateMessage(aContext);
		}
   		String displaySize = null;

		// The metrics are filled only when a WindowManager is available; otherwise width, height
		// and density are left out.
		DisplayMetrics dm = new DisplayMetrics();

   		WindowManager wm = (WindowManager)aContext.getSystemService(Context.WINDOW_SERVICE);
   		String model = Build.MODEL;
   		
   		String SDKversion = Integer.toString(Build.VERSION.SDK_INT);
   		// With a window manager, model M on SDK 19 with a 1024x600 screen at 160 dpi gives
   		// "M;19;1024x600;160". Without one, the part is "M;19;;".
   		if (wm != null){
   			wm.getDefaultDisplay().getMetrics(dm);
   			
   				String width =  "" + dm.widthPixels;
   				String height = "" + dm.heightPixels;
   				String density = "" + dm.densityDpi;
   				displaySize = model +";"+ SDKversion +";"+ width +  "x" + height +";"+ density;
   		}else{
   			displaySize = model +";"+ SDKversion +";"+ ";";
   		}
   		
   		//get secret mode
		int checkActivation = SecureStorage.getSecretStatus(aContext);
		// The guest marker depends only on the secret status being non-zero, not on isGuest, so a
		// non-guest call can still carry it.
		if(checkActivation!=0){
			//not activated
			displaySize += ";galapagos-user=guest";
		}
   		
		// For example, version V with the metrics above and a non-zero status gives "bsfw/V
		// (M;19;1024x600;160;galapagos-user=guest)".
		userAgent = bsfwSoftwareVersion + " ("+displaySize+")";
   		
   		if(checkActivation!=0){
   			ErrorReportLogger.logVerbose(LOG_TAG,
   				"guest mode access: "+" checkActivation value:" + checkActivation +" " + " UA:"+userAgent);
   		}else{
   			ErrorReportLogger.logVerbose(LOG_TAG,
   				"UA:" + userAgent);
   		}
		return userAgent;
    }
    
    /**
     * 通常モードのUser-Agentを取得する。<br>
     * @param aContext
     * @return User-Agent
     */
    public static final String getUserAgent(Context aContext){
    	// Always the non-guest variant: the version part comes from the activation message, though
    	// the guest marker can still be added by secret status.
    	return buildUserAgent(aContext, false);
    }
    
    /**
     * Server Login/Logoutが許可されたURLかどうかを判定する。<br>
     * 
     *@param url test URL
     *@return boolean <br>
     * true: 許可されたURL<br>
     * false: 許可されていないURL
     * <br><br>
     */
    public boolean isPermittedUrl(String url){
        boolean res = false;
		URL u;
        
		// urlのフォーマットをチェック
		try {
			// new URL rejects unknown or missing protocols, so such input returns false before any
			// host check.
			u = new URL(url);
		} catch (MalformedURLException e) {
			ErrorReportLogger.logWarn (LOG_TAG,
					"isPermission: urlformat wrong: url = " + url);
			e.printStackTrace();
			return res;
		}
		
		if(u == null){
			ErrorReportLogger.logWarn(LOG_TAG,
					"url == null");
		}else{
			// 通信先ホストが許可対象か判断
			res = isPermittedHost(u.getHost());
		}
		return res;
	}
    
    /**
     * サーバ通信で使用されるホストかどうかを判定します。<br>
     * @param aHost test host
     * @return boolean<br>
	 *  true: サーバ通信で使用されるホスト<br>
	 *  false: サーバ通信で使用されないホスト
     */
    private boolean isPermittedHost(String aHost){
        boolean res = false;
       
		if(aHost == null){
			ErrorReportLogger.logWarn(LOG_TAG,
					"isHostPermisson: host == null");
		}else{
			// Allows the exact server host, or any subdomain of it whose first character is a
			// letter or digit. For example, with host a.b, "x.a.b" passes, while ".a.b" fails the
			// first-character check.
			// The host setting may carry a port (host:port); only its host part is compared.
			final String host = getHost().split(":")[0];
			// Both equals and endsWith are case-sensitive, so "API.host" does not match a
			// configured "api.host".
			if( true == aHost.equals(host) ){
				res = true;
			}else{
				String firstChar = aHost.substring(0, 1);
				if( true == firstChar.matches(ALNUM_PATTERN) ){
					if( true == aHost.endsWith("." + host) ){
						res = true;
					}
				}
			}
		}
		return res;
	}
    
    
    private static final String LOG_TAG = "SCConfig";
    
    private static final String URL_INFO_KEY = "urlinfo";
    
    private static final String URL_KEY = "url";
    
    // ---- 拡張子 ----
    private static final String EXTENSION_TXT = ".txt";
    /**
     * The same extensions appear as values in MIME_EXTENSION_MAP, where .txt maps from text/plain
     * and .lvf from the neo-XMDF type.
     */
    private static final String EXTENSION_ZBK = ".zbk";
    private static final String EXTENSION_PDF = ".pdf";
    private static final String EXTENSION_ZBF = ".zbf";
    private static final String EXTENSION_LVF = ".lvf";
    private static final String EXTENSION_BIN = ".bin";
    private static final String EXTENSION_PNG = ".png";
    private static final String EXTENSION_JPG = ".jpg";
    private static final String EXTENSION_GIF = ".gif";
    private static final String EXTENSION_GVF = ".gvf";
    
    /**
     * Root paths keep their trailing slash so that names can be appended to them directly.
     */
    private final static String UDISK_ROOT = "/mnt/udisk/";
    
    private final static String SD_CARD_ROOT = "/mnt/sdcard/";
    
    private final static String UPDATE_AREA = "/updateArea/";
    
    /**
     * Resolves to "/updateArea/rom/", the level-2 result of getRomDirPath.
     */
    private final static String ROM_UPDATE_AREA = UPDATE_AREA + "rom/";
    
    /** Storage種別毎のパス */
    private final static String SD_CARD_PATH = SD_CARD_ROOT;
    
    
    // ファームウェア更新関連パス/定数 ----------------------------
    private final static String SD_CARD_DIR = SD_CARD_ROOT;
    /**
     * getUpdateFileName uses UPDATE_DIR_NAME on level 2 and FIRMWARE_FILE_NAME on level 3.
     */
    private final static String ROM_DIR_NAME = "rom";
    private final static String EMPTY_STRING = "";
    private final static String UPDATE_DIR_NAME = "update";
    private final static String FIRMWARE_FILE_NAME = "firmware.nb0";
    private final static String DOT = ".";
    // --------------------------------------------------------------------------------------------


    /**
     * デバイスごとの UpdateArea Pathの取得
     * @return デバイスごとの UpdateArea Path　(例) /updateArea/　など
     */
    public final static String getUpdateAreaPath() {
        String path = null;
        // Level 2 gives "/updateArea/", level 3 gives "/mnt/sdcard/", and other levels log a
        // warning and return null.
        if (AppInfo.getMaxLevel() == 2) { // GALAPAGOS
            path = UPDATE_AREA;
        } else if (AppInfo.getMaxLevel() == 3) { // LARK
            path = SD_CARD_PATH;
        } else {
            ErrorReportLogger.logWarn(LOG_TAG,
                    "Not Support: EBookConstant.getTargetDevice() = "+AppInfo.getMaxLevel());
        }
        return path;
    }


    /**
     * デバイスごとの UDisk Root Pathの取得<br>
     * Unix系のフルパス（初めと最後に/を含む）が返る<br>
     * @return /mnt/udisk/　など
     */
    public final static String getUdiskRootPath() {
        String path = null;
        // Level 2 gives "/mnt/udisk/", level 3 gives "/mnt/sdcard/", and other levels return null
        // without logging.
        if (AppInfo.getMaxLevel() == 2) { // GALAPAGOS
            path = UDISK_ROOT;
        } else if (AppInfo.getMaxLevel() == 3) { // LARK
            path = SD_CARD_PATH;
        }
        
        return path;
    }

    /**
     * デバイスごとの ROM Root Pathの取得<br><br>
     * @return
     * /mnt/udisk/rom　など
     */
    public final static String getRomRootPath() {
        String path = null;
        if (AppInfo.getMaxLevel() == 2) { // GALAPAGOS
            // Level 2 gives "/mnt/udisk/rom" with no trailing slash, while level 3 gives
            // "/mnt/sdcard/" with one, so code joining names must allow for both forms.
            path = UDISK_ROOT + ROM_DIR_NAME;
        } else if (AppInfo.getMaxLevel() == 3) { // LARK
            path = SD_CARD_PATH;
        }
        
        return path;
    }

    /**
     * デバイスごとの Update用ファイル名の取得
     * @return Update用ファイル名
     */
    public final static String getUpdateFileName() {
        String fileName = null;
        // Level 2 returns the directory name "update" and level 3 the file name "firmware.nb0".
        // Other levels log a warning and return null.
        if (AppInfo.getMaxLevel() == 2) { // GALAPAGOS
            fileName = UPDATE_DIR_NAME;
        } else if (AppInfo.getMaxLevel() == 3) { // LARK
            fileName = FIRMWARE_FILE_NAME;
        } else {
            ErrorReportLogger.logWarn(LOG_TAG,
                    "Not Support: EBookConstant.getTargetDevice() = "+AppInfo.getMaxLevel());
        }
        
        return fileName;
    }
    
    /**
     * 端末のFWのversionを取得する
     * @return version
     */
    public static String getFirmwareVersion(){
    	// The empty string is returned whenever the reflective lookup below throws.
    	String version = "";
    	// galapagosはSystemPropertiesから取得する
    	if (AppInfo.getMaxLevel() == 2) { // GALAPAGOS
	    	try {
				// SystemProperties is not in the public SDK, so its static get(String) is found by
				// reflection and invoked with a null receiver.
				Class<?> ref = Class.forName("android.os.SystemProperties");
				Method m = ref.getMethod("get", String.class);
				version = (String) m.invoke(null, "ro.sharp.version");
				ErrorReportLogger.logError(LOG_TAG, version);
			} catch (Exception e) {
				// ロギングしてversion="";
				ErrorReportLogger.logError(LOG_TAG, e.toString());
			}
    	}else{	// そのほかの端末はVersionコードを返す
    		// Every level other than 2 uses the build's incremental version string, with no
    		// reflection.
    		version = Build.VERSION.INCREMENTAL;
    	}
		
		return version;
    	
    }
    
    /**
     * The context is the only instance state; every URL getter below depends on it.
     */
    private Context context;
    /**
     * 各サーバーのURLを取得するため
     * 
     * @param aContext
     */
    public ServerConfig(Context aContext){
    	context = aContext;
    }
    /**初期化ログインのURL*/
    public String getSloginInitUrl(){
    	// Each getter asks ActivationServer for the host on every call, so a changed host takes
    	// effect without a new instance. The time and error URLs use http; the others use https.
    	return "https://" + ActivationServer.getHost(context) + "/device/slogin?mode=init";
    }
    /**ログイン／ログアウトのURL*/
    public String getLoginUrl(){
    	return "https://" + ActivationServer.getHost(context) + "/device/login";
    }
    /**時刻取得のURL*/
    public String getTimeUrl(){    	
    	return "http://" + ActivationServer.getHost(context) + "/device/time";
    }
    /**購読のURL*/
    public String getSubscriptionUrl(){    	
    	return "https://" + ActivationServer.getHost(context) + "/api/subscription";
    }
    /**更新確認のURL*/
    public String getFirmwareUrl(){    	
    	return "https://" + ActivationServer.getHost(context) + "/device/firmware";
	}
    /**エラー通知のURL*/
    public String getErrorUrl(){    	
    	// Ends with an empty id= parameter, so an id value must be appended to complete the query.
    	return "http://" + ActivationServer.getHost(context) + "/device/error?id=";
	}
    /**サーバーホストを取得*/
    public String getHost(){    	
    	// The returned host may carry a port; isPermittedHost strips it before comparing.
    	return ActivationServer.getHost(context);
	}
    /**時刻チェックのURL*/
    public String getSloginCheckTimeUrl(){
    	return "https://" + ActivationServer.getHost(context) + "/device/slogin?mode=checktime";
    }
    /**バーチャルIDのURL*/
    public String getVidIssueUrl(){
    	return "https://" + ActivationServer.getHost(context) + "/device/vid/sissue";
    }
    /**stime(phase=1)のURL*/
    public String getStimePhase1Url(){
    	return "https://" + ActivationServer.getHost(context) + "/device/stime?phase=1";
    }
    /**stime(phase=2)のURL*/
    public String getStimePhase2Url(){
    	return "https://" + ActivationServer.getHost(context) + "/device/stime?phase=2";
    }
    
    /**
     * チップが起き上がるのを待つためのタイムアウト時間(1分)
     */
    public static long getWaitChipReadyTimeout() {
        ErrorReportLogger.logVerbose(LOG_TAG, "getWaitChipReadyTimeout: 1*60*1000");
        // 1 * 60 * 1000 = 60000 milliseconds.
        return 1*60*1000;
    }
    

    /**
     * モバイル回線時にチップが起き上がるのを待つためのタイムアウト時間(2分)
     */
    public static long getMobileWaitChipReadyTimeout() {
        ErrorReportLogger.logVerbose(LOG_TAG, "getMobileWaitChipReadyTimeout: 2*60*1000");
        // 2 * 60 * 1000 = 120000 milliseconds, twice the standard wait.
        return 2*60*1000;
    }


    /**
     * 辞書(XMDF)のMimeType
     */
    public static final String MIME_XMDF_DICT    = "application/x-sharp-xmdf-dict";

    public static String getXmdfDictMimeType(){
    	// This dictionary type is not in DELIVERABLE_MIME_TYPES or MIME_EXTENSION_MAP, which list
    	// only the neo-XMDF dictionary type.
    	return MIME_XMDF_DICT;
    }
}
