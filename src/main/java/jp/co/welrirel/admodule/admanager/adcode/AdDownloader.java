/*
 * Downloads ad metadata and creative images and stores them through a content provider, all
 * through static state shared by a single lazily created instance. getInstance2 must come first:
 * it sets the context, clears the URLs and load ID, and allocates resultCodes, which download and
 * sendDownloadEnd both read. download claims the downloading flag under LOCK and skips the run
 * inside the three-hour marker-file interval. Otherwise it resolves the two base URLs, installs
 * the HTTP session and runs downloadAllAds, which fetches and parses metadata per ad code and then
 * prunes rows that were not refreshed. saveAdData2 stores one record, reusing or downloading its
 * creative first. Every path through download except a duplicate start ends with a DL_END
 * broadcast carrying the result and the requested URLs.
 */
package jp.co.welrirel.admodule.admanager.adcode;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.SyncHttpConnection;
import jp.co.welrirel.bsfw.serversync.SyncState;
import jp.co.welrirel.bsfw.serversync.service.SCStatusMonitor;

/**
 *
 * AD Download class.
 * <br>
 * Manage the download.
 *
 */
public final class AdDownloader {

 //------------------------------------------------------------------------
 // private field variables.
 //------------------------------------------------------------------------
    /** Minimum interval of redownload (millisecond) */
    private static final long DOWNLOAD_INTERVAL = 10800000;        // 3h

    /** log tag. */
    private static final String LOG_TAG = "@admanager.lib";
    /**
     * Ad code values. Only CODE_0002 is listed in AD_CODES, so each run requests metadata for that
     * one code.
     */
    public  static final String CODE_0000 = "0000";
    public  static final String CODE_0001 = "0001";
    public  static final String CODE_0002 = "0002";
    /** category value. */
    public  static final String CATEGORY_GENERAL = "general";

    /**
     * Default metadata base URL, used when neither the field nor the ADCODE_TXT_URI file supplies
     * one. registerMetaData appends the management ID and an optional query to it.
     */
    private static final String AGGS_URL =
            "http://adhost.example/ad/aggs/";
    /** codelisst download url. */
    private static final String CODELIST_URL =
            "http://adhost.example/ad/codelist";

    /** max of retry count. */
    private static final int MAX_RETRY     = 3;

    private static final int RESULT_FAILED   = 0;
    private static final int RESULT_SUCCESS  = 1;

    private static final int MODE_NONE   = 0;
    private static final int MODE_ACTIVE = 1;

    /** extra of AdCode. */
    private static final String AD_CODE_KEY = "AdCode";

    /**
     * One slot per AD_CODES entry, holding the metadata URL last requested for that code.
     * getInstance2 allocates it, download resets every slot to "", and sendDownloadEnd sends each
     * non-null slot as an extra keyed by the code.
     */
    private static String[] resultCodes;

    /** size of buffer (creative) ( + 1) */
    private static final int MAX_CREATIVE_SIZE = 100  * 1024 + 1;
    /** size of buffer (META) ( + 1) */
    private static final int MAX_IMAGE_SIZE    = 200 * 1024 + 1;

    /** LoadId */
    private static String loadId  = null;

    /** application context. */
    private static Context context = null;

    /** Loging flag. */
    private static boolean logEnabled = true;

    /** URL of AD-META (without ADCODE-param.) */
    private static String aggsBaseUrl     = null;
    /** URL of codelist (without UID and ID-param.) */
    private static String codeListUrl = null;

    /** AdCode array for download */
    private static final String[] AD_CODES = new String[] {
        CODE_0002,
    };
    /** AdCode(not category) for intent data. */
    private static String adCode = "";
    /** AD management ID (advertisement ID) */
    private static String  adManagementId = null;

    /** Instance of this class. (singleton) */
    private static AdDownloader instance = null;

    /** Lock object. */
    private static Object LOCK = new Object();
    /** Flag of active download. */
    private static Boolean downloading = false;
    /** Flag of download cancel. */
    private static boolean canceled = false;

    /** session context */
    private static SyncHttpConnection serverSession = null;

    /** AdCodeLoader */
    private static  AdCodeLoader helper = null;

    /**
     * Value threaded through AdCommonUtil.appendLogLine: both log methods pass the previous return
     * value in and store the new one.
     */
    private static int lastLogResult = 0;

 //------------------------------------------------------------------------
 // private constructor
 //------------------------------------------------------------------------
    private AdDownloader() {
    }

 //------------------------------------------------------------------------
 // private methods
 //------------------------------------------------------------------------
    /**
    *
    * download with retry.
    *
    *
    * @param url url to download.
    * @param buffer buffer for receive.
    * @param forceLog 実行結果のｗｐを必ず記録するフラグ.
    *
    * @return size of received data.
    * @throws AdFileException
    *            failed download or connect.
    */
    private int downloadWithRetry(final String url,
                                  final byte[] buffer,
                                  final boolean forceLog)
            throws AdFileException {

        // errCount counts every attempt, so the loop makes at most MAX_RETRY = 3 requests.
        int  errCount   = 0;
        int  result     = 0;
        boolean needRetry = true;
        String text       = "";

        try {
            // For example, attempts 0 and 1 return 0 and attempt 2 returns 5000: the loop exits
            // with result 5000 and needRetry false.
            while ((errCount < MAX_RETRY) && (needRetry == true)) {
                result = this.downloadAttempt(serverSession,
                                                  errCount,
                                                  url,
                                                  buffer,
                                                  forceLog);
                // 成功時にループ離脱
                if (result > 0) {
                    needRetry  = false;
                } else {
                    logAlways("!!! read size from InputStream is different"
                            + " from content-size of http headder");
                    needRetry = true;
                }
                errCount = errCount + 1;
            }
            // Three zero-size attempts end here, and the non-empty text turns into an
            // AdFileException below.
            if (needRetry == true) {
                text = "Connection retry over.";
            }

        } catch (AdDataException e) {
            logIfEnabled(e.toString());
            text = e.getMessage();
        }

        // 失敗時処理
        if (text.length() > 0) {
            throw new AdFileException(text);
        }

        return result;
    }

   /**
    *
    * download once.
    *
    * @param connection httpsession context.
    * @param errCount   retry count.
    * @param url        url to download.
    * @param buffer     buffer for receive.
    * @param forceLog   実行結果のｗｐを必ず記録するフラグ.
    *
    * @return size of received data (0 on failure).
    * @throws AdDataException
    */
    private int downloadAttempt(final SyncHttpConnection connection,
                                final int errCount,
                                final String url,
                                final byte[] buffer,
                                final boolean forceLog)
            throws AdDataException {

        // Returns 0 for a null connection or buffer, a cancel, a non-zero primaryCode or a length
        // mismatch; downloadWithRetry treats each of these as a failed attempt.
        int result  = 0;
        SyncState state = null;
        long contentLength ;

        if ((connection != null) && (buffer != null)) {
            // インターネット接続
            if (!isCanceled()) {
                // If a cancel was already latched, no request is sent, state stays null and the
                // read block below is skipped.
                state = connection.sendGetRequest(url);
                if (forceLog) {
                    logAlways("Download(" + errCount + "):" + url);
                } else {
                     logIfEnabled("Download(" + errCount + "):" + url);
                }
                // Logged whenever a request was sent, whatever its outcome.
                logAlways("ResCode:" + connection.getStatusCode2()
                        + " size=" + connection.getEntityContentLength());
            }
            // 接続正常時
            if ((state != null)
                && (state.primaryCode == 0)
                && !isCanceled()) {
                // read the entity.
                result = readStream(connection, buffer);
                // A body is accepted when the bytes read equal Content-Length or when the header
                // is absent (negative length). For example, a 2048 header with 2000 bytes read
                // gives 0, and the attempt is retried.
                contentLength = connection.getEntityContentLength();
                if (  (contentLength == result)
                        || (contentLength < 0)) {
                    // 正常時は処理しない
                } else {
                    result = 0; //リトライ対象
                }
            }
        }
        return result;
    }

   /**
    *
    * Read stream.
    *
    * @param connection    httpsession context.
    * @param buffer     buffer for receive.
    *
    * @return size of received data.
    * @throws AdDataException
    */
    private int readStream(final SyncHttpConnection connection,
                           final byte[] buffer) throws AdDataException {

        InputStream stream = null;
        int dLen   = 0;
        int result = 0;

        // A null connection returns 0 without reading.
        if (connection == null) {
        }
        // Retrive the content stream
        else try {
            stream = connection.getBodyStream();
            while (true) {
                // Each read fills only the space left after the bytes already received, at offset
                // result.
                dLen = stream.read(buffer, result, buffer.length - result);
                if (dLen > 0) {
                    result = result + dLen;
                }
                // バッファサイズ超過時
                if (result >= buffer.length) {
                    throw new AdDataException("Receive data over size");
                }
                // End of stream. The size check above runs first, so a body that exactly fills the
                // buffer fails even if the next read would have returned -1.
                if (dLen == -1) {
                    break;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            logIfEnabled("Received :" + e);
            result = 0;
        } catch (IOException e) {
            logIfEnabled("CreativeImage:" + e);
            result = 0;
        } finally {
            // The stream is closed on every path, including the oversize throw.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    logException(e);
                }
            }
        }
        return result;
    }

 //------------------------------------------------------------------------
 // Public methods
 //------------------------------------------------------------------------
    /**
    *
    * Resolve Advertisement-Code.
    *
    * @param context  context.
    * @param defCode  Default code.
    *
    */
    public static String resolveAdCode(final Context context,
                                       final String defCode) {

        // The loader is created lazily under LOCK, so concurrent first calls create only one; the
        // lookup itself runs outside the lock.
        synchronized (LOCK) {
            if (helper == null) {
                helper = new AdCodeLoader(context);
            }
        }
        // defCode is passed as the lookup key, not used as a fallback. If the loader throws
        // AdCodeException, the dashed placeholder from getAdData is returned.
        return getAdCodeData(defCode);
    }

   /**
    *
    * load loadId from File.
    *
    * @param LOAD_ID_URI uri of the file.
    * @param currentId current loadId.
    * @param defCode Default code.
    *
    */
    private String readLoadIdFromUri(final Uri LOAD_ID_URI,
                                     final String currentId,
                                     final String defCode) {

        // The value is whatever a single read returns, at most 512 bytes, decoded with the
        // platform default charset.
        InputStream stream = null;
        int    dLen   = 0;
        String text     = null;
        byte[] buffer   = new byte[512];
        File f          = new File(AdCommonUtil.getAdDataPath());

        // read the file only when the data path exists and no current value is given
        if ((f.exists() == true)
                && ((currentId == null) || (currentId.length() == 0))) {
            try {
                stream = new FileInputStream(LOAD_ID_URI.getPath());
                if (stream != null) {
                    dLen = stream.read(buffer);
                    // An empty file makes read return -1, so this constructor throws
                    // IndexOutOfBoundsException; that is caught, and the method returns defCode. A
                    // missing file is an IOException and falls back the same way.
                    text = new String(buffer, 0, dLen);
                }
            } catch (IndexOutOfBoundsException e) {
                logException(e);
                text = null;
            } catch (IOException e) {
                logException(e);
                text = null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.toString();
                    }
                }
            }
        } else {
            text = currentId;
        }

        //本メソッドでのAdCode変換が失敗であれば、引数で渡された値をそのまま使う
        if (text == null) {
            text = defCode;
        }
        return text;
    }

   /**
    *
    * load loadId from File.
    *
    * @param currentId current loadId.
    * @param LOAD_ID_URI uri of the file.
    *
    */
    private static String readLoadIdFromFile(final String currentId,
                                             final Uri LOAD_ID_URI) {

        // Unlike readLoadIdFromUri, this reads even when currentId is set, and any failure returns
        // currentId instead of a default.
        InputStream stream = null;
        int    dLen   = 0;
        String text = null;
        byte[] buffer = new byte[512];
        File f = new File(AdCommonUtil.getAdDataPath());

        if (f.exists() == true) {
            try {
                stream = new FileInputStream(LOAD_ID_URI.getPath());
                if (stream != null) {
                    dLen = stream.read(buffer);
                    // An empty file yields "", which replaces currentId instead of falling back to
                    // it.
                    if (dLen <= 0) {
                        text = "";
                    } else {
                        text = new String(buffer, 0, dLen);
                    }
                }
            } catch (FileNotFoundException e) {
                logIfEnabled(e.toString());
                text = currentId;
            } catch (IndexOutOfBoundsException e) {
                logException(e);
                text = currentId;
            } catch (IOException e) {
                logException(e);
                text = currentId;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        logIfEnabled(e.toString());
                    }
                }
            }
        } else {
            // Without the ad data directory, the given value passes through unchanged.
            text = currentId;
        }
        logIfEnabled("loadId = " + text);

        return text;
    }

   /**
    *
    * append parameter.
    *
    * @param url  current Url.
    * @param params ad code used to build the query.
    *
    */
    private String appendQuery(final String url, final String params) {
        // helper must be non-null; getInstance2, resolveAdCode and setDownloader create it.
        String param = helper.getAdParams(params);
        // For example, a loader result of "a=1" gives url + "?a=1", and an empty result leaves url
        // unchanged.
        return url + ((param.length() > 0) ? '?' + param : "");
    }

   /**
    *
    * load AD data from Table.
    *
    * @param loadParam key of the data.
    * @param uuid flag passed to the loader.
    *
    */
    private static String getAdData(final String loadParam,
                                    final boolean uuid) {
        // The placeholder is returned when no loader exists or when loadAdCode throws
        // AdCodeException.
        String text = "------------------------------";
        try {
            if (helper != null) {
                text = helper.loadAdCode(loadParam, uuid);
        }
        } catch (AdCodeException e) {
            logIfEnabled("AD-Code Nothing." + e);
        }
        return text;
    }

   /**
    *
    * Get instance of AdDownloader.
    *
    * @param context context.
    *
    */
    public static AdDownloader getInstance2(final Context context) {

        // Dld starts true, but it is read only after being set from downloading inside the lock.
        boolean Dld   = true;
        AdDownloader inst = null;

        // A null context returns null and leaves all state, including resultCodes, untouched.
        if (context != null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AdDownloader();
                }
                Dld = downloading;
                // State is reset and the instance returned only when no download is running.
                // During a run the caller gets null and the running download keeps its context and
                // URLs.
                if (Dld == false) {
                    AdDownloader.context = context;
                    aggsBaseUrl = null;
                    loadId  = null;
                    inst = instance;
                }
                // The loader is created even while a download runs, using whatever context is
                // already stored.
                if (helper == null) {
                    helper = new AdCodeLoader(AdDownloader.context);
                }
            }

            if (Dld) {
                logIfEnabled("getInstance() error: Already downloding.");
            }
            // resultCodes is replaced by a fresh all-null array on every call with a non-null
            // context, outside the lock, including while a download is running.
            resultCodes = new String[AD_CODES.length];
         }

        return inst;
    }

    /**
     * A null text or an index past the array is ignored. With one ad code, index 0 is stored and
     * index 1 is dropped.
     */
    private static void setResult(final int result, final String txt) {
        if ((txt != null) && (resultCodes.length > result)) {
            resultCodes[result] = txt;
        }
    }

    /** Logging to system log. */
    public static void logException(final Exception e) {
        // Builds the exception text plus one stack frame per line and writes it at warning level
        // through Log, regardless of logEnabled.
        StackTraceElement[] st = e.getStackTrace();
        StringBuffer       bf = new StringBuffer(e.toString());

        for (int i = 0; i < st.length; i++) {
            bf.append('\n')
              .append(st[i].toString());
        }
        Log.w(LOG_TAG, bf.toString());
    }

    /** Logging hook (does nothing). */
    public static void logObject(final Object context, final String message) {
    }

    /** Set logging flag. (testing) */
    public static void setLogEnabled(final Object instance2,
                                     final boolean enabled) {
        // Takes effect only when the passed object's class is in the tests package; any other
        // caller changes nothing.
        if ((instance2 != null)
                && (instance2.getClass()
                             .getPackage()
                             .getName()
                             .equals("jp.co.welrirel.admodule.admanager.tests"))) {
            logEnabled = enabled;
        }
    }

    /** Logging to system log. */
    public static void logAlways(final String text) {
        // Ignores logEnabled; used for download URLs and response codes so they are recorded even
        // when optional logging is off.
        if (text != null) {
            lastLogResult = AdCommonUtil.appendLogLine(lastLogResult,
                                                       LOG_TAG,
                                                       text);
        }
    }

    /** Download and parse the ad metadata of one ad code. */
    private boolean registerMetaData(final int result,
                                     final String AD_META,
                                     final byte[] buffer) {
        // Returns true when the metadata was downloaded and parsed, or when the management ID is
        // blank. A download or parse exception leaves registered false.
        boolean result2 = true;
        boolean registered = false;
        AdXmlParser  parser;
        int    dLen = 0;
        String text  = null;

        // Builds adManagementId through makeAdCode, for example "01:S:desk:general:0002", where S
        // is the first display-spec value.
        setAdMetaId(AD_META);
        logIfEnabled("registAdMetaData");
        if (adManagementId != null) {
            if (adManagementId.length() > 0) {
                // The full URL is aggsBaseUrl followed by the management ID and an optional query,
                // so with the default base it is AGGS_URL + "01:S:desk:general:0002" plus any
                // query.
                text = appendQuery(adManagementId, AD_META);
                try {
                    text = aggsBaseUrl + text;
                    // The URL is recorded before the download, so DL_END reports it even when the
                    // request fails.
                    setResult(result, text);
                    dLen = downloadWithRetry(text, buffer, true);
                    if (dLen > 0) {
                        // The parser receives the management ID plus the ad type and campaign flag
                        // derived from the raw code. It gets this instance and reads only the
                        // first dLen bytes of the shared buffer.
                        int adType = AdCommonUtil.getAdType(AD_META);
                        boolean flag = AdCommonUtil.isCampaignCode(AD_META);
                        parser = new AdXmlParser(adManagementId, adType, flag);
                        parser.parse(this, buffer, dLen);
                    } else {
                        result2 = false;
                    }
                    registered = result2;
                } catch (AdXmlException e) {
                    logIfEnabled("Parse failed :" + e);
                } catch (AdFileException e) {
                    logIfEnabled("Download failed :" + e);
                }
            } else {
                logIfEnabled("Download [" + AD_META + "] ignore(blank ad-code)");
                registered = true;
            }
        } else {
            logIfEnabled("AD ManagementID Error");
        }
        return registered;
    }

    /**
     * Reset the AdCodeLoader. (testing)(USE ONLY UNIT TEST CODE)
     */
    public static boolean resetForTests(final Object instance2) {
        // Same package check as setLogEnabled. Clearing helper makes the next resolveAdCode,
        // getInstance2 or setDownloader create a new loader; the return value says whether the
        // reset happened.
        boolean result = false;
        if ((instance2 != null)
                && (instance2.getClass()
                             .getPackage()
                             .getName()
                             .equals("jp.co.welrirel.admodule.admanager.tests"))) {
            helper = null;
            result = true;
         }
        return result;
    }

    /**
     * Goes through isCanceled, so calling it can latch the cancel flag.
     */
    private boolean isNotCanceled(final boolean condition) {
        return !isCanceled();
    }

   /**
    *
    * load device-ID from secure-serial.
    *
    * @param context   activity context.
    *
    * @return cid(device-id).
    */
    public static String getDeviceSerial(final Context context) {

        // The serial file is read only for the two listed model strings; every other model starts
        // from "".
        InputStream stream = null;
        int    dLen = 0;
        String text = "";
        String id = AdCommonUtil.getDeviceModel(context);

        if ("JN-EB01".equals(id) || "JN-EB50".equals(id)) {
            try {
                stream = new FileInputStream(
                        "/sys/bus/i2c/drivers/epm240-hw/0-0028/serial");
                if (stream != null) {
                    // The serial ends at the first NUL byte or after the bytes read. For example,
                    // "ABC\0..." gives last = 3 and text = the fixed prefix + "ABC". A read of -1
                    // leaves last at 0 and text "".
                    byte[] buffer = new byte[24];
                    dLen = stream.read(buffer);

                    int last = 0;
                    while ((last < dLen) && (buffer[last] != 0))
                    {
                       last++;
                    }
                    if (last > 0)
                    {
                        text = "MTSI-" + new String(buffer, 0, last);
                    }

                    logIfEnabled("cid=" + text);
                }
            } catch (FileNotFoundException e) {
                logException(e);
            } catch (IOException e) {
                logException(e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        logIfEnabled(e.toString());
                    }
                }
            }
        }

        // If the data directory exists and the CID_URI file is readable, its content overrides the
        // serial (an empty file gives ""). The serial is returned only when the file is missing or
        // unreadable, or the directory is missing.
        return readLoadIdFromFile(text, AdCommonUtil.CID_URI);
    }

    /**
     * Make advertisement code.
     *
     * @param context  context.
     *
     * @param adCode
     *            Advertisement code.
     *
     */
    public static String makeAdCode(final Context context,
                                    final String adCode) {

        // Only the first display-spec element is used; the rest of the format is fixed.
        String[] param = AdCommonUtil.getDisplaySpec(context);
        return "01:" + param[0] + ":desk:general:" + adCode;
    }

    /** Logging to system log. */
    public static void logIfEnabled(final String text) {
        // Gated by logEnabled, which only test-package objects can change.
        if (logEnabled && (text != null)) {
            lastLogResult = AdCommonUtil.appendLogLine(lastLogResult,
                                                       LOG_TAG,
                                                       text);
        }
    }

   /**
    *
    * set parameter.
    *
    *
    * @param loadId2 id of data loading.
    * @param baseUrl url of download.
    * @param codelistUrl url of codelist.
    * @param advId id of advertisement management (ignored)
    *
    */
    private static void setAdParams(final String loadId2,
                                    final String baseUrl,
                                    final String codelistUrl,
                                    final String advId) {

        // The ad code given to startDownload becomes loadId, which getLoadId returns until the
        // next getInstance2 clears it.
        aggsBaseUrl     = baseUrl;
        codeListUrl = codelistUrl;
        loadId = loadId2;

        // The management ID argument is only logged; setAdMetaId builds the one actually used.
        if ((advId != null) && (advId.length() > 0)) {
            logIfEnabled("Ignore admngId :" + advId);
        }
        // Clears a latched cancel, though isCanceled still asks SCStatusMonitor again on each
        // call.
        canceled = false;
    }

     /**
     *
     *  Send download end intent.
     *
     * @param result result of make.
     *
     */
    private static void sendDownloadEnd(final boolean result) {
        // Extras are AdCode, one URL per ad code keyed by the code string, and the boolean result.
        Intent intent = new Intent("jp.co.welrirel.admodule.admanager."
                                 + "lib.DL_END");
        // download sets adCode to "" before each run, so this extra carries an empty string.
        if (adCode != null) {
            intent.putExtra(AD_CODE_KEY, adCode);
            logIfEnabled("DL_END(AdCode)" + adCode);
        }

        // Null slots are skipped. After download's reset, every slot is at least "", so all are
        // sent.
        for (int loop = 0; loop < resultCodes.length; loop++) {
            if (resultCodes[loop] != null) {
                intent.putExtra(AD_CODES[loop], resultCodes[loop]);
                logIfEnabled("DL_END(" + AD_CODES[loop] + ")"
                        + resultCodes[loop]);
            }
        }

        intent.putExtra("result", result);
        logIfEnabled("DL_END(result)" + result);
        // Needs the context stored by getInstance2.
        context.sendBroadcast(intent);
    }

    private boolean findExistingCreative(final AdRecord record) {
        boolean foundFlag = false;

        // Looks up a stored row with the same creative URL so an already saved image is reused
        // instead of downloaded again.
        String url = record.getAdCreativeUrl();
        if (url != null) {
        	String[] projection = { AdRecord.CREATIVE_PATH_COLUMN, AdRecord.MIME_TYPE_COLUMN };
            String where = AdRecord.CREATIVE_URL_COLUMN + " = ?";
            String[] whereArgs = { url };
            Cursor c
             = context.getContentResolver().query(AdCommonUtil.BASE_URI,
                                                  projection,
                                                  where,
                                                  whereArgs,
                                                  null);
            if (c != null) {
                if (c.getCount() > 0) {
                    int  pathIndex               = c.getColumnIndex(AdRecord.CREATIVE_PATH_COLUMN);
                    int  mimeIndex               = c.getColumnIndex(AdRecord.MIME_TYPE_COLUMN);
                    // With several matches, only the first row is used.
                    c.moveToFirst();
                    // Cursorを取得
                    String savedPath      = c.getString(pathIndex);
                    String mimeType      = c.getString(mimeIndex);
                    Uri    file       = Uri.parse(savedPath);
                    try {
                        // Opening the saved content read-only checks that it still resolves. Only
                        // then does the record take the stored path and MIME type.
                        ParcelFileDescriptor inputPfd
                                 = context.getContentResolver()
                                          .openFileDescriptor(
                                                          Uri.parse(savedPath),
                                                          "r");
                        record.setCreativeImgSavePath(savedPath);
                        record.setCreativeMimeType(mimeType);
                        foundFlag = true;
                        logIfEnabled("Found same creative. ** "
                                     + file.getPath());
                        inputPfd.close();
                        foundFlag = true;
                   } catch (SecurityException e) {
                        logIfEnabled(file.getPath() + ": SecurityError.");
                        foundFlag = false;
                    } catch (FileNotFoundException e) {
                        logIfEnabled(file.getPath() + ": Notfound.");
                        foundFlag = false;
                    } catch (IOException e) {
                        e.toString();
                    }
               } else {
                    foundFlag = false;
               }
               c.close();
            }
        }
        return foundFlag;
    }

    private String buildDownloadUrl()
            throws AdFileException {

        // The uid comes from the UID_URI file, falling back to the SecureStorage secret; the cid
        // comes from getDeviceSerial.
        String base   = codeListUrl;
        String random = AdDownloader.readLoadIdFromFile(
                                 SecureStorage.loadSecret(context),
                                 AdCommonUtil.UID_URI);
        String did    = AdDownloader.getDeviceSerial(context);
        String url    = null;

        // For example, uid R and cid D give codeListUrl + "?uid=R&cid=D". An empty cid drops that
        // parameter, but an empty uid throws.
        if ((random != null) && (random.length() > 0)) {
            url = base.concat("?uid=" + random);
            if ((did != null) && (did.length() > 0)) {
                url = url.concat("&cid=" + did);
           }
        } else {
            throw new AdFileException("URL missing.");
        }
        return url;
    }

    private static String getLoadIdOrDefault(final Context context) {
        // getInstance2 resets loadId to null and startDownload sets it; until then the device
        // model is returned.
        if (loadId == null) {
            return AdCommonUtil.getDeviceModel(context);
        }
        return loadId;
    }

    /**
     *
     * set adCode.
     *
     * @param adCode2 adCode.
     */
    private static void setAdCode(final String adCode2) {
        // A null value is ignored, keeping the previous code.
        if (adCode2 != null) {
            adCode = adCode2;
        }
    }

    /**
     *
     * update or delete the download marker file.
     *
     *
     * @param modify true: update its time, false: delete it.
     */
    private void touchDownloadMarker(final boolean modify) {

          // Same marker file that checkDownloadInterval reads.
          String path = new String("/data/data/"
                                   + context.getPackageName()
                                   + "/files/sbaddata/");
          String fn   = new String(path + "download");
          File f = new File(fn);

          // Success refreshes the timestamp, so runs in the next three hours are skipped. Failure
          // deletes the file, so the next check recreates it and downloads at once.
          if (modify) {
              f.setLastModified(System.currentTimeMillis());
              logIfEnabled("modified: " + fn);
          } else {
              f.delete();
              logIfEnabled("delete: " + fn);
          }
   }

    /**
     *
     * Download creative.
     *
     * @param record target to download.
     */
    private boolean downloadCreative(final AdRecord record) {
        boolean result = false;

        String url = record.getAdCreativeUrl();
        if (url != null) {
            try {
                // クリエイティブ取得開始
                logIfEnabled("start get creative");
                // A fresh buffer per creative caps each image at 102400 bytes.
                byte buffer[]  =  new byte[MAX_CREATIVE_SIZE];
                int dLen       =  this.downloadWithRetry(url, buffer, false);
                // Content type of the response just received on the shared session.
                String mimeStr =  serverSession.getContentType();
                // The last path segment becomes the stored name, for example ".../img/abc.png"
                // gives "abc.png". split drops trailing empty strings, so a URL ending in "/" uses
                // the segment before it.
                String[] elem  =  url.split("/");
                String id      =  elem[elem.length - 1];

                // dLen is positive here because downloadWithRetry throws instead of returning 0.
                byte content[] = new byte[dLen];
                System.arraycopy(buffer, 0, content, 0, dLen);

                // Only exact image/png, image/jpeg, image/jpg and image/gif types are stored; any
                // other type discards the data and returns false.
                if (isImageMime(mimeStr)) {
                    ContentValues csss = new ContentValues();

                    csss.put("creative_name", id);
                    csss.put("creative_data", content);

                    // The save path is built from the name under a fixed content prefix, not from
                    // the returned Uri, which only decides success.
                    Uri file = context.getContentResolver()
                                      .insert(AdCommonUtil.BASE_URI, csss);
                    logIfEnabled("Download : " + url);
                    logIfEnabled("Save     : " + file);
                    if (file != null) {
                        record.setCreativeImgSavePath(
                                "content://jp.co.welrirel."
                                + "admodule.admanager/files/sbaddata/" + id);
                        record.setCreativeMimeType(mimeStr);
                        result = true;
                    }
                    logIfEnabled("mime-type: " + mimeStr);
                } else {
                    logIfEnabled("Illigal mime-type: " + mimeStr);
                    result = false;
                }
            } catch (AdFileException e) {
                logIfEnabled("Download failed :" + e);
                result = false;
            }
        }
        return result;
    }

 //------------------------------------------------------------------------
 // Getter and Setter methods
 //------------------------------------------------------------------------

    /**
    *
    * load AD data from Table.
    *
    * @param defCode default ad code.
    *
    */
    private static String getAdCodeData(final String defCode) {
        // Passes false as the loader flag; the code doubles as the lookup key.
        return getAdData(defCode, false);
    }

    private boolean downloadAllAds() {
        boolean result = false;
        byte[] bufferXML = null;
        int cnt = 0;

        if (isCanceled()) {
        } else {
             // First clears the update flag on every row. Rows saved again during this run get
             // flag 1 through saveAdData2.
             ContentValues cs = new ContentValues();
           cs.put(AdRecord.UPDATE_FLAG_COLUMN, Integer.valueOf(0));
            context.getContentResolver()
                   .update(AdCommonUtil.BASE_URI, cs, null, null);

            // One metadata buffer, capped at 204800 bytes of content, is reused for every ad code.
            bufferXML = new byte[MAX_IMAGE_SIZE];
            for (int loop = 0; loop < AD_CODES.length; loop++) {
                if (!this.registerMetaData(loop,
                                           AD_CODES[loop],
                                           bufferXML)) {
                } else {
                    cnt++;
                }
            }
            // Only when every code succeeds are rows still flagged 0 deleted, removing ads absent
            // from the new metadata. After a partial failure, the old rows stay.
            result  = (cnt == AD_CODES.length);
            if (result) {
                String text[] = new String[1];
                text[0] = String.valueOf(0);

                context.getContentResolver()
                       .delete(AdCommonUtil.BASE_URI,
                               AdRecord.UPDATE_FLAG_COLUMN + " = ? ",
                               text);
            }
            // Unused images are pruned whatever the result, unless a cancel is latched.
            if (isCanceled()) {
            } else {
                logAlways("Unused Image's Delete Count :"
                                        + this.deleteUnusedImages());
            }
        }
        return result;
    }

    /**
     * Returns true only for a newly downloaded creative. Reusing an existing one returns false,
     * which makes saveAdData2 look up the existing row.
     */
    private boolean fetchCreative(final AdRecord record) {
        boolean result = false;

        if (!isCanceled()) {
            if (!findExistingCreative(record)) {
               if (!isCanceled()) {
                   result = downloadCreative(record);
               }
            }
        }
      return result;
    }

    /**
     * Returns the _id of the first matching row, 0 when none matches, or -1 when the where clause
     * cannot be built.
     */
    private int findAdId(final AdRecord record) {
        int  rowId = 0;
        Cursor c = null;
        try { // Check for existence
            String where = record.buildWhereClause();
            String[] pro = { "_id" };
            // content resolver から cursor を取得
            c = context.getContentResolver()
                       .query(AdCommonUtil.BASE_URI, pro, where, null, null);

            if ((c != null) && (c.getCount() > 0)) {  // found
                int idIndex = c.getColumnIndex("_id");  // _id
                // Cursorを取得
                c.moveToFirst();
                rowId = c.getInt(idIndex);
              }  else {
                rowId = 0;
            }
        } catch (AdParamException e) {
            rowId = -1;
        } finally {
            if (c != null) {
                c.close();
           }
        }
        return rowId;
    }

    /**
     * Check download interval.
     */
    private Boolean  checkDownloadInterval() {

        // true means a download should run now; false means the last successful run was within
        // DOWNLOAD_INTERVAL.
        boolean result = true;
        String  dirPath = "/data/data/"
                        + context.getPackageName()
                        + "/files/sbaddata/";
        String  filePath = dirPath + "download";
        File    dir   = new File(dirPath);
        File    file  = new File(filePath);


        // Creates the data directory so the marker file can be created below.
        if (dir.exists() == false) {
            dir.mkdirs();
            logIfEnabled("mkdir: " + dirPath);
        }
        if (file.exists() == true) {
            long current = System.currentTimeMillis();
            long lastModified = file.lastModified();
            // With the marker modified at T, a check at T + 3h + 1ms proceeds and a check at T +
            // 2h returns false. A modification time in the future also proceeds.
            if ((lastModified + DOWNLOAD_INTERVAL) < current) {
                logIfEnabled("Download Interval Over");
            } else if (lastModified > current) {
                logIfEnabled("Download Interval (future date)");
            } else {
                logIfEnabled("Download Interval Within");
                result = false;
            }
        } else {
            // A missing marker is created and the download proceeds; if creation fails, this is
            // only logged and the download still proceeds.
            try {
                file.createNewFile();
                logIfEnabled("create: " + filePath);
            } catch (IOException e) {
                logIfEnabled("openFile :" + filePath + ":" + e);
            }
        }
        return result;
    }

    /**
    *
    * set AD management ID.
    *
    *
    * @param code ad code.
    */
    private static void setAdMetaId(final String code) {
        // Needs the context from getInstance2 to read the display spec.
        adManagementId = makeAdCode(context, code);
    }

    private int deleteUnusedImages() {
        // The selection string is passed as is; only the provider gives it meaning, and the
        // returned count is only logged.
        return context.getContentResolver()
                      .delete(AdCommonUtil.BASE_URI,
                              "CreativeDeleteExclusive",
                              null);
    }

    private static boolean isImageMime(final String mimeStr) {
        // Exact, case-sensitive comparison, so a type with parameters such as "image/png;
        // charset=x" is rejected.
        return (mimeStr != null)
               && ((mimeStr.compareTo("image/png") == 0)
               || (mimeStr.compareTo("image/jpeg") == 0)
               || (mimeStr.compareTo("image/jpg") == 0)
               || (mimeStr.compareTo("image/gif") == 0));
   }

  /**
     *
     *  Saving advertisement to database..
     *
     * @param record target to save.
     *
     */
    public void saveAdData2(final AdRecord record) {
        // A null record is ignored.
        if (record != null) {
            int rowId = 0;
            // The creative is fetched before the cancel check, so a cancel during the fetch still
            // skips the database write.
            boolean  success = fetchCreative(record);

       if (!isCanceled())  {
           // Fill in fields for update
           record.setUpdateFlag(1);

           // After a fresh creative download, rowId stays 0 and the record is inserted without a
           // lookup. Only a reused or failed creative searches for an existing row.
           if (!success) {
               rowId = findAdId(record);
           }

           // rowId -1, from a where clause that could not be built, also takes the insert branch.
           if (rowId <= 0) {  // New data append
                try {
                    ContentValues insertValues = record.toContentValues(0);

                    // Content resolverに代理で更新させる
                    Uri insert = context.getContentResolver()
                                        .insert(AdCommonUtil.BASE_URI, insertValues);

                   if (insert == null) {
                       logIfEnabled("saveAdData(result:failed). DB: insert("
                                + insertValues.getAsString(AdRecord.AD_ID_COLUMN) + ")");
                   } else {
                       logIfEnabled("saveAdData(result:success). DB: insert("
                               + insertValues.getAsString(AdRecord.AD_ID_COLUMN) + ")");
                   }
                } catch (AdParamException e) {
                    logIfEnabled(e.toString());
                }

            } else {  // Update data
                try {
                    ContentValues updateValues = record.toContentValues(1);

                   // The where clause is built by concatenating the integer row ID, so no
                   // arguments are needed.
                   String where = "_id == " + rowId;

                   // Content resolverに代理で更新させる
                   int count = context.getContentResolver()
                                      .update(AdCommonUtil.BASE_URI,
                                              updateValues,
                                              where,
                                              null);
                   if (count > 0) {
                       logIfEnabled(
                                "saveAdData(result:result:success). DB"
                                     + ": update("
                                     + updateValues.getAsString(AdRecord.AD_ID_COLUMN) + ")");
                   } else {
                       logIfEnabled("saveAdData(result:failed). DB: update("
                                  + updateValues.getAsString(AdRecord.AD_ID_COLUMN) + ")");
                   }
                } catch (AdParamException e) {
                    logIfEnabled(e.toString());
                }
            }
         }
        }
    }

    /**
     * set session context.(testing)
     * <br>
     * set Download session.
     *
     * @param httpSession Download session.
     */
    public void setDownloader(final SyncHttpConnection httpSession) {
        // A non-null session recreates the loader with the current context; passing null keeps the
        // loader.
        if (httpSession != null) {
            helper = null;
            helper = new AdCodeLoader(context);
        }
        serverSession = httpSession;
        // Clears a latched cancel so the next run starts fresh.
        canceled = false;
   }



    public boolean isCanceled() {
        // Latches: once SCStatusMonitor reports cancel-all, the flag stays true until
        // setDownloader or setAdParams clears it.
        if (canceled == false) {
            canceled = SCStatusMonitor.getInstance().isCancelAll();
            if (canceled) {
                logIfEnabled("download canceled.");
           }
        }
        return canceled;
    }

   /**
    * start download.
    *
    * @param anAdCode anAdCode.
    * @param baseUrl base url to set.
    * @param codelistUrl codelist url to set.
    * @param advId id of advertising management.
    * @return true:ok false:failed
    */
    public boolean startDownload(final String anAdCode,
                                 final String baseUrl,
                                 final String codelistUrl,
                                 final String advId) {
        boolean rlt  = false;
        boolean avtv = false;

        // Only reads the flag; download itself claims it, so another run can still start between
        // this check and that claim.
        synchronized (LOCK) {
            avtv = downloading;
        }

        //多重起動チェック
        if (avtv) {
            logIfEnabled("getInstance() error: Already downloding.");
            rlt = false;
        } else {
            //パラメータセット
            setAdParams(anAdCode, baseUrl, codelistUrl, advId);
            rlt = true;
        }
        return rlt;
    }

    /**
     * get loading AdCode.
     *
     * @return AD(loading).
     */
    public String getLoadId() {
        // Returns the stored ad code, or the device model when none is set.
        return getLoadIdOrDefault(context);
    }

    /**
    *
    * download.
    *
    * @param httpSession  Http Session.
    * @return    true:downloaded, or skipped within the interval.
    *            false:failed or already downloading.
    */
    public boolean download(final SyncHttpConnection httpSession) {
        boolean rlt  = false;
        boolean avtv = false;

        //ダウンロード結果保存用変数のクリア.
        setAdCode("");
        for (int loop = 0; loop < resultCodes.length; loop++) {
            setResult(loop, "");
        }

        if (httpSession != null) {
            //多重起動チェック
            synchronized (LOCK) {
                // Check and set happen in one locked block, so only one caller gets past here.
                avtv = downloading;
                if (!avtv) {
                    downloading = true;
                }
            }
            if (avtv) {
                logIfEnabled("Already downloding.");
                // A duplicate start returns at once, without a broadcast and without touching the
                // marker.
                return rlt;
            }
            //ダウンロード間隔チェック
            else if (checkDownloadInterval()) {
                //接続先セット
                boolean pathKnown = true;
                try {
                    // Each URL is the current field value if non-empty, else the file content,
                    // else the built-in default.
                    aggsBaseUrl = readLoadIdFromUri(AdCommonUtil.ADCODE_TXT_URI,
                            aggsBaseUrl, AGGS_URL);
                    codeListUrl = readLoadIdFromUri(AdCommonUtil.ADCODE_XML_URI,
                            codeListUrl, CODELIST_URL);
                } catch (NullPointerException e) {
                    // The hidden path of AdCommonUtil.getAdDataPath does not decrypt here (README):
                    // the run ends as a failed one instead of ending the sync thread that called it.
                    logException(e);
                    pathKnown = false;
                }

                //セッションセット.
                setDownloader(httpSession);

                //ダウンロード開始.
                if (pathKnown && isNotCanceled(false)) {
                    rlt  = downloadAllAds();
                }

                // The flag is released before the session is cleared and the marker updated.
                synchronized (LOCK) {
                    downloading = false;
                }

                //セッション解除.
                setDownloader(null);
                // A failed, canceled or path-error run deletes the marker, so the next call
                // downloads without waiting.
                touchDownloadMarker(rlt);
            } else {
                synchronized (LOCK) {
                    downloading = false;
                }
                // Skipping inside the interval counts as success and still broadcasts DL_END.
                rlt = true;
            }
        }

        // resultCodes here holds the URLs requested in this run, or "" for codes never reached.
        sendDownloadEnd(rlt);
        return rlt;
    }

}
