/*
 * Registers a device with a login server and later logs it in, keeping the needed credentials in
 * SecureStorage. activateDevice checks the user id and password format and posts them.
 * parseIdIssueResponse then takes an issue URL and a challenge from the reply into fields. issueId
 * answers the challenge and hands the reply body to writeEncryptedResponse, which stores it. login
 * reads the stored user id, terminal id and password back and posts them, and syncTimeFromServer
 * sets the clock from a server response. All requests share one SyncHttpConnection, so a body or
 * server time must be read right after its request; a SyncState with primaryCode 0 means success.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.apis.ErrorCodes;
import jp.co.welrirel.bsfw.serversync.service.NotificationHelper;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * Server login implementation.<br>
 * The time setting flag is read from SharedPreferences.<br>
 */

public class ServerLoginImpl {

	private final static String TAG = "SCLogin_impl";
	/** TID size */
	private static final int TID_LENGTH = 16;
	/** User id length */
	private static final int USER_ID_LENGTH = 8;
	/** password min lenght */
	private static final int PASSWORD_MIN_LENGTH = 8;
	/** password max lenght */
	private static final int PASSWORD_MAX_LENGTH = 32;
	/** not found return code */
    private static final int NOT_FOUND_RETURN_CODE = 8;
	/** Max length of device id */
    private static final int MAX_DEVICE_ID_LENGTH = 18;
	/** Max length of IMEI */
    private static final int MAX_IMEI_LENGTH = 18;
	/**
	 * Name of the preferences file holding the clock-setting flag; the constructor reads it once,
	 * so a later change needs a new instance.
	 */
	private static final String PREF_NAME = "writeTimeFlag";
	/** sharedPreferences key name. */
	private static final String FLAG_KEY = "flag";

	/**
	 * Set by parseIdIssueResponse; activateDevice compares it with the configured issue URL, and
	 * issueId posts the challenge reply to it.
	 */
	private String idIssueUrl;
	/**
	 * Third line of the activation reply; activateDevice requires exactly 32 characters before
	 * passing its bytes to issueId.
	 */
	private String challenge;
	private Context context;
	private ServerConfig urls;
	private SyncHttpConnection connection;
	private SecureStorage idStore;
	/**
	 * When true, setSystemTime writes the server time into the system clock; it is set in every
	 * constructor branch, so unboxing it is never done on null.
	 */
	private Boolean timeFlag;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public ServerLoginImpl(Context context) {
		this.context = context;
		urls = new ServerConfig(this.context);
		connection = new SyncHttpConnection(context);
		idStore = new SecureStorage();
		ErrorReportLogger.debug(TAG, "package name:" + context.getPackageName());
		SharedPreferences pref = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Absent key means the clock is set by default; the default given to getBoolean never
		// applies because contains was checked first.
		if ( pref.contains(FLAG_KEY) == true ) {
			 timeFlag = Boolean.valueOf( pref.getBoolean(FLAG_KEY, true));
			 ErrorReportLogger.debug(TAG, "contains(FLAG_KEY): setTimeFlag = " + timeFlag);
		}
		else {
			timeFlag = Boolean.valueOf(true);
		}
	}


	/**
	 * 指定したBSFWサービスコンテキストに割り当てられた内部ストレージの場所に絶対パスを返します。<br>
	 * @param context 利用するコンテキスト
	 * @return 指定したBSFWサービスコンテキストに割り当てられた内部ストレージの場所に絶対パス
	 */
	public static String getFilesDirPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 *
	 * @param tid tid
	 * @return SyncState
	 */
	public static SyncState checkTid(String tid) {
        SyncState ss = null;
        // A valid terminal id has exactly 16 hex digits and is neither all zeros nor all F; for
        // example "0000000000000000" and "ffffFFFFffffFFFF" fail, while "00000000000000a1" passes.
        if ( tid == null || (tid.length() != TID_LENGTH) ||
             tid.matches("^[0-9a-fA-F]+$") == false || tid.matches("^[0]+$") || tid.matches("^[fF]+$") ) {
        	ErrorReportLogger.debug(TAG, "ID_INVALID_TID");
        	// Same rules as checkTidFormat; only the secondary code differs (50010 here, 50009
        	// there).
        	ss = new SyncState(270, 50010);
        	return ss;
        }
        ss = new SyncState(0);
        return ss;
	}

	/**
	 * Maps a failed activation or id-issue post: on HTTP 403 the body is decoded with the
	 * activation table, and a zero result from that parser keeps the original failure ss;
	 * secondary code 50011 is replaced by (270, adjusted 31); anything else passes through
	 * unchanged.
	 */
	private SyncState handleErrorResponse(SyncState ss) {
		if ( connection.getStatusCode2() == 403 ) {
			SyncState parsed = parseActivateResponse();
			if ( parsed.primaryCode != 0)
				ss = parsed;
		}
		else if ( ss.secondaryCode == 50011 ) {
			ss = new SyncState(270, ErrorCodes.adjustCode(31, 1000));
		}
		return ss;
	}

	/**
	 *
	 * @param mHttpConnection SyncHttpConnection
	 * @return SyncState
	 */
	private SyncState parseIdIssueResponse(SyncHttpConnection mHttpConnection) {
		SyncState ss;
		// Cleared first so values from an earlier activation can't survive a failed parse and
		// reach issueId.
		idIssueUrl = null;
	    challenge = null;
	    if ( mHttpConnection == null ) {
			ErrorReportLogger.error(TAG, "Error: SSConnectionManager is null.");
			return new SyncState(270, ErrorCodes.adjustCode(27, 1000));
		}

	    InputStream inputstream;
		try {
			inputstream = mHttpConnection.getBodyStream();
			if( inputstream == null ) {
				// ERROR
				ErrorReportLogger.warn(TAG, "inputstream is null.");
				return new SyncState(130, 30013);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// ERROR
			return new SyncState(130, 30013);
		}
		// Reads the whole body in 2048-byte chunks until end of stream, so bodies of any length
		// are collected; each read error returns its own secondary code.
		byte[] buffer = new byte[2048];
		int rdsize;
		try {
			rdsize = inputstream.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			// ERROR
			return new SyncState(130, 30014);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while(rdsize != -1) {
			baos.write(buffer, 0, rdsize);
			try {
				rdsize = inputstream.read(buffer);
			} catch (IOException e) {
				e.printStackTrace();
				// ERROR
				return new SyncState(130, 30015);
			}
		}
		try {
			inputstream.close();
		} catch (IOException e) {
			e.printStackTrace();
			// ERROR
			return new SyncState(130, 30014);
		}
		BufferedReader br = null;
		// The bytes are decoded with the platform default charset before being split into lines.
		br = new BufferedReader(new StringReader(baos.toString()));
		try {
			// Expected layout is three lines: issue URL, a line that is skipped, then the
			// challenge.
			idIssueUrl = br.readLine();
			br.readLine();
			challenge = br.readLine();
			br.close();
		} catch (IOException e) {
			ErrorReportLogger.warn(TAG, "BufferedReader is closed.");
			e.printStackTrace();
			// ERROR
			return new SyncState(130, 30017);
		}
		// A body with fewer than three lines leaves challenge null and yields (250, 50004).
		if(idIssueUrl == null|| challenge == null) {
			ErrorReportLogger.info(TAG, "Error: reponsed data is wrong.");
			return new SyncState(250, 50004);
		}
		ss = new SyncState(0);
		return ss;
	}

	/**
	 *
	 * @param isActivate アクティベート?
	 * @return ss
	 */
	private SyncState parse403Response(boolean isActivate) {
		SyncState ss;
		InputStream inputstream;
		try {
			// Reads through getBody, unlike the other parsers, which use getBodyStream.
			inputstream = connection.getBody();
			if( inputstream == null ) {
				// ERROR
				ErrorReportLogger.warn(TAG, "inputstream is null.");
				return new SyncState(130, 30013);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// ERROR
			return new SyncState(130, 30013);
		}

		byte[] buffer = new byte[2048];
		int rdsize;
		try {
			rdsize = inputstream.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			// ERROR
			return new SyncState(130, 30014);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while(rdsize != -1) {
			baos.write(buffer, 0, rdsize);
			try {
				rdsize = inputstream.read(buffer);
			} catch (IOException e) {
				e.printStackTrace();
				// ERROR
				return new SyncState(130, 30014);
			}
		}

		BufferedReader br = null;
		String resBody;
		br = new BufferedReader(new StringReader(baos.toString()));
		try {
			resBody = br.readLine();
			br.close();
		} catch (IOException e) {
			ErrorReportLogger.error(TAG, "BufferedReader is closed.");
			e.printStackTrace();
			// ERROR
			return new SyncState(130, 30017);
		}

		// An empty body yields success too, so the caller keeps its original failure state.
		if(resBody == null) {
			ErrorReportLogger.warn(TAG, "Error resCode:403. = null");
			ss = new SyncState(0);
			return ss;
		}
		// A non-numeric first line is treated like an unlisted code and gives a success state,
		// letting the caller keep its own failure.
		int resBod;
		try {
			resBod = Integer.parseInt(resBody);
		} catch (NumberFormatException e) {
			ErrorReportLogger.warn(TAG, "Error resCode:403. not a number");
			ss = new SyncState(0);
			return ss;
		}

		if(isActivate) {
			ErrorReportLogger.info(TAG, "Error: Activate [403] resBody = " + resBod);
			// Activation table: 40305 gives (111, 10001), 40302 gives (111, 10005), 40304 gives
			// (111, adjusted 20) and 40306 gives (270, adjusted 21).
			if (40305 == resBod) {
				ss = new SyncState(111, 10001 , resBod);
				return ss;
			}
			else if (40302 == resBod) {
				ss = new SyncState(111, 10005 , resBod);
				return ss;
			}
			else if (40304 == resBod) {
				ss = new SyncState(111, ErrorCodes.adjustCode(20, 1000) , resBod);
				return ss;
			}
			else if (40306 == resBod) {
				ss = new SyncState(270, ErrorCodes.adjustCode(21, 1000) , resBod);
				return ss;
			}
		}
		else {
			ErrorReportLogger.info(TAG, "Error: Login [403] resBody = " + resBody);
			// Login table: 40301 gives (111, 10001); 40303 also calls verifyStoredSecret before
			// returning.
			if (40301 == resBod) {
				ss = new SyncState(111, 10001 , resBod);
				return ss;
			}
			else if (40303 == resBod) {
				// The result of verifyStoredSecret only decides which message is logged; both
				// branches end in (111, 10004) with 40303 as the third value.
				int retval = SecureStorage.verifyStoredSecret(context);
				if ( retval != 0 ) {
					int errorCode = ErrorCodes.adjustCode(retval, 4000);
					ss = new SyncState(270, errorCode );
					ErrorReportLogger.debug(TAG, "fail to delete TID:" + ss.secondaryCode + " response_code:" + ss.tertiaryCode);
				}
				else {
					ErrorReportLogger.debug(TAG, "success to delete TID");
				}
				ss = new SyncState(111, 10004 , resBod);
				return ss;
			}
		}
		ErrorReportLogger.info(TAG, "Error resCode:403. = " + resBody);
		ss = new SyncState(0);
		return ss;
	}


	/**
	 *
	 * @param challenge challenge
	 * @return ss
	 */
	private SyncState issueId(byte [] challenge) {
		// Answers the server challenge: idStore.decryptData fills a 128-byte reply from the
		// challenge, and the reply is posted with device identifiers to idIssueUrl. Must run after
		// parseIdIssueResponse has set that URL. On success it hands the same connection's body to
		// writeEncryptedResponse.
		int errorCode;
		SyncState ss = null;
		byte [] responseBuffer = new byte[128];

		int retval = idStore.decryptData(challenge, responseBuffer);
		if(retval != 0) {
			ErrorReportLogger.debug(TAG, "[idIssue] errorCode= " + retval);
			errorCode = ErrorCodes.adjustCode(retval, 1000);
			ErrorReportLogger.debug(TAG, "fail to get response: idstore ret:" + retval + " converted code:" + errorCode);
			ss = new SyncState(ErrorCodes.categoryOf(errorCode), errorCode);
			return ss;
		}
		// All 128 buffer bytes are converted, so any unused tail bytes become part of the posted
		// string.
		String response =  new String(responseBuffer);
		final String devid = DeviceIdHelper.getDeviceId(context);
		if(devid == null) {
			ErrorReportLogger.warn(TAG, "fail to get device_id for secret data.");
			ss = new SyncState(270, ErrorCodes.adjustCode(42, 1000));
			return ss;
		}

		// An IMEI longer than 18 characters is rejected with the same code as a missing device id;
		// when there is no IMEI a serial is fetched instead, so at most one of imei and serial is
		// filled.
		String imei = HardwareIdReader.getImei(context);
		String serial = null;
		if (imei != null) {
		    if(imei.length() > MAX_IMEI_LENGTH){
				ErrorReportLogger.debug(TAG, "invalid device_id length :" + imei);
				errorCode = ErrorCodes.adjustCode(42, 1000);
				ss = new SyncState(270, errorCode);
				return ss;
			}
		}
		else {
			serial = DeviceIdHelper.getDeviceIdOrSerial(context);
		}

		final String terminaltype = DeviceIdHelper.getModel();

		// Null values become empty strings and are concatenated as they are, for example
		// "serial=&imei=..." when only the IMEI is known.
		final String postdata =
				"response="	+ response	+ "&"+
				"serial="		+ (serial == null? "":serial)	+ "&"+
				"terminaltype="	+ (terminaltype == null? "":terminaltype)	+ "&"+
				"imei="		+ (imei == null? "": imei);
		// the post data carries the decrypted challenge response, so it is not logged
		ErrorReportLogger.debug(TAG, "issue:postdata");
		InputStream inputStream = new ByteArrayInputStream(postdata.getBytes());
		ss = connection.sendPostRequest(idIssueUrl, "application/x-www-form-urlencoded", inputStream, postdata.length());
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Failures go through handleErrorResponse, which decodes a 403 body with the activation
		// table; on success the body of this same response is read next.
		if ( ss.primaryCode != 0) {
			ss =  handleErrorResponse(ss);
			return ss;
		}
		return writeEncryptedResponse(devid);
	}

	/**
	 *
	 * @param tid tid
	 * @return ss
	 */
	public static SyncState checkTidFormat(String tid) {
        SyncState ss = null;
        if ( tid == null || (tid.length() != TID_LENGTH) ||
             tid.matches("^[0-9a-fA-F]+$") == false || tid.matches("^[0]+$") || tid.matches("^[fF]+$") ) {
        	ErrorReportLogger.debug(TAG, "ID_INVALID_TID");
        	ss = new SyncState(270, 50009);
        	return ss;
        }
        ss = new SyncState(0);
        return ss;
	}

	/**
	 *
	 * @param userid userid
	 * @param password password
	 * @return ss
	 */
	public static SyncState validateLoginInfo(String userid ,String password) {
		SyncState ss;
		if ( userid == null || password == null || 
			 userid.matches("^[0-9a-z]+$") == false || password.matches("^[0-9a-zA-Z]+$") == false ) {
        	ErrorReportLogger.debug(TAG, "Login_Info_is_wrong");
        	ss = new SyncState(110, 10001);
        	return ss;
		}
		else if (( userid.length() != USER_ID_LENGTH) || (password.length() > PASSWORD_MAX_LENGTH) || (password.length() < PASSWORD_MIN_LENGTH)) {
        	ErrorReportLogger.debug(TAG, "Login_Info_Limit_Over");
        	ss = new SyncState(110, 10002);
        	return ss;
		}
		ss = new SyncState(0);
        return ss;
	}

	/**
	 *
	 * @param device_id device_id
	 * @return ss
	 */
	private SyncState writeEncryptedResponse(String device_id) {
		// The body must arrive in this single read of up to 256 bytes and be exactly 4+96+96+4+16
		// = 216 bytes. It is sliced as a 96-byte reply (0–95), "\r\n\r\n" (96–99), a 96-byte id
		// (100–195), "\r\n\r\n" (196–199) and a 16-byte terminal id (200–215).
		int lf_len = "\r\n\r\n".length();
		int response_len = 96;
		int tid_len = 16;
		int vid_len = 96;
		SyncState ss;
		byte [] resBuf = new byte[256];
		byte [] tidBuf;
		byte [] encvidBuf;
		byte [] encresponseBuf;
		String tidstring = null;
		String encvidstring = null;
		String encresponsestring = null;
		String lf1 = null;
		String lf2 = null;
		int retval = 0;
		int len = 0;

		try {
			InputStream inputstream = connection.getBodyStream();
			len = inputstream.read(resBuf);

			if ( len != lf_len + response_len + vid_len + lf_len + tid_len ) {
				ErrorReportLogger.debug(TAG, "invalud body length:" + len);
				inputstream.close();
				return new SyncState(250, 50004);
			}
			int pos = 0;
			// The full 256-byte buffer is turned into a string; the substring offsets rely on one
			// character per byte.
			String st = new String(resBuf);
			encresponsestring = st.substring(pos,pos+response_len);
			pos += response_len;
			lf1 = st.substring(pos,pos+lf_len);
			pos += lf_len;
			encvidstring = st.substring(pos,pos+vid_len);
			pos += vid_len;
			lf2 = st.substring(pos,pos+lf_len);
			pos += lf_len;
			tidstring = st.substring(pos,pos+tid_len);
			ErrorReportLogger.debug(TAG, "write enc_response");
			// Both separators must be exactly CRLF CRLF, otherwise the body is rejected as
			// malformed with (250, 50004).
			if ( ! lf1.equals("\r\n\r\n") || ! lf2.equals("\r\n\r\n") ) {
				ErrorReportLogger.debug(TAG, "invalud delimiter 1:" + lf1 + "2:" + lf2);
				inputstream.close();
				return new SyncState(250, 50004);
			}
			tidBuf = tidstring.getBytes();
			encvidBuf = encvidstring.getBytes();
			encresponseBuf = encresponsestring.getBytes();
			ErrorReportLogger.debug(TAG, "storeid: path:" + getStorePath());
			// All three fields are stored under the files directory, keyed by the device id; a
			// non-zero result is converted with ErrorCodes and categorised.
			retval = idStore.encryptData(getStorePath(), device_id, encresponseBuf, encvidBuf, tidBuf);
			inputstream.close();
			if(retval != 0) {
				int errorCode = ErrorCodes.adjustCode(retval, 1000);
				ErrorReportLogger.debug(TAG, "fail to storeid: idstore ret:" + retval + " converted code:" + errorCode);
				ss = new SyncState(ErrorCodes.categoryOf(errorCode), errorCode);
				return ss;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// ERROR
			return new SyncState(250, 50004);
		}
		ss = new SyncState(0);
		return ss;
	}

	/**
	 * write tid
	 * @param tid tid
	 * @return true:success
	 */
	private boolean verifyWriteTid(String tid) {
		// Returns true only when a device id exists and SecureStorage.updateSecret returns 0 for
		// the store path.
		String devId = DeviceIdHelper.getDeviceId(context);
		boolean retVal = false;
		if(devId == null) {
			ErrorReportLogger.debug(TAG, "Error : UID store: fail to get devid");
		} else if ( SecureStorage.updateSecret(getStorePath(), devId , tid) != 0 )
			ErrorReportLogger.debug(TAG, "Error : UID store: fail read read tid");
		else
			retVal = true;
		return retVal;
	}

	/**
	 *
	 * @param userid ユーザーID
	 * @param passwd パスワード
	 * @return エラーコード
	 */
	private int saveLoginInfo(String userid, String passwd) {
		// Returns 0 on success or the storage result converted with base 1000. On failure
		// checkSecrets is also called, and its own non-zero result is only logged, so the returned
		// code always reflects saveSecret.
		int errorCode = 0;

		int retval = SecureStorage.saveSecret(userid, passwd, context);
		if(retval == 0) {
			ErrorReportLogger.debug(TAG, "Success: set Login info");
		} else {
			ErrorReportLogger.debug(TAG, "Error to store login info: retval:" + retval );
			int deleteRetval = SecureStorage.checkSecrets(context);

			if(deleteRetval != 0) {
				ErrorReportLogger.warn(TAG, "Error : UserID,Pass delete. retvalue=" + deleteRetval);
			}
			errorCode = ErrorCodes.adjustCode(retval, 1000);
		}
		return errorCode;
	}

	/**
	 *read tid
	 * @param tid tid
	 * @return true:success
	 */
	private boolean verifyReadTid(String tid) {
		// Returns true only when a device id exists and SecureStorage.replaceSecret returns 0 for
		// the store path.
		String devId = DeviceIdHelper.getDeviceId(context);
		boolean retVal = false;
		if(devId == null) {
			ErrorReportLogger.debug(TAG, "Error : UID store: fail to get devid");
		} else if ( SecureStorage.replaceSecret(getStorePath(), devId , tid) != 0 )
			ErrorReportLogger.debug(TAG, "Error : UID store: fail read read tid");
		else
			retVal = true;
		return retVal;
	}

	/**
	 *
	 * @return ss
	 */
	private SyncState setSystemTime() {
		// Uses the server time of the most recent response on the shared connection, so it must
		// follow the request that fetched it; -1 means no time was available and yields (150,
		// 50003).
		SyncState ss;
		// to get Date and set system Time
		long  servertime;
		if(connection == null) {
			ErrorReportLogger.error(TAG, "Error: Parameter_Is_Null");
			ss = new SyncState(170, 70025);
		  	return ss;
		}
		servertime = connection.getServerTime();
		if(servertime == -1) {
			ErrorReportLogger.error(TAG, "Error: getDate is none.");
			ss = new SyncState(150, 50003);
		  	return ss;
		}
		ErrorReportLogger.debug(TAG, "time=" + servertime);
		ErrorReportLogger.debug(TAG, "setTimeFlag=" + timeFlag );
		// With the flag off the clock is left alone and success is reported;
		// SystemClock.setCurrentTimeMillis returns false when the clock can't be set, which gives
		// (170, 70012).
		if(timeFlag) {
			if(SystemClock.setCurrentTimeMillis(servertime) == true) {
				ss = new SyncState(0);
				return ss;
			} else {
				ErrorReportLogger.error(TAG, "Error: SystemClock.setCurrentTimeMillis");
				ss = new SyncState(170, 70012);
			}
		} else {
			ss = new SyncState(0);
		}
	  	return ss;
	}


	private String getEmptyValue() {
		return "";
	}

	private String getStoredDeviceId() {
		return DeviceIdHelper.getDeviceId(context);
	}

	/**
	 *
	 * @return ss
	 */
	private SyncState parseActivateResponse() {
		// Activation variant of the 403 decoder.
		SyncState ss = parse403Response(true);
		return ss;
	}

	/**
	 *
	 * @return ss
	 */
	private SyncState parseLoginResponse() {
		// Login variant of the 403 decoder.
		SyncState ss = parse403Response(false);
		return ss;
	}

	/**
	 * ストレージフォルダのパスを取得する
	 * @return ストレージフォルダのパス
	 */
	public String getStorePath(){
		// Every SecureStorage read and write in this class uses this directory; it gives the same
		// result as getFilesDirPath.
		return context.getFilesDir().getAbsolutePath();
	}

    /* syncTimeFromServer()
     * This method exec to synchronization my date.<br>
    *
    *　@param  timeout TimeOut value(msec) (0 : default)
    * @return SyncState result
    */
	public SyncState syncTimeFromServer(int timeout) {
		SyncState ss;
		// Cookies are off only for the time request and switched back on afterwards, so the clock
		// request neither sends nor stores session cookies.
		connection.setCookiesEnabled(false);
		// A timeout of 0 or less keeps the connection's current timeouts; a positive one stays set
		// on the shared connection for later requests.
		if (timeout > 0){
			connection.setConnectTimeout(timeout);
			connection.setSoTimeout(timeout);
		}
		ss = connection.sendGetRequest(urls.getTimeUrl());
		connection.setCookiesEnabled(true);
		if(ss.primaryCode == 0) {//getTime
			ss = setSystemTime();
			if(ss.primaryCode != 0) {
				ErrorReportLogger.warn(TAG, "Fail: getAndSetTime");
			}
			else {
				 ss = new SyncState(0);
			}
		} else {
			// A failed request with secondary code 50011 is reported as (270, 70031), the same
			// mapping login uses.
			if ( ss.secondaryCode == 50011 ) {
				ss = new SyncState(270, 70031);
			}
			ErrorReportLogger.warn(TAG, "Fail: getTime");
		}
		return ss;
	}


	/** ログインに必要な情報を保存する
	 *	@param userid UserID
	 *	@param passwd Password
	 * @return SyncState result
	 */
	public SyncState registerLoginInfo(String userid, String passwd) {
		SyncState ss;
		// Credentials are saved only after validation; unlike saveLoginInfo, a storage failure
		// maps to the fixed code (270, 70013), and checkSecrets is not called.
		ss = validateLoginInfo(userid, passwd);

                if ( ss.primaryCode == 0) {
                    int retval = SecureStorage.saveSecret(userid, passwd, context);
                    if(retval == 0) {
                        ErrorReportLogger.debug(TAG, "Success: set Login info");
                        ss = new SyncState(0);
                    }
                    else {
                        ErrorReportLogger.warn(TAG, "Write_Login_Info_Error");
                        ss = new SyncState(270, 70013);
                    }
		}
		return ss;
	}

	/**
	 * ログインを実行します.<br>
	 * ログインが失敗した場合はステータス バー通知を出します。
	 * @return SyncState result
	 */
	public SyncState loginAndNotify() {
		SyncState ss = login();
		// Only primary code 111, which comes only from the 403 tables, raises the notification;
		// the URL is the error URL followed by the server code, for example base + "40301".
		if ( ss.primaryCode == 111 ) {
			Bundle bundle = new Bundle();
			bundle.putString("URL", new ServerConfig(context).getErrorUrl() + ss.tertiaryCode);
			NotificationHelper.showLoginNotification(context, NotificationHelper.notifyLoginB, bundle);
		}
		return ss;
	}

    /**
     * login()
     * This method exec to ID authentication.<br>
     * @return SyncState result
     */
	public SyncState login() {
		// Logs in with stored credentials. It reads the user id, terminal id and password from
		// SecureStorage under the device id, then posts them to the login URL. If no user id or no
		// terminal id is stored, it returns success without contacting the server.
		SyncState ss = null;
		int errorCode = 0;
		ErrorReportLogger.debug(TAG, "Login exec");
		byte [] userIdBuf = new byte[128];
		byte [] passwordBuf = new byte[128];
		byte [] tidBuf = new byte[128];
		InputStream inputStream = null;
		SecureStorage.wipeBuffer(userIdBuf);
		SecureStorage.wipeBuffer(passwordBuf);
		SecureStorage.wipeBuffer(tidBuf);
		int retval = 0;

		String userid;
		String tid = null;

		final String devId = DeviceIdHelper.getDeviceId(context);
		if(devId == null) {
			errorCode = ErrorCodes.adjustCode(42, 4000);
			ErrorReportLogger.debug(TAG, "fail to get devid. original:42  converted code:" + errorCode);
			ss = new SyncState(270, errorCode);
			return ss;
		}

		retval = SecureStorage.loadSecretBytes(getStorePath(), devId, userIdBuf);
		// A normalised not-found result means nothing is registered yet, which is reported as
		// success rather than as an error.
		if(SecureStorage.normalizeCode(retval) == NOT_FOUND_RETURN_CODE){
			ErrorReportLogger.debug(TAG, "fail to find UserName retval:" + retval + "  converted code:" + ErrorCodes.adjustCode(retval, 4000));
			ss = new SyncState(0);
			return ss;
		}
		if(retval != 0) {
			errorCode = ErrorCodes.adjustCode(retval, 4000);
			ErrorReportLogger.debug(TAG, "fail to readUserName retval:" + retval + "  converted code:" + errorCode);
			ss = new SyncState(270, errorCode);
			return ss;
		}
		userid = SecureStorage.bytesToString(userIdBuf);

		retval = SecureStorage.readEntryBytes(getStorePath(), devId, tidBuf);

		if(SecureStorage.normalizeCode(retval) == NOT_FOUND_RETURN_CODE) {
			ErrorReportLogger.debug(TAG, "fail to readTerminalId retval:" + retval + "  converted code:" + ErrorCodes.adjustCode(retval, 4000));
			ss = new SyncState(0);
			return ss;
		}
		if(retval != 0) {
			errorCode = ErrorCodes.adjustCode(retval, 4000);
			ErrorReportLogger.debug(TAG, "fail to find TerminalId retval:" + retval + "  converted code:" + errorCode);
			ss = new SyncState(270, errorCode);
			return ss;
		}
		tid = SecureStorage.bytesToString(tidBuf);
		String password = null;
		// A failed password read leaves password null, which yields (110, 10001) below.
		if(SecureStorage.readSecretRaw(getStorePath(), devId, passwordBuf) == 0)
			password = SecureStorage.bytesToString(passwordBuf);
		if ((userid == null) || (password == null)) {
			ErrorReportLogger.warn(TAG, "userid or password is null");
			ss = new SyncState(110, 10001);
			return ss;
		}
		String postdata = "userid="		+ userid	+ "&" +
				"password=" 		+ password	+ "&" +
				"tid="				+tid;
		inputStream = new ByteArrayInputStream(postdata.getBytes());
		ss = connection.sendPostRequest(urls.getLoginUrl(), "application/x-www-form-urlencoded", inputStream, postdata.length());
		if ( ss.primaryCode == 0) {
			ErrorReportLogger.debug(TAG, "Success: Login ");
					ss = new SyncState(0);
		} else {
			// Primary code 240 gets one more post with the same stream and arguments; if that also
			// fails, the code below uses the first attempt's state and the status code of the
			// latest request.
			if (ss.primaryCode == 240) {
				// retry once after an SSL error
				ErrorReportLogger.debug(TAG, "login: error_SSL: detail = " + ss.secondaryCode);
				if ( connection.sendPostRequest(urls.getLoginUrl(), "application/x-www-form-urlencoded", inputStream, postdata.length()).primaryCode == 0) {
					ErrorReportLogger.debug(TAG, "Success: Login ");
					ss = new SyncState(0);
					return ss;
				}
			}
			ErrorReportLogger.debug(TAG, "resCode(login) = " + connection.getStatusCode2());
			// A 403 body is decoded with the login table, and a zero result keeps the original
			// failure.
			if(connection.getStatusCode2() == 403) {
				SyncState parsed = parseLoginResponse();
				if ( parsed.primaryCode != 0)
					ss = parsed;
			}
			else if ( ss.secondaryCode == 50011 ) {
				ss = new SyncState(270, 70031);
			}
			
		}
		return ss;
	}

	/** activate the device and remove all cookies.<br>
	 * cookieは認証の成否にかかわらず削除されます。
	 * @param userId UserID(8文字)
	 * @param password Password(8～32文字)
	 * @return SyncState result
	 */
	public SyncState activateAndClearCookies(String userId, String password) {
		SyncState ss;
		ss = activateDevice(userId, password);
		
		 // Cookies are cleared after every activation attempt, whether it succeeded or failed.
		 CookieManager.getInstance().removeAllCookie();
		return ss;
	}

	public String getDeviceId(){
            return getStoredDeviceId();
    }

	/**
     * 端末登録を実行します。<br>
     * @param userId userId
     * @param password password
     * @return  SyncState result
     */
	public SyncState activateDevice(String userId, String password) {
		// Activation runs validateLoginInfo, the credential post, parseIdIssueResponse, the URL
		// and challenge checks, issueId and saveLoginInfo in order, stopping at the first failure.
		// Credentials are saved only after the id has been issued and stored, so a failed
		// activation leaves them unsaved.
		SyncState ss ;
		int errorCode = 0;
		InputStream inputStream = null;
		ErrorReportLogger.debug(TAG, "activate exec");
		ss = validateLoginInfo(userId, password);
		if ( ss.primaryCode == 0) {
			String postdata = "userid="	+userId		+ "&" +
					"password=" 	+ password;
			inputStream = new ByteArrayInputStream(postdata.getBytes());
			SyncState postResult = connection.sendPostRequest(urls.getSloginInitUrl(), "application/x-www-form-urlencoded", inputStream, postdata.length());
			try {
				inputStream.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			// A failed credential post is decoded with the activation table through
			// handleErrorResponse.
			if ( postResult.primaryCode != 0) {
				ss =  handleErrorResponse(postResult);
			} else {
				// parse the id issue response data.
				ss = parseIdIssueResponse(connection);
				if ( ss.primaryCode != 0) {
					ErrorReportLogger.warn(TAG, "Error idIssueParser.");
				} else {
					ErrorReportLogger.debug(TAG, "mIdIssueUrl = " + idIssueUrl);
					ErrorReportLogger.debug(TAG, "mChallenge = " + challenge);
					// The issue URL from the reply must match the configured id-issue URL exactly,
					// and the challenge must be exactly 32 characters; either mismatch yields
					// (250, 50004).
					if ( ! idIssueUrl.equals(urls.getVidIssueUrl() ) ) {
						ErrorReportLogger.debug(TAG, "wrong url:" + idIssueUrl);
						ss = new SyncState(250, 50004);
					} else if ( challenge.length() != 32 ) {
						ErrorReportLogger.debug(TAG, "wrong challenge code length:" + challenge);
						ss = new SyncState(250, 50004);
					} else {// issue id
						ss = issueId(challenge.getBytes());
						if ( ss.primaryCode == 0) {
							// A save failure replaces the success of issueId with (270, converted
							// code), even though the id data was already stored.
							if ( ( errorCode = saveLoginInfo(userId, password) ) != 0 ) {
								ErrorReportLogger.debug(TAG, "Write_Login_Info_Error");
								ss = new SyncState(270, errorCode);
							}
							else {
							// success user_id,password store
								ss = new SyncState(0);
							}
	       	   			}
					}
				}
			}
		}
		return ss;
	}

	/**
	 * Get UserID from the stored login information.<br>
	 * @return UserID
	 */
	public String getUserId() {
                // Returns whatever SecureStorage.loadSecret gives for this context, without
                // checking the stored terminal id.
                return SecureStorage.loadSecret(context);
	}
}
