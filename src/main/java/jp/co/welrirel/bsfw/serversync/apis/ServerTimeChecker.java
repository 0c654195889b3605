/*
 * Checks the device clock against a locally kept record through NativeTimeChecker, and when that
 * check fails it runs a multi-step HTTP exchange with the server to get fresh data to store.
 * checkWithAuthFallback calls runTimeCheck first. On a nonzero code it calls authenticateAndStore,
 * which posts three stored credentials, answers a 32-character challenge, posts the
 * getEncryptedUpTime output, reads a 128-byte reply and stores it, and then it checks again.
 * postRequest sends each body over the shared serverConnection and remaps some failures, and
 * parseServerReply fills the nextUrl and replyCode fields that the following step reads. Because
 * those fields and the connection are shared, an instance must run one exchange at a time.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.serversync.ServerLoginImpl;
import jp.co.welrirel.bsfw.serversync.SyncHttpConnection;
import jp.co.welrirel.bsfw.serversync.SyncState;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class ServerTimeChecker {
    /** Success code */
    public static final int SUCCESS_CODE = 0;
    /**
     * Millisecond values written as seconds times 1000, e.g. 40 * 1000 = 40000 ms.
     */
    public static final int SHORT_DELAY_MS = 40 * 1000;
    public static final int MIN_DELAY_MS = 10 * 1000;
    public static final int RETRY_DELAY_MS = 62 * 1000;
    public static final int RETRY_DELAY_MEDIUM_MS = 52 * 1000;
    public static final int RETRY_DELAY_LONG_MS = 72 * 1000;
    private static final String LOG_TAG = "SCCheckTime";
    private Context context;

    /** Longest accepted duration of the final server exchange, in seconds */
    private static final int MAX_CONNECTION_SECONDS = 8;

    private SyncHttpConnection serverConnection;
    private ServerConfig serverUrls;

    /**
     * nextUrl and replyCode are reset and refilled by every parseServerReply call, so each parse
     * overwrites what the previous step read.
     */
    private String nextUrl = null;
    private String replyCode = null;

    /**
     * Created for every instance, including one made with the no-argument constructor.
     */
    private NativeTimeChecker nativeTimeChecker = new NativeTimeChecker();

    /**
     * Leaves context, serverConnection and serverUrls null, while every public method reaches
     * context through runTimeCheck or getFilesDirPath.
     */
    public ServerTimeChecker() {
    }

    public ServerTimeChecker(Context context) {
        this.context = context;
        serverConnection = new SyncHttpConnection(context);
        serverUrls = new ServerConfig(context);

        try {
            // getInstance throws IllegalStateException until createInstance has run in this
            // process; the catch creates the singleton once so later getInstance calls succeed.
            CookieSyncManager.getInstance();
        }
        catch (IllegalStateException e) {
            ErrorReportLogger.logVerbose(LOG_TAG,
                "create cookiesyncmanager instance");
            CookieSyncManager.createInstance(context);
        }
    }

    private SyncState postRequest(String body, String urlString,
        String contentType) {
        SyncState listenerCodes = null;
        InputStream postInputStream = new ByteArrayInputStream(
            body.getBytes());

        // Send request
        listenerCodes = serverConnection
            .sendPostRequest(urlString, contentType,
                postInputStream, body.length());

        try {
            // The byte-array stream holds no outside resource; closing it only keeps the pattern
            // uniform.
            postInputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Only failed sends are remapped; a zero primaryCode is returned as sendPostRequest gave
        // it.
        if (listenerCodes.primaryCode != 0) {
            // For HTTP 403 the body is read for a server code. If handleForbiddenReply gives a
            // zero primaryCode (empty or unrecognised body), the original failure is kept.
            if (serverConnection.getStatusCode2() == 403) {
                // Only a recognised 403 reply replaces the original error
                SyncState forbiddenCodes = handleForbiddenReply();
                if (forbiddenCodes.primaryCode != 0) {
                    listenerCodes = forbiddenCodes;
                }
            }
            else if (listenerCodes.secondaryCode == 50011) {
                listenerCodes = new SyncState(270,
                    ErrorCodes
                    .adjustCode(
                        31,
                        2000));
            }
        }

        return listenerCodes;

    }

    /**
     * Reads the whole 403 body, parses its first line as an integer, and maps four server codes to
     * primary 111. Body read problems give primary 130 with 30013 (no stream), 30014 (read error)
     * or 30017 (line read error). Any other outcome returns SyncState(0), which postRequest treats
     * as keeping its own error.
     */
    private SyncState handleForbiddenReply() {
        InputStream bodyInputStream = null;
        try {
            // Get response body
            bodyInputStream = serverConnection.getBody();
            if (bodyInputStream == null) {
                ErrorReportLogger.logWarn(LOG_TAG, "inputstream is null.");
                return new SyncState(130, 30013);
            }
        }
        catch (IOException e1) {
            e1.printStackTrace();
            return new SyncState(130, 30013);
        }

        // 2048-byte chunk buffer; the loop below appends chunks until read returns -1, so longer
        // bodies are still read in full.
        byte[] buffer = new byte[(1 << 11)];
        int length = 0;
        try {
            length = bodyInputStream.read(buffer);
        }
        catch (IOException e1) {
            e1.printStackTrace();
            return new SyncState(130, 30014);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        while (length != -1) {
            bos.write(buffer, 0, length);
            try {
                length = bodyInputStream.read(buffer);
            }
            catch (IOException e) {
                e.printStackTrace();
                return new SyncState(130, 30014);
            }
        }

        // bos.toString decodes with the platform default charset; only the first line is used.
        BufferedReader reader = new BufferedReader(
            new StringReader(bos.toString()));

        String resCode = null;

        try {
            resCode = reader.readLine();
            reader.close();
        }
        catch (IOException e) {
            ErrorReportLogger.logError(LOG_TAG, "BufferedReader is closed.");
            e.printStackTrace();
            return new SyncState(130, 30017);
        }

        // An empty body makes readLine return null.
        if (resCode == null) {
            ErrorReportLogger.logWarn(LOG_TAG, "Error resCode:403. = null");
            return new SyncState(0);
        }
        else {
            // A first line that is not a decimal integer is treated as an unrecognised code.
            int code;
            try {
                // E.g. "40305" parses to 40305, while " 40305" or "abc" throws and falls back to
                // SyncState(0).
                code = Integer.parseInt(resCode);
            }
            catch (NumberFormatException e) {
                ErrorReportLogger.logWarn(LOG_TAG, "Error resCode:403. = " + resCode);
                return new SyncState(0);
            }
            ErrorReportLogger.logVerbose(LOG_TAG, "Error: Login [403] resBody = "
                + resCode);

            // 40303 maps to (111, 10004) and 40305 maps to (111, 10001), while 40304 and 40306
            // pass through adjustCode with 20 and 21. The server code goes in as the third
            // argument.
            if (40303 == code) {
                return new SyncState(111, 10004, code);
            }
            else if (40304 == code) {
                return new SyncState(111, ErrorCodes.adjustCode(20, 2000), code);
            }
            else if (40305 == code) {
                return new SyncState(111, 10001, code);
            }
            else if (40306 == code) {
                return new SyncState(111, ErrorCodes.adjustCode(21, 2000), code);
            }

            // Other codes, 40301 included, are passed through
            ErrorReportLogger.logVerbose(LOG_TAG, "Error resCode:403. = "
                + resCode);
            return new SyncState(0);
        }
    }

    /**
     * Reads the reply body into three lines: the first goes to nextUrl, the second is ignored and
     * the third goes to replyCode. E.g. a body "u\nx\nc" gives nextUrl "u" and replyCode "c". A
     * body with fewer than three lines returns (250, 50004), and a null connection returns (270,
     * adjustCode(27, 2000)). The fields are set to null first, so a failed parse never leaves
     * values from the previous step.
     */
    private SyncState parseServerReply(SyncHttpConnection connection) {
        SyncState listenerCodes = null;
        InputStream bodyInputStream = null;

        nextUrl = null;
        replyCode = null;
        if (connection != null) {
            try {
                // Get response body
                bodyInputStream = connection.getBodyStream();
                if (bodyInputStream == null) {
                    ErrorReportLogger.logWarn(LOG_TAG, "inputstream is null.");
                    return new SyncState(130, 30013);
                }
            }
            catch (IOException e1) {
                e1.printStackTrace();
                return new SyncState(130, 30013);
            }

            byte[] buffer = new byte[(1 << 11)];
            int length = 0;
            try {
                length = bodyInputStream.read(buffer);
            }
            catch (IOException e1) {
                e1.printStackTrace();
                return new SyncState(130, 30014);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            while (length != -1) {
                bos.write(buffer, 0, length);
                try {
                    length = bodyInputStream.read(buffer);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // A read error after the first chunk returns 30015; a read error on the first
                    // chunk returns 30014.
                    return new SyncState(130, 30015);
                }
            }

            try {
                // The stream is closed before parsing, and a close failure returns 30014 even
                // though the data was already read.
                bodyInputStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                return new SyncState(130, 30014);
            }

            // Reply layout: next url, an ignored line, reply code
            BufferedReader reader = new BufferedReader(
                new StringReader(bos.toString()));
            try {
                nextUrl = reader.readLine();
                reader.readLine();
                replyCode = reader.readLine();

                reader.close();
            }
            catch (IOException e) {
                ErrorReportLogger.logWarn(LOG_TAG, "BufferedReader is closed.");
                e.printStackTrace();
                return new SyncState(130, 30017);
            }

            // An empty third line is not null and passes here; authenticateAndStore checks the
            // challenge length itself.
            if ((nextUrl == null) || (replyCode == null)) {
                ErrorReportLogger.logVerbose(LOG_TAG,
                    "Error: reponsed data is wrong.");
                return new SyncState(250, 50004);
            }

            listenerCodes = new SyncState(0);
        }
        else {
            ErrorReportLogger.logError(LOG_TAG,
                "Error: SSConnectionManager is null.");
            return new SyncState(270, ErrorCodes.adjustCode(
                27,
                2000));
        }
        return listenerCodes;
    }

    /**
     * Reads /proc/uptime, whose first field is seconds since boot with a fraction, and keeps the
     * digits before the first '.'; e.g. "12345.67 54321.00" gives 12345. Returns -1 when the file
     * can't be opened or read.
     */
    public static long readUptimeSeconds() {
        long value = -1;
        FileInputStream fis;
        try {
            fis = new FileInputStream("/proc/uptime");

            InputStreamReader isr = new InputStreamReader(fis);
            char[] ch = new char[255]; // 読み取り用バッファ
            try {
                int size = isr.read(ch); // 読み取る
                // The rest of the array stays '\0', but only the text before the first '.' is
                // parsed, so that padding never reaches parseLong.
                ch[size] = 0; // 終端文字
                String str = new String(ch); // 読み取った文字列
                value = Long.parseLong(str.substring(0, str.indexOf('.'))); // 読み取った文字列(秒)からLongに変換
                ErrorReportLogger.logVerbose(LOG_TAG, "uptime sec:" + value);

                isr.close();
                fis.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                value = -1;
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Integer division truncates toward zero: 40999 gives 40000, and -1500 gives -1000.
     */
    public static int truncateToThousand(int value) {
        int first = value / 1000;
        return (first * 1000);
    }

    /**
     * Takes wall-clock seconds and elapsed-realtime seconds, which keep counting through deep
     * sleep, and passes them with the device id and files directory to
     * NativeTimeChecker.checkTime. A nonzero native code is converted with adjustCode(code, 2000).
     * A null device id returns adjustCode(42, 2000) without any native call.
     */
    private int runTimeCheck() {
        int checkTimeRet = 0;

        // Both clocks are read back to back so they describe the same moment.
        long nowtime = System.currentTimeMillis() / 1000;
        long uptime = SystemClock.elapsedRealtime() / 1000;

        String deviceId = DeviceIdHelper.getDeviceId(context);
        if (deviceId == null) {
            checkTimeRet = ErrorCodes.adjustCode(
                42,
                2000);
        }
        else {
            checkTimeRet = NativeTimeChecker.checkTime(getFilesDirPath(),
                deviceId, nowtime, uptime);

            if (checkTimeRet != 0) {
                int convertedCode = ErrorCodes.adjustCode(checkTimeRet,
                    2000);
                ErrorReportLogger.logVerbose(LOG_TAG,
                    "fail to SCCheckTimeJNI.check retval:" + checkTimeRet
                        + "  converted code:"
                        + convertedCode);
                checkTimeRet = convertedCode;
            }
        }
        return checkTimeRet;
    }

    /**
     * Runs the server exchange as a chain of stages, where any nonzero result skips every later
     * stage and becomes the return value. First three 128-byte values are loaded for the device id
     * and checked by ServerLoginImpl.validateLoginInfo. Then come the credentials post, the
     * challenge answer, the uptime post, and finally storeTime with the 128-byte reply. Most
     * failures use primary 270 or 250. Native decrypt and store failures use ErrorCodes.categoryOf
     * of the converted code, and an over-long final exchange uses 230.
     */
    private SyncState authenticateAndStore() {
        SyncState listenerCodes = null;

        byte[] bytes_userid = new byte[128];
        byte[] bytes_passwd = new byte[128];
        byte[] bytes_tid = new byte[128];

        // Each buffer goes through SecureStorage.wipeBuffer before a loader fills it.
        SecureStorage.wipeBuffer(bytes_userid);
        SecureStorage.wipeBuffer(bytes_passwd);
        SecureStorage.wipeBuffer(bytes_tid);

        String deviceId = DeviceIdHelper.getDeviceId(context);
        // Same converted code as runTimeCheck uses for a missing device id, wrapped with primary
        // 270.
        if (deviceId == null) {
            listenerCodes = new SyncState(270, ErrorCodes.adjustCode(
                42,
                2000));
        }
        else {
            // The three loads run in a fixed order: user id, password, terminal id. The first
            // nonzero return becomes (270, adjustCode(ret, 2000)).
            int checkTimeRet = SecureStorage
                .loadSecretBytes(getFilesDirPath(), deviceId,
                    bytes_userid);
            if (checkTimeRet != 0) {
                int convertedCode = ErrorCodes.adjustCode(checkTimeRet,
                    2000);
                ErrorReportLogger.logVerbose(LOG_TAG,
                    "fail to mNative.readUserName retval:" + checkTimeRet
                        + "  converted code:"
                        + convertedCode);
                listenerCodes = new SyncState(270, convertedCode);
            }
            else {
                checkTimeRet = SecureStorage
                    .readSecretRaw(getFilesDirPath(), deviceId,
                        bytes_passwd);
                if (checkTimeRet != 0) {
                    int convertedCode = ErrorCodes.adjustCode(checkTimeRet,
                        2000);
                    ErrorReportLogger.logVerbose(LOG_TAG,
                        "fail to mNative.readPassword retval:" + checkTimeRet
                            + "  converted code:"
                            + convertedCode);
                    listenerCodes = new SyncState(270, convertedCode);
                }
                else {
                    checkTimeRet = SecureStorage.readEntryBytes(
                        getFilesDirPath(), deviceId, bytes_tid);
                    if (checkTimeRet != 0) {
                        int convertedCode = ErrorCodes
                            .adjustCode(checkTimeRet,
                                2000);
                        ErrorReportLogger.logVerbose(LOG_TAG,
                            "fail to mNative.readTerminalId retval:" + checkTimeRet
                                + "  converted code:"
                                + convertedCode);
                        listenerCodes = new SyncState(270, convertedCode);
                    }
                    else {
                        String user = SecureStorage.bytesToString(bytes_userid);
                        String passwd = SecureStorage.bytesToString(bytes_passwd);
                        String tid = SecureStorage.bytesToString(bytes_tid);

                        // A failing validation result is returned unchanged, and no request is
                        // sent.
                        listenerCodes = ServerLoginImpl.validateLoginInfo(user, passwd);
                        if (listenerCodes.primaryCode != 0) {
                            ErrorReportLogger.logVerbose(LOG_TAG, "invalid user info userid:"
                                + user);
                        }
                        else {
                            // Values are joined as given, with no URL encoding.
                            String str0 = "userid=" + user + "&password=" + passwd + "&tid=" + tid;
                            // The log line leaves out the password.
                            ErrorReportLogger.logVerbose(LOG_TAG, "post:userid=" + user + "&tid=" + tid);
                            listenerCodes = postRequest(str0, serverUrls
                                .getSloginCheckTimeUrl(),
                                "application/x-www-form-urlencoded");

                            if (listenerCodes.primaryCode != 0) {
                                ErrorReportLogger.logVerbose(LOG_TAG,
                                    "fail to send message0:userid=" + user + "&tid=" + tid);
                            }
                            else {
                                // The reply must name the phase-1 URL on its first line and carry
                                // a 32-character challenge on its third line; otherwise the method
                                // returns (250, 50004).
                                listenerCodes = parseServerReply(serverConnection);

                                if (listenerCodes.primaryCode != 0) {
                                    ErrorReportLogger.logVerbose(LOG_TAG,
                                        "fail to parse Url and Reply message.");
                                }
                                else {
                                    ErrorReportLogger.logVerbose(LOG_TAG, "mNextUrl = " + nextUrl);
                                    ErrorReportLogger.logVerbose(LOG_TAG,
                                        "mReplyCode(challenge code) = "
                                        + replyCode);

                                    if (!nextUrl.equals(serverUrls.getStimePhase1Url())) {
                                        ErrorReportLogger.logVerbose(LOG_TAG,
                                            "wrong url at phase1:" + nextUrl);
                                        listenerCodes = new SyncState(250, 50004);
                                    }
                                    else if (replyCode.length() != 32) {
                                        ErrorReportLogger.logVerbose(LOG_TAG,
                                            "wrong challenge code length:" + replyCode);
                                        listenerCodes = new SyncState(250, 50004);
                                    }
                                    else {
                                        // decryptData fills this 128-byte buffer from the
                                        // challenge's bytes.
                                        byte[] response = new byte[128];

                                        checkTimeRet = nativeTimeChecker.decryptData(
                                            replyCode.getBytes(), response);
                                        if (checkTimeRet != 0) {
                                            int convertedCode = ErrorCodes.adjustCode(checkTimeRet,
                                                2000);
                                            ErrorReportLogger
                                                .logVerbose(
                                                    LOG_TAG,
                                                    "fail to mNative.getResponse retval:"
                                                        + checkTimeRet
                                                        + "  converted code:"
                                                        + convertedCode);
                                            // The primary code comes from categoryOf here, not the
                                            // fixed 270 used for the credential loads.
                                            listenerCodes = new SyncState(
                                                ErrorCodes.categoryOf(convertedCode),
                                                convertedCode);
                                        }
                                        else {
                                            // All 128 bytes become text, trailing zero bytes
                                            // included, using the default charset.
                                            String str = "response=" + new String(response);

                                            ErrorReportLogger.logVerbose(LOG_TAG,
                                                "response code from jni:" + str);
                                            // Posted to the URL the server sent, which was just
                                            // checked to equal getStimePhase1Url.
                                            listenerCodes = postRequest(str, nextUrl,
                                                "application/x-www-form-urlencoded");

                                            if (listenerCodes.primaryCode != 0) {
                                                ErrorReportLogger.logVerbose(LOG_TAG,
                                                    "fail to post");
                                            }
                                            else {
                                                // This parse overwrites replyCode with the second
                                                // reply, which getEncryptedUpTime takes below
                                                // instead of the challenge.
                                                listenerCodes = parseServerReply(serverConnection);

                                                if (listenerCodes.primaryCode != 0) {
                                                    ErrorReportLogger.logVerbose(LOG_TAG,
                                                        "Error parseUrlAndReply.");
                                                }
                                                else {
                                                    ErrorReportLogger.logVerbose(LOG_TAG,
                                                        "mNextUrl = " + nextUrl);
                                                    ErrorReportLogger
                                                        .logVerbose(
                                                            LOG_TAG,
                                                            "mReplyCode(server response code: session key) received");
                                                    if (!nextUrl.equals(serverUrls
                                                        .getStimePhase2Url())) {
                                                        ErrorReportLogger.logVerbose(LOG_TAG,
                                                            "wrong url at phase2:"
                                                                + nextUrl);
                                                        listenerCodes = new SyncState(250,
                                                            50004);
                                                    }
                                                    else {
                                                        // 64-byte output buffer for getEncryptedUpTime; the
                                                        // whole buffer becomes the posted ut value.
                                                        byte[] time = new byte[(1 << 6)];

                                                        // Both clocks are read again here. storeTime
                                                        // receives these values, and nowtime also starts the
                                                        // connection-time measurement.
                                                        long uptime = SystemClock
                                                            .elapsedRealtime() / 1000;
                                                        long nowtime = System.currentTimeMillis()
                                                            / 1000;

                                                        checkTimeRet = nativeTimeChecker
                                                            .getEncryptedUpTime(
                                                                replyCode.getBytes(), uptime,
                                                                time);

                                                        if (checkTimeRet != 0) {
                                                            int convertedCode = ErrorCodes
                                                                .adjustCode(checkTimeRet,
                                                                    2000);
                                                            ErrorReportLogger
                                                                .logVerbose(
                                                                    LOG_TAG,
                                                                    "fail to mNative.getEncUpTime retval:"
                                                                        + checkTimeRet
                                                                        + "  converted code:"
                                                                        + convertedCode);
                                                            listenerCodes = new SyncState(270,
                                                                convertedCode);
                                                        }
                                                        else {
                                                            String ut_str = "ut=" + new String(time);
                                                            ErrorReportLogger.logVerbose(LOG_TAG,
                                                                "encrypted local time:" + ut_str);
                                                            listenerCodes = postRequest(ut_str,
                                                                nextUrl,
                                                                "application/x-www-form-urlencoded");
                                                            if (listenerCodes.primaryCode != 0) {
                                                                ErrorReportLogger.logVerbose(LOG_TAG,
                                                                    "fail to send message");
                                                            }
                                                            else {
                                                                // One read call must return exactly 128 bytes; any
                                                                // other count, including a reply that arrives across
                                                                // several reads, returns (250, 50004).
                                                                byte[] time_ver =
                                                                    new byte[128];
                                                                int num = 0;
                                                                try {
                                                                    InputStream is = serverConnection
                                                                        .getBodyStream();

                                                                    num = is.read(time_ver, 0,
                                                                        128);
                                                                    if (num != 128) {
                                                                        ErrorReportLogger
                                                                            .logVerbose(
                                                                                LOG_TAG,
                                                                                "verified data length is wrong. len:"
                                                                                    + num
                                                                                    + "  data:"
                                                                                    + new String(
                                                                                    time_ver));
                                                                        return new SyncState(250,
                                                                            50004);
                                                                    }
                                                                    is.close();
                                                                }
                                                                catch (IOException e) {
                                                                    e.printStackTrace();
                                                                    ErrorReportLogger
                                                                        .logVerbose(
                                                                            LOG_TAG,
                                                                            "fail to read or close inputstream");
                                                                    // A read or close error returns (270, 30014).
                                                                    return new SyncState(270,
                                                                        30014);
                                                                }

                                                                ErrorReportLogger
                                                                    .logVerbose(
                                                                        LOG_TAG,
                                                                        "time code from server:"
                                                                            + new String(
                                                                            time_ver));

                                                                // Whole seconds from just before getEncryptedUpTime
                                                                // until after the reply was read. E.g. nowtime 1000
                                                                // and a current time of 1009 give 9, which exceeds
                                                                // 8, so the method returns (230, 30014) and nothing
                                                                // is stored; exactly 8 passes.
                                                                long connectionTime = (System
                                                                    .currentTimeMillis() / 1000 - nowtime);
                                                                if (connectionTime > MAX_CONNECTION_SECONDS) {
                                                                    ErrorReportLogger
                                                                        .logError(LOG_TAG,
                                                                            "connection took "
                                                                                + connectionTime
                                                                                + " sec.");
                                                                    listenerCodes =
                                                                        new SyncState(230, 30014);
                                                                }
                                                                else {
                                                                    ErrorReportLogger
                                                                        .logDebug(LOG_TAG,
                                                                            "connection took "
                                                                                + connectionTime
                                                                                + " sec.");
                                                                    // Stores the server's 128 bytes with the nowtime and
                                                                    // uptime taken before the post; this call holds the
                                                                    // SecureStorage class lock.
                                                                    checkTimeRet = nativeTimeChecker
                                                                        .storeTime(
                                                                            getFilesDirPath(),
                                                                            deviceId, time_ver,
                                                                            nowtime, uptime);

                                                                    if (checkTimeRet != 0) {
                                                                        int convertedCode = ErrorCodes
                                                                            .adjustCode(
                                                                                checkTimeRet,
                                                                                2000);
                                                                        ErrorReportLogger
                                                                            .logVerbose(
                                                                                LOG_TAG,
                                                                                "fail to mNative.store retval:"
                                                                                    + checkTimeRet
                                                                                    + "  converted code:"
                                                                                    + convertedCode);
                                                                        listenerCodes =
                                                                            new SyncState(
                                                                                ErrorCodes
                                                                                    .categoryOf(convertedCode),
                                                                                convertedCode);
                                                                    }
                                                                    else {
                                                                        // Success all phases
                                                                        listenerCodes =
                                                                            new SyncState(0);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return listenerCodes;
    }

    /**
     * Internal files directory of the app; checks, stores and clears all pass this same folder to
     * the native calls.
     */
    private String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();

    }

    /**
     * Checks the current time against the stored verified time.
     * @return 0 on success, otherwise the converted error code
     */
    public int checkTime() {
        // Local check only, with no server contact.
        return runTimeCheck();
    }

    /**
     * Checks the current time; if that fails, gets a verified time from the server,
     * stores it and checks again.
     * @return 0 on success, otherwise an error code
     */
    public int checkWithAuthFallback() {
        // After a successful exchange the second runTimeCheck result is returned, so a stored
        // reply whose recheck still fails reports that recheck code.
        int timerRet = runTimeCheck();
        if (0 != timerRet) {
            SyncState listenerCode = authenticateAndStore();
            if (listenerCode.primaryCode == 0) {
                timerRet = runTimeCheck();
            }
            else {
                // Returns the secondary code, e.g. 50004 for an unexpected URL or challenge
                // length.
                return listenerCode.secondaryCode;
            }
        }

        return timerRet;
    }

    /**
     * Clears the stored verified time.
     * @return 0 on success, otherwise the converted error code
     */
    public int clearVerifiedTime() {
        int ret = 0;
        int jniRet = NativeTimeChecker.clearVerifiedTime(getFilesDirPath());

        if (jniRet != 0) {
            // Converted with 3000, not the 2000 used by the check and store paths; e.g. native
            // result r becomes adjustCode(r, 3000).
            ret = ErrorCodes.adjustCode(jniRet, 3000);
            ErrorReportLogger.logVerbose(LOG_TAG,
                "fail to clear verified time jniret:" + jniRet + " error code:"
                    + ret);
        }
        else {
            ErrorReportLogger.logVerbose(LOG_TAG,
                "success to clear verifed time jniret:" + jniRet + " error code:"
                    + ret);
        }
        return ret;
    }
}
