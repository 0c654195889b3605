/*
 * Wraps an Apache HttpClient exchange on Android. A GET or POST is built from a checked,
 * normalized URL and kept in the shared request field. A newly configured client runs it, the
 * outcome comes back as a SyncState, and the response stays in a field for later header and body
 * reads. Cookies flow from the Android CookieManager into each request and back from successful
 * responses. Callers send (or prepare, add headers, then executeWithRange), open streams, call
 * readBody repeatedly, and finally cancel. A failed body read on a live request resumes from a
 * local file's length with a Range request, after a cancelable wait.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.cert.CRLException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Scanner;

import jp.co.welrirel.bsfw.serversync.apis.ErrorCodes;
import jp.co.welrirel.bsfw.serversync.net.SocketFactoryProvider;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 通信機能の管理を行うクラス。
 * コンストラクタ→sendGetRequest系→readBody(n回)→cancel
 */
public class SyncHttpConnection {
    
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String CONTENT_LENGTH_HEADER = "Content-Length";
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String SET_COOKIE_HEADER = "Set-Cookie";
    private static final String COOKIE_HEADER = "Cookie";
    private static final String DATE_HEADER = "Date";

    /**
     * Public so callers can read the same header that getLength(true) falls back to when the
     * entity length is unknown.
     */
    public static final String CONTENT_RANGE_HEADER = "Content-Range";

    /**
     * Returned by getLength(true) when there is no response or no entity, so a caller can tell
     * this case from a bad Content-Range (-3).
     */
    public static final int RESULT_UNKNOWN_LENGTH = -2;

    /**
     * Returned by getLength(true) when Content-Range is absent, has no value, or does not parse
     * into a non-negative size.
     */
    public static final int RESULT_INVALID_RANGE = -3;
        
    /**
     * Passed to the client as its redirect limit; circular redirects are also allowed, so this
     * count is what stops a redirect loop.
     */
    private static final int MAX_REDIRECTS = 10;

    public static final int BUFFER_SIZE = 2048;
    
    /**
     * Number of reconnect attempts retryRequest makes. Each attempt is preceded by a wait of
     * DEFAULT_TIMEOUT milliseconds, so a failing resume can take about 3 × 30 s = 90 s before it
     * gives up.
     */
    public static final int MAX_RETRIES = 3;
    public static final int DEFAULT_TIMEOUT = 30 * 1000;


    /**
     * Last response received by execute, executeWithRange or retryRequest. It is never cleared
     * here, so getServerTime, getContentType, getLength and openStreams read whichever exchange
     * ran most recently.
     */
    HttpResponse response;

    /**
     * The single in-flight request shared by the send, prepare, header-setting, retry and cancel
     * methods. cancel sets it to null, which is how readBody later knows not to retry.
     */
    private HttpRequestBase request;


    private static final String TAG = "SSConnectionManager";
    private int connectTimeout;
    private int soTimeout;
    private boolean cookiesEnabled;
    private Context context;
    private boolean userAgentFlag;
    /**
     * Created only when a body read fails. retryRequest waits on it between attempts, and cancel
     * releases it so a pending retry stops at once.
     */
    private WaitSignal cancelableWait = null;
    /**
     * Reset to 0 at the start of each send so that a later check, such as the 401 test in
     * sendGetWithLogin, only sees the status of the current call.
     */
    private int statusCode;

    /**
     * Set by openStreams on top of rawStream and cleared by closeStreams. readBody requires it to
     * be non-null.
     */
    private BufferedInputStream bufferedStream;
    private InputStream rawStream;


    // ===========================================================
    // Constructors
    // ===========================================================
    
    /**************************************************************************************************
     * 標準のコンストラクタ.
     * 
     *************************************************************************************************/
    public SyncHttpConnection(Context context) {
        // Defaults: 10 s to connect and 30 s of socket inactivity, both in milliseconds. They are
        // read only when a client is built, so the setters must be called before sending.
        connectTimeout = 10000;
        soTimeout = 30000;
        cookiesEnabled = true;
        userAgentFlag = false;
        bufferedStream = null;   
        this.context = context;
    }

    /*
     * @param context
     * @param userAgentFlag UAヘッダ生成時に使用するフラグ
     */
    public SyncHttpConnection(Context context,boolean userAgentFlag) {
        connectTimeout = 10000;
        soTimeout = 30000;
        cookiesEnabled = true;
        this.userAgentFlag = false;
        bufferedStream = null;   
        this.context = context;
        // The flag is passed to ServerConfig.buildUserAgent each time a client is built.
        this.userAgentFlag = userAgentFlag;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    
    /**************************************************************************************************
     * GET通信を行う。本文の取得には{@link #readBody(byte[], int, String)}を使用する。<br>
     * readBody()実行後も使用しなければ{@link #cancel()}する必要がある。<br>
     * 
     * @param url 完全なURLであること。
     * @return SyncState
     *************************************************************************************************/
    public SyncState sendGetRequest(String url) {
    
        ErrorReportLogger.logVerbose(TAG, "sendGetRequest: url = " + url);
        // Cleared before validation, so on an early return getStatusCode2 reports 0 rather than a
        // stale code.
        statusCode = 0;

        //nullチェック
        if(null == url){
            // A null URL gets the same code pair that execute returns for a null request.
            return new SyncState(270, 70032);
        }
            
        //URLのチェック
        if(false == URLUtil.isHttpUrl(url) && false == URLUtil.isHttpsUrl(url)){
            ErrorReportLogger.logWarn(TAG, "false == URLUtil.isHttpUrl(url) && false == URLUtil.isHttpsUrl(url)");
            return new SyncState(250, 50011);
        }
        
        //URLのURI形式への変換
        final String normalizedUrl;
        try {
            // Normalization can still reject a URL that passed the scheme check; that case maps to
            // the same result as a bad scheme.
            normalizedUrl = DbValueUtils.normalizeUri(url);
        } catch (URISyntaxException e) {
            ErrorReportLogger.logWarn(TAG, "URISyntaxException");
            e.printStackTrace();
            return new SyncState(250, 50011);
        }
        
        // 実行前チェック
        final HttpGet httpGet;
        try {
            // HttpGet throws IllegalArgumentException for a URI string it cannot parse, so this is
            // one more route to the 50011 result.
            httpGet = new HttpGet(normalizedUrl);
        } catch (IllegalArgumentException e) {
            ErrorReportLogger.logDebug(TAG, "IllegalArgumentException: Url = " + normalizedUrl);
            return new SyncState(250, 50011);
        }
                
        return execute(httpGet);
    }

    /**************************************************************************************************
     * POST通信を行う。
     * 
     * @param url 完全なURLであること。
     *************************************************************************************************/
    public SyncState sendPostRequest(final String url,
                            String contentType,
                            InputStream userData,
                            int contentLength) {

        ErrorReportLogger.logVerbose(TAG, "sendPostRequest: url = " + url);
        statusCode = 0;

        //nullチェック
        if(null == url ||
                null==contentType ||
                null==userData ||
                0==contentLength){
            return new SyncState(270, 70032);
        }
        
        //URLのチェック
        if(false == URLUtil.isHttpUrl(url) && false == URLUtil.isHttpsUrl(url)){
            ErrorReportLogger.logWarn(TAG, "false == URLUtil.isHttpUrl(url) && false == URLUtil.isHttpsUrl(url)");
            return new SyncState(250, 50011);
        }

        //URLのURI形式への変換
        final String normalizedUrl;
        try {
            normalizedUrl = DbValueUtils.normalizeUri(url);
        } catch (URISyntaxException e) {
            ErrorReportLogger.logWarn(TAG, "URISyntaxException");
            e.printStackTrace();
            return new SyncState(250, 50011);
        }

        // 実行前チェック
        final HttpPost httpPost;
        try {
            httpPost = new HttpPost(normalizedUrl);
        } catch (IllegalArgumentException e) {
            ErrorReportLogger.logDebug(TAG, "IllegalArgumentException: Url = " + normalizedUrl);
            return new SyncState(250, 50011);
        }

        final InputStreamEntity entity;
        // The length becomes the request's Content-Length. The stream is read while execute sends
        // the request, so it must still be open and hold at least that many bytes.
        entity = new InputStreamEntity(userData,contentLength);
        entity.setContentType(contentType);
        httpPost.setEntity(entity);
        
        return execute(httpPost);
    }
    
    /**************************************************************************************************
     * ユーザエージェント設定
     * 
     * @param userAgent UA(ユーザーエージェント)文字列
     *************************************************************************************************/
    public void setUserAgent(String userAgent){
        ErrorReportLogger.logVerbose(TAG, "UA = " + userAgent);

        // Writes to the current request, so one of the send or prepare methods must have set it
        // first; execute replaces the request each time it is called.
        request.setHeader(USER_AGENT_HEADER, userAgent);
    }
    
    /**************************************************************************************************
     * 最後に受信したステータスコードを返す。
     *************************************************************************************************/
    public int getStatusCode2(){
        return statusCode;
    }

    /**************************************************************************************************
     * 通信サーバからのサーバ時刻を返す。
     * レスポンスのDate Headerの値を取得し、long形式に変換した値が結果
     * 
     * @return 正常時：サーバ時刻(1970年からの経過ミリ秒)、異常時：-1
     *************************************************************************************************/
    public long getServerTime() {
        long retTime = -1;
        Header[] getDate;

        // With no stored response there is no Date header to read, so the -1 error value is
        // returned.
        if(null == response) {
            ErrorReportLogger.logError(TAG, "response == null.");
            return retTime;
        }

        String strDate;

        getDate = response.getHeaders(DATE_HEADER);
        
        // Exactly one Date header is required; both a missing header and duplicate headers lead to
        // -1.
        if(getDate.length == 1) {
            strDate = getDate[0].getValue();
                if (strDate == null)
                {
                    ErrorReportLogger.logDebug(TAG, "strDate == null");
                } else {
                    ErrorReportLogger.logVerbose(TAG, "strDate=" + strDate);
                    
                    // The three layouts tried in order: asctime style ("Sun Nov 6 08:49:37 1994"),
                    // the two-digit-year form with a weekday name, and the comma form ("Sun, 06
                    // Nov 1994 08:49:37 GMT").
                    String[] datePatterns = new String[] {
                            "EEE MMM d HH:mm:ss yyyy",
                            "EEEE, dd-MMM-yy HH:mm:ss zzz",
                            "EEE, dd MMM yyyy HH:mm:ss zzz"};
                    Date date;
                    try {
                        date = org.apache.http.impl.cookie.DateUtils.parseDate(strDate, datePatterns);
                    } catch (org.apache.http.impl.cookie.DateParseException e) {
                        ErrorReportLogger.logError(TAG, "DateParseException: strDate = " + strDate);
                        return retTime;
                    }
                    
                    if (null == date) {
                        ErrorReportLogger.logError(TAG, "Error: Date format is wrong. strDate = " + strDate);
                    } else { 
                        // Milliseconds since the epoch in UTC; for example, "Thu, 01 Jan 1970
                        // 00:00:01 GMT" gives 1000.
                        retTime = date.getTime();
                        ErrorReportLogger.logVerbose(TAG, "longDate=" + retTime);
                    }
                }
        } else {
            ErrorReportLogger.logError(TAG, "getDate != 1");
        }
        
        return retTime;
    }


    /**************************************************************************************************
     * 実際の通信接続・通信実行を行います。
     *************************************************************************************************/
    public SyncState execute(HttpRequestBase httpRequest) {

        // 実行前チェック
        if (null == httpRequest) {
            return new SyncState(270, 70032);
        }

        // Stored before anything else so that cancel can abort the call while it is running, and
        // so that sendGetWithLogin can execute the same request again.
        request = httpRequest;

        // A new connection manager and client are built for every call, so no connection is pooled
        // between exchanges. createHttpClient builds the same configuration for executeWithRange
        // and retryRequest.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", SocketFactoryProvider.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        
        HttpParams manParams = new BasicHttpParams();
        // Linger 0 makes a socket close at once without waiting for unsent data; stale checking
        // tests a pooled connection before reuse; TCP_NODELAY sends small writes without delay.
        HttpConnectionParams.setLinger(manParams, 0);
        HttpConnectionParams.setStaleCheckingEnabled(manParams, true);
        HttpConnectionParams.setTcpNoDelay(manParams, true);
        ClientConnectionManager manager = new ThreadSafeClientConnManager(manParams, schemeRegistry);
        
        DefaultHttpClient httpclient = new DefaultHttpClient(manager, manParams);

        HttpParams params = httpclient.getParams();
        {
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            HttpConnectionParams.setSoTimeout(params, soTimeout);
            
            params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);
            params.setBooleanParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
            params.setIntParameter(ClientPNames.MAX_REDIRECTS, SyncHttpConnection.MAX_REDIRECTS);
            
            // ユーザーエージェント設定
            HttpProtocolParams.setUserAgent(params, ServerConfig.buildUserAgent(context, userAgentFlag));
        }
        
        if (cookiesEnabled) {
        // Expired cookies are removed first, so only live cookies for this URI are read back.
        CookieManager.getInstance().removeExpiredCookie();
            if (CookieManager.getInstance().getCookie(request.getURI().toString()) != null) {
                request.setHeader(COOKIE_HEADER, CookieManager.getInstance().getCookie(request.getURI().toString()));
            } else {
                // Without a stored cookie, a Cookie header left from an earlier attempt on a
                // reused request (for example the retry in sendGetWithLogin) is removed instead of
                // being sent again.
                request.removeHeaders(COOKIE_HEADER);
            }
        }
        
        try {
            response = httpclient.execute(request);
        } catch (ClientProtocolException e) {
            ErrorReportLogger.logError(TAG,"ClientProtocolException");
            e.printStackTrace();
            return new SyncState(250, 50015);
        } catch (IOException e) {
            ErrorReportLogger.logError(TAG,"IOException");
            Throwable throwable = e.getCause();
            // Certificate and revocation failures arrive as the cause of an IOException. They get
            // their own 240/40007 result before the name-based mapping in exceptionToResult.
            if(throwable instanceof CertificateException
                    || throwable instanceof CertPathBuilderException
                    || throwable instanceof CertPathValidatorException
                    || throwable instanceof CertStoreException
                    || throwable instanceof CRLException){
                return new SyncState(240, 40007);
            }
            e.printStackTrace();
            return exceptionToResult(e);
        }catch (IllegalArgumentException e) {
            // Debugログに出力するだけエラー付け替え
            ErrorReportLogger.logDebug(TAG, "IllegalArgumentException: Url = " + request.getURI().toString());
            return new SyncState(250, 50011);
        }
        
        // Stored before the status check, so callers can see the status (for example 401) even
        // though a non-200 reply returns an error state.
        statusCode = response.getStatusLine().getStatusCode();
        if(statusCode != HttpStatus.SC_OK) {
            ErrorReportLogger.logDebug(TAG, "sendGetRequest: responseCode = "+statusCode);
            // A non-200 status gives primary 250 and a code mapped from the status, with the raw
            // status kept as the third value. sendPostRequestChecked relies on that third value.
            return new SyncState(250, 
                    ErrorCodes.toLegacyCode(statusCode), statusCode);
        }
                
        // Set-Cookieがあれば取得し、CookieManagerに格納
        if (cookiesEnabled && response != null && request != null) {
                Header[] setCookieHeader = response.getHeaders (SET_COOKIE_HEADER);
                if (setCookieHeader != null) {
                    for (int i = 0; i < setCookieHeader.length; i++) {
                        CookieManager.getInstance().setCookie(request.getURI().toString(), setCookieHeader[i].getValue());
                    }
                }
        }
        return new SyncState(0);
    }
    
    public void cancel() {
        ErrorReportLogger.logVerbose(TAG, "cancel");

        if (null != request) {

            // Aborting the request makes a blocking execute or body read on another thread fail,
            // which sends readBody into its error branch.
            request.abort();
            
            // 待機中なら開放
            if (null != cancelableWait) {
                // Wakes a retryRequest that is waiting between attempts. retryRequest treats a 0
                // result from its wait as cancellation and throws.
                cancelableWait.cancelAll();
            }
            
            ErrorReportLogger.logVerbose(TAG, "abort status = " + request.isAborted());
            // With request now null, a later read failure in readBody returns -1 instead of
            // starting a resume.
            request = null;
        } else {
            ErrorReportLogger.logWarn(TAG, "can't cancel. mRequest is null");
        }

    }
    
    /**************************************************************************************************
     * Rangeヘッダの設定
     * 
     * @param beginPos
     * @param endPos
     *************************************************************************************************/
    public void setRangeHeader(Long beginPos, Long endPos) {

        // Any earlier Range header is removed so the request carries only one; retryRequest calls
        // this on every attempt with the latest offset.
        if (request.containsHeader("Range")) {
            request.removeHeaders("Range");
        }

        // A null end gives an open range, for example beginPos 5000 and endPos null give
        // "bytes=5000-" (from byte 5000 to the end), while 0 and 1023 give "bytes=0-1023" (the
        // first 1024 bytes).
        String strRange = "bytes=" + beginPos + "-" + ((null == endPos) ? "" : endPos);
        request.setHeader("Range", strRange);
    }
    
    /**
     * Always returns true; the value takes effect only when the next client is built.
     */
    public boolean setConnectTimeout(int timeout) {
        
        this.connectTimeout = timeout;
        return true; 
    }
     
    public boolean setSoTimeout(int timeout) {
        
        this.soTimeout = timeout;
        return true; 
    }
    
    public boolean setCookiesEnabled(boolean enabled) {
        
        this.cookiesEnabled = enabled;
        return true; 
    }
    
    public long getLength(boolean isRange) {
        
        // Without a range, the entity's Content-Length is returned, with -1 for anything unknown.
        if (!isRange) {
            return getEntityContentLength();
        }

        if (response == null) {
            ErrorReportLogger.logError(TAG, "response == null.");
            return SyncHttpConnection.RESULT_UNKNOWN_LENGTH;
        } 

        HttpEntity entity;
        entity = response.getEntity();
         if(entity == null) {
            ErrorReportLogger.logDebug(TAG, "entity == null");
            return SyncHttpConnection.RESULT_UNKNOWN_LENGTH;
         } 

        long length;
        // A non-negative entity length is used as is; Content-Range is parsed only when the entity
        // length is unknown (negative).
        length = entity.getContentLength();
        if (length < 0) {
            Header header = response.getFirstHeader(SyncHttpConnection.CONTENT_RANGE_HEADER);
            if (null == header) {
                ErrorReportLogger.logDebug(TAG, "cannnot find " + SyncHttpConnection.CONTENT_RANGE_HEADER);
                return SyncHttpConnection.RESULT_INVALID_RANGE;
            }

            String value = header.getValue();
            if (null == value) {
                ErrorReportLogger.logError(TAG, "cannnot find " + SyncHttpConnection.CONTENT_RANGE_HEADER + " value");
                return SyncHttpConnection.RESULT_INVALID_RANGE;
            }
            
            // For example, "bytes 100-199/1000" gives 100, the size of this block and not the
            // total of 1000.
            length = parseContentRange(value);
            if (length < 0) {
                ErrorReportLogger.logError(TAG, "invlid " + SyncHttpConnection.CONTENT_RANGE_HEADER + " Header:" + value);
                return SyncHttpConnection.RESULT_INVALID_RANGE;
            }
        }
        return length;
    }


    /*
     * すでに取得したHTTPレスポンスのボディ部を指定したバッファに格納する。
     * @param inCache 受信データの格納先バッファ
     * @param length 読み込むHTTPボディ部の格納数の最大サイズ
     * @param destFilename レジューム用ファイル名/フルパス
     * @return
     *   0以上:格納したHTTPボディ部のサイズ
     *   -1:データの続きなし、すでにcancel()済み
     * @throws SyncException
     */
    public int readBody(byte[] inCache, int length, String destFilename) throws SyncException {
        // Streams must be open (openStreams, or a successful resume) before reading; otherwise
        // this fails with 270/70027.
        if(null == bufferedStream){
            throw new SyncException(new SyncState(270, 70027));
        }            
        
        int httpBodySize = 0;
        try {
            // Returns at most length bytes, possibly fewer, and -1 once the body is used up.
            httpBodySize = bufferedStream.read(inCache, 0, length);
        } catch (IOException e) {
            // Streams are closed before the retry, because a resume reads from a new response and
            // opens new streams on it.
            closeStreams(); // 切断した場合はストリームを閉じる.
            
            String msg = e.getMessage();
            ErrorReportLogger.logDebug(TAG, null == msg ? "fail to read" : msg);
        
            e.printStackTrace();
            // A new wait object is made before the retry so that cancel, called from another
            // thread, can wake the wait in retryRequest.
            cancelableWait = new WaitSignal();
            
            // リクエストが生きているものだけリトライ.
            if(request != null && request.isAborted() == false ){
                // Resumes from the size of the partly written destination file; if the request was
                // aborted or cancel cleared it, this read instead reports -1 as end of data.
                httpBodySize = resumeFromFile(inCache, length, destFilename);
            }
            else{
                httpBodySize = -1;
            }
        }
    
        return httpBodySize;
    }

    /**
     * Returns -1 both for a missing response or entity and for an unknown length, so callers
     * cannot tell these cases apart.
     */
    public long getEntityContentLength() {
        if (response == null) {
            ErrorReportLogger.logError(TAG, "response == null.");
            return -1;
        } 

        HttpEntity entity;
        entity = response.getEntity();
        if(entity == null) {
           ErrorReportLogger.logDebug(TAG, "entity == null");
           return -1;
        } 
        
        long length;
        length = entity.getContentLength();
        if (length < 0) {
            return -1;
        }
        return length;
    }

    /**************************************************************************************************
     * サーバへのPost通信を行う
     * ステータスコードが401の場合は、最終ステータスに401を設定したエラーを返す。
     * 使用場所に注意し401の場合はtertiaryCode=401であることを確認して再ログインして再通信を行うこと。
     * 
     * @param url 送信するURL
     * @param contentType コンテントタイプ(ヘッダー)
     * @param userData 送信データ
     * @param contentLength 送信データ1回分のバイト数
     * @return 通信結果
     *************************************************************************************************/
    public SyncState sendPostRequestChecked(final String url, 
            String contentType, 
            InputStream userData, 
            int contentLength) {

            SyncState result = null;
            result = sendPostRequest(url, contentType, userData, contentLength);
            // execute puts the HTTP status in tertiaryCode for every non-200 reply, so a 401 is
            // turned into 250/50025 while the status stays attached for the caller's re-login
            // check.
            if (result.tertiaryCode == HttpStatus.SC_UNAUTHORIZED) {
               result = new SyncState(250, 50025, statusCode);
            }
        return result;
    }
    
    public SyncState sendGetWithLogin(String url,boolean isNaruUrl) {

            SyncState result = null;
            result = sendGetRequest(url);
            // statusCode is tested instead of the result, because sendGetRequest resets it to 0
            // first and execute sets it only once a response has arrived. This way a 401 from this
            // call is detected.
            if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                if (isNaruUrl) {
                    // The flag chooses between the two login calls of ServerLoginImpl; only a
                    // primaryCode of 0 leads to the retry.
                    result = new ServerLoginImpl(context).loginAndNotify();
                } else {
                    result = new ServerLoginImpl(context).login();
                }
                if (result.primaryCode == 0) {
                    // The same request object is sent again; execute reapplies cookies from
                    // CookieManager, so any cookie stored there since the first attempt is
                    // included.
                    result = execute(request);
                } else {
                    ErrorReportLogger.logDebug(TAG, "Login Error.");
                }
            }
        return result;
    }



    /**************************************************************************************************
     * GET通信の準備のみを行う。
     * GET通信はexecuteWithRange()を呼び出して行う。
     * ※sendGetRequestを利用するとカスタムヘッダーが指定できないためこのメソッドを利用すること
     * 
     * @param url
     * @return 結果コード(0:正常)
     *************************************************************************************************/
    public int prepareGetRequest(String url) {

        // nullチェック
        if(null == url){
            return 70032;
        }

        // URLのURI形式への変換
        final String normalizedUrl = normalizeUrl(url);
        if(null == normalizedUrl){
            return 50011;
        }

        // 実行前チェック
        final HttpGet httpGet;
        try {
            httpGet = new HttpGet(normalizedUrl);
        } catch (IllegalArgumentException e) {
            ErrorReportLogger.logError(TAG, "IllegalArgumentException: Url = " + normalizedUrl);
            return 50011;
        }

        // Only stored here; nothing is sent until executeWithRange. In between, callers can add
        // headers such as Range with setRangeHeader or setUserAgent.
        request = httpGet;

        return 0;
    }
    
    /**************************************************************************************************
     * 準備済みのリクエストを実行する。
     * 成功は200、またはRangeヘッダ指定時の206。
     *************************************************************************************************/
    public SyncState executeWithRange() {
    
    
        // Cookieがあればリクエストに設定
        applyCookies();

        // ここから、通信準備。
        DefaultHttpClient httpclient = createHttpClient();

        try {
            response = httpclient.execute(request);
        } catch (ClientProtocolException e) {
            ErrorReportLogger.logError(TAG,"ClientProtocolException");
            e.printStackTrace();
            return new SyncState(250, 50015);
        } catch (IOException e) {
            ErrorReportLogger.logError(TAG,"IOException");
            Throwable throwable = e.getCause();
            if(throwable instanceof CertificateException
                    || throwable instanceof CertPathBuilderException
                    || throwable instanceof CertPathValidatorException
                    || throwable instanceof CertStoreException
                    || throwable instanceof CRLException){
              return new SyncState(240, 40007);
            }
            e.printStackTrace();
            return exceptionToResult(e);
        }catch (IllegalArgumentException e) {
            ErrorReportLogger.logDebug(TAG, "IllegalArgumentException: Url = " + request.getURI().toString());
            return new SyncState(250, 50011);
        }

        statusCode = response.getStatusLine().getStatusCode();
        // The request's own Range header, not the response, decides whether a 206 counts as
        // success.
        Header header = request.getLastHeader("Range");

        // 成功は200またはRangeがあれば206であること
        if ((statusCode != HttpStatus.SC_OK)
                && ((header == null) || (statusCode != HttpStatus.SC_PARTIAL_CONTENT))) {
            if ((header == null)&&(statusCode == HttpStatus.SC_PARTIAL_CONTENT)){
                ErrorReportLogger.logDebug(TAG, "sendGetRequest: responseCode = "
                        + statusCode + " and Range Header is null.");
                    return new SyncState(250,
                            50020,
                        statusCode);
            } else {
                ErrorReportLogger.logDebug(TAG, "sendGetRequest: responseCode = "
                    + statusCode);
                return new SyncState(250, 
                        ErrorCodes.toLegacyCode(statusCode),
                    statusCode);
            }
        }

        // Set-Cookieがあれば取得し、CookieManagerに格納
        if (cookiesEnabled && response != null && request != null) {
                Header[] setCookieHeader = response.getHeaders (SET_COOKIE_HEADER);
                if (setCookieHeader != null) {
                    for (int i = 0; i < setCookieHeader.length; i++) {
                        CookieManager.getInstance().setCookie(request.getURI().toString(), setCookieHeader[i].getValue());
                    }
                }
        }
        return new SyncState(0);
    }

    /*
     * 入力ストリームのOpenを試みます。
     * @return 正否をbooleanで返す
     */    
    public boolean openStreams() {
        // Both fields are replaced, so any streams opened earlier should be closed with
        // closeStreams first.
        boolean ret = false;
        try {
            // Reads from the current response, so a new call after a resume opens the body of the
            // retried response.
            rawStream = response.getEntity().getContent();
            bufferedStream = new BufferedInputStream(rawStream);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            return ret;
        }
        
        boolean rawSuccess = (rawStream != null);
        boolean bufferedSuccess = (bufferedStream != null);
        
        ret = (rawSuccess && bufferedSuccess)? true:false;
        return ret;
    }
    
    public boolean closeStreams() {

        // The fields are copied and cleared before closing, so readBody sees no stream even if a
        // close throws.
        BufferedInputStream localBufferedStream = bufferedStream;
        InputStream localRawStream = rawStream;
        
        bufferedStream = null;
        rawStream = null;

        boolean ret = true;
        if(null != localRawStream){
            try {
                // The raw stream is closed first and the buffered wrapper second; a failure in
                // either gives false, but both closes are attempted.
                localRawStream.close();
            } catch (IOException e) {
                ret = false;
            }
        }
            
        if(null != localBufferedStream){
        try {
            localBufferedStream.close();
        }
        catch (IOException e) {
            ret = false;
        }
        }
        return ret;
    }

    /*
     * <Range>ヘッダの情報を使用してHTTP取得のリトライを行う。
     * @param inCache 受信データの格納先バッファ
     * @param length inCache格納バッファサイズ
     * @param size_backup レジューム開始位置(ローカルファイルサイズ)
     * @return 読み込みバイト数を返す
     */
    private int retryRequest(byte[] inCache, int length, long size_backup) throws SyncException {
        int httpBodySize = -1;
        boolean retry = true;
        SyncState resultCode = null;
        DefaultHttpClient  httpclient = createHttpClient();
        // The same client is reused for all attempts. Every attempt first waits up to 30 s,
        // including the first, so the server and network get time to recover.
        for (int index = 0; index < SyncHttpConnection.MAX_RETRIES; index++) {
            ErrorReportLogger.logDebug(TAG, "retry:wait " + ( SyncHttpConnection.DEFAULT_TIMEOUT / 1000 )+" sec");
            // 30秒考慮ここをロックし、キャンセルで解除
            int reason = cancelableWait.awaitSignal(SyncHttpConnection.DEFAULT_TIMEOUT);

            // 0はキャンセルによる解除
            if (reason == 0){
                ErrorReportLogger.logDebug(TAG, "canceled");
                throw new SyncException(new SyncState(280,
                        80001));
            }
            ErrorReportLogger.logDebug(TAG, "retry connection...");
            try {
                // The Range start is the number of bytes already on disk. For example, a 4096-byte
                // file asks for "bytes=4096-", the rest of the body.
                setRangeHeader(Long.valueOf(size_backup), null);

                applyCookies();
                response = httpclient.execute(request);
                retry = true;
                // The first successful execute ends the loop; the status is checked later in
                // readResponseBody.
                break;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                // A failed attempt records its result and the loop goes on to the next wait. Only
                // the last attempt's outcome decides the ending, because a later success sets
                // retry back to true.
                retry = false;
                resultCode = new SyncState(230,
                        50015
                );
            } catch (IOException e) {
                Throwable throwable = e.getCause();
                if(throwable instanceof CertificateException
                        || throwable instanceof CertPathBuilderException
                        || throwable instanceof CertPathValidatorException
                        || throwable instanceof CertStoreException
                        || throwable instanceof CRLException){
                    retry = false;
                    resultCode = new SyncState(240, 
                            40007);
                }else{
                    e.printStackTrace();
                    retry = false;
                    resultCode = exceptionToResult(e);
                }
            }
        }
        // Fails with 270/70027 when no response is stored, or when the loop ended unsuccessfully
        // without recording a result.
        if (response == null || !retry && resultCode == null) {
            throw new SyncException(new SyncState(270,
                    70027 ));
        }
        if (retry == true){
            // Reads the first chunk from the resumed response into the caller's buffer, so
            // readBody can return it as if the original stream had continued.
            httpBodySize = readResponseBody(size_backup, inCache, length);
        } else {
            // リトライ例外:一旦エラーとして返す.
            throw new SyncException(resultCode);
        }
        return httpBodySize;
    }
    
    /*
     * レスポンスからHTTPボディ部を取得し指定のバッファに書き込む。
     * @param resumeByte レジューム開始位置(ローカルファイルサイズ)
     * @param inCache 格納先バッファ
     * @param length inCache格納バッファサイズ
     * @return 読み込みバイト数を返す。データの終端では-1
     */
    
    private int readResponseBody(long resumeByte, byte[] inCache, int length) throws SyncException {

        int httpBodySize = 0;

        statusCode = response.getStatusLine().getStatusCode();
        // Every resume sends a Range request, so 200 means the server ignored the range and would
        // send the whole body from the start; appending it to the local file would repeat data, so
        // it is an error.
        if(statusCode == HttpStatus.SC_OK) {
            ErrorReportLogger.logError(TAG, "fail to connection: Status Code:"+response.getStatusLine().getStatusCode());
            // 正常な遷移ではない。
            throw new SyncException(new SyncState(250, 50022));
        } else if(statusCode == HttpStatus.SC_UNAUTHORIZED) {
            ErrorReportLogger.logError(TAG, "fail to connection: Status Code:"+response.getStatusLine().getStatusCode());
            throw new SyncException(new SyncState(250, 50023));
        } else if(statusCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
            ErrorReportLogger.logError(TAG, "fail to connection: Status Code:"+response.getStatusLine().getStatusCode());
            throw new SyncException(new SyncState(250, 50021));
        } else if(statusCode == HttpStatus.SC_PRECONDITION_FAILED) {
            ErrorReportLogger.logError(TAG, "fail to connection: Status Code:"+response.getStatusLine().getStatusCode());
            throw new SyncException(new SyncState(260, 60001));
        } else if(statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
            ErrorReportLogger.logError(TAG, "fail to connection: Status Code:"+response.getStatusLine().getStatusCode());
            // その他のエラーは返す.
            throw new SyncException(new SyncState(250,
                        ErrorCodes.toLegacyCode(statusCode), statusCode));
        }        // Set-Cookieがあれば取得し、CookieManagerに格納
        if (cookiesEnabled && response != null && request != null) {
            Header[] setCookieHeader = response.getHeaders(SET_COOKIE_HEADER);
            if (setCookieHeader != null) {
                for (int i = 0; i < setCookieHeader.length; i++) {
                    CookieManager.getInstance().setCookie(request.getURI().toString(), setCookieHeader[i].getValue());
                }
            }
        }
        // ボディ部のサイズを取得
        long contentSize = getLength(true);
        if (contentSize < 0)
        {
            ErrorReportLogger.logError(TAG, "fail to get " + SyncHttpConnection.CONTENT_RANGE_HEADER + " and " + SyncHttpConnection.CONTENT_LENGTH_HEADER + " Header");
            throw new SyncException(new SyncState(250,
                    50019));
        }
        // ダウンロード中のファイルのサイズが取得できた正常な場合のリトライ成功
        ErrorReportLogger.logDebug(TAG, "Local file size is " + resumeByte + " bytes.");
        ErrorReportLogger.logDebug(TAG, "Remote file size is " + contentSize + " bytes.");
        // Opens new streams on the resumed response and does the first read of at most length
        // bytes.
        httpBodySize = this.readFromStream(inCache, length);
        return httpBodySize;
    }
    
    /*
     * HTTP取得の例外を分類する。
     * @param exception 例外
     * @return HTTP系の例外を{@link SyncState}で返す。
     */
    private SyncState exceptionToResult(IOException exception) {
        SyncState resultCode;
        // toString gives the class name followed by the message, so the tests below match
        // substrings of both. The first name found wins.
        String exceptionName = exception.toString();
        exception.printStackTrace();
        
        // Order matters for names that contain one another. An SSLProtocolException is tested
        // before plain "ProtocolException", so it gets 40005 and not 30006.
        if (exceptionName.contains("SSLException")) {
            resultCode = new SyncState(240,
                    40001);
        } else if (exceptionName.contains("SSLHandshakeException")) {
            resultCode = new SyncState(240,
                    40002);
        } else if (exceptionName.contains("SSLKeyException")) {
            resultCode = new SyncState(240,
                    40003);
        } else if (exceptionName.contains("SSLPeerUnverifiedException")) {
            resultCode = new SyncState(240,
                    40004);
        } else if (exceptionName.contains("SSLProtocolException")) {
            resultCode = new SyncState(240,
                    40005);
        } else if (exceptionName.contains("BindException")) {
            resultCode = new SyncState(230,
                    30002);
        } else if (exceptionName.contains("ConnectException")) {
            resultCode = new SyncState(230,
                    30003);
        } else if (exceptionName.contains("NoRouteToHostException")) {
            resultCode = new SyncState(230,
                    30004);
        } else if (exceptionName.contains("PortUnreachableException")) {
            resultCode = new SyncState(230,
                    30005);
        } else if (exceptionName.contains("ProtocolException")) {
            resultCode = new SyncState(230,
                    30006);
        } else if (exceptionName.contains("SocketException")) {
            resultCode = new SyncState(230,
                    30007);
        } else if (exceptionName.contains("UnknownServiceException")) {
            resultCode = new SyncState(230,
                    30008);
        } else if (exceptionName.contains("MalformedURLException")) {
            resultCode = new SyncState(270,
                    70029);
        } else if (exceptionName.contains("URISyntaxException")) {
            resultCode = new SyncState(270,
                    70030);
        } else if (exceptionName.contains("HttpRetryException")) {
            resultCode = new SyncState(270,
                    70026);
        } else if (exceptionName.contains("UnknownHostException")) {
            resultCode = new SyncState(230,
                    30011);
        } else if (exceptionName.contains("SocketTimeoutException")) {
            resultCode = new SyncState(230,
                    30012);
        } else {
            resultCode = new SyncState(230,
                    30017);
        }
        return resultCode;
    }
    
    private void applyCookies() {
		if (cookiesEnabled && request != null) {
			// Same steps as the cookie block in execute, used by executeWithRange and by each
			// retry attempt.
			CookieManager.getInstance().removeExpiredCookie();
			String cookie = CookieManager.getInstance().getCookie(
					request.getURI().toString());
			if (cookie != null) {
				// Removing the header when no cookie is stored keeps a reused request, for example
				// across retries, from sending a stale cookie.
				request.setHeader(COOKIE_HEADER, CookieManager.getInstance()
						.getCookie(request.getURI().toString()));
			} else {
				request.removeHeaders(COOKIE_HEADER);
			}
		}
	}
    
    private void applyClientParams(DefaultHttpClient httpclient) {

		HttpParams params = httpclient.getParams();

		// Timeouts are read from the fields at build time, so setConnectTimeout or setSoTimeout
		// only affect clients built after the call.
		HttpConnectionParams.setConnectionTimeout(params, this.connectTimeout);
		HttpConnectionParams.setSoTimeout(params, this.soTimeout);

		params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);
		params.setBooleanParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
		params.setIntParameter(ClientPNames.MAX_REDIRECTS,
				SyncHttpConnection.MAX_REDIRECTS);

		// ユーザーエージェント設定
		HttpProtocolParams.setUserAgent(params,
				ServerConfig.buildUserAgent(context, userAgentFlag));

	}

    /**
     * Builds the same client configuration as execute: plain http goes through
     * SocketFactoryProvider's factory and https through the default SSL factory, each with a new
     * thread-safe connection manager.
     */
    private DefaultHttpClient createHttpClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", SocketFactoryProvider.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        HttpParams manParams = new BasicHttpParams();
        HttpConnectionParams.setLinger(manParams, 0);
        HttpConnectionParams.setStaleCheckingEnabled(manParams, true);
        HttpConnectionParams.setTcpNoDelay(manParams, true);

        ClientConnectionManager manager = new ThreadSafeClientConnManager(manParams, schemeRegistry);
        DefaultHttpClient httpclient = new DefaultHttpClient(manager, manParams);

        applyClientParams(httpclient);

        return httpclient;
    }

    /*
     * 文字列ボディのPOST通信の準備のみを行う。
     * @return 結果コード(0:正常)
     */
    private int preparePostRequest(String url, String body, String contentType) {
        // Unlike the public senders, a URL that normalizeUrl rejects gets 70032, the same code as
        // null input.
        final String normalizedUrl = normalizeUrl(url);
        if (null == normalizedUrl || null == body || null == contentType) {
            return 70032;
        }

        final HttpPost httpPost;
        try {
            httpPost = new HttpPost(normalizedUrl);
        } catch (IllegalArgumentException e) {
            ErrorReportLogger.logDebug(TAG, "IllegalArgumentException: Url = " + normalizedUrl);
            return 50011;
        }

        // Encoded with the platform default charset. The byte count, not the character count,
        // becomes the content length, so multi-byte text gets its full length.
        final byte[] bodyBytes = body.getBytes();
        final InputStreamEntity entity = new InputStreamEntity(new ByteArrayInputStream(bodyBytes), bodyBytes.length);
        entity.setContentType(contentType);
        httpPost.setEntity(entity);

        // Only stored; sending it needs a separate call such as execute(request) or
        // executeWithRange.
        request = httpPost;

        return 0;
    }

    /**************************************************************************************************
     * {@link #getBodyStream()}と同じ。
     *************************************************************************************************/
    public InputStream getBody() throws IOException {
        return getBodyStream();
    }

    /**************************************************************************************************
     * レスポンスのコンテントタイプを取得する。
     * 
     * @return 正常時：コンテンツタイプ,異常時：null
     *************************************************************************************************/
    public String getContentType() {
        Header[] contentTypeHeader;
        String contentType = null;

        if(null == response) {
            ErrorReportLogger.logError(TAG, "response == null.");
        } else {
            contentTypeHeader = response.getHeaders(CONTENT_TYPE_HEADER);
            // Exactly one Content-Type header is required; otherwise null is returned.
            if (contentTypeHeader.length == 1) {
                contentType = contentTypeHeader[0].getValue().toLowerCase();
                // Lowercased and stripped of spaces so that comparisons are exact; for example,
                // "Text/HTML; charset=UTF-8" becomes "text/html;charset=utf-8".
                contentType = contentType.replaceAll(" ", "");
            } else {
                ErrorReportLogger.logDebug(TAG, "contentTypeHeader != 1");
                contentType = null;
            }
        }
        return contentType;
    }

    /**************************************************************************************************
     * レスポンスのボディ部分を取得する。
     * 
     * @return ボディのInputStream、異常時はnull
     *************************************************************************************************/
    public InputStream getBodyStream() throws IOException {
        InputStream body = null;
        HttpEntity entity;
        
        if(null == response) {
            ErrorReportLogger.logError(TAG, "response == null.");
        } else {
            entity = response.getEntity();

            try {
                // Returned directly and not stored in the stream fields, so readBody and
                // closeStreams do not manage it; the caller must close it.
                body = entity.getContent();
            } catch (IllegalStateException e) {
                ErrorReportLogger.logError(TAG, "IllegalStateException: getBody");
                e.printStackTrace();
            } catch (IOException e) {
                ErrorReportLogger.logError(TAG, "IOException: getBody");
                e.printStackTrace();
            }
            
        }
        
        return body;
    }

    /*
     * 入力ストリームを開いて読み込み、データを格納する。
     */
    private int readFromStream(byte[] inCache, int length) throws SyncException {
        // A failure to open the stream on the resumed response is reported as 130/30013.
        if (!openStreams()){
            throw new SyncException(new SyncState(130,
                    30013));
        }
        int httpBodySize;
        try {
            // A second failure here is not retried again; it becomes 250/30014 for the caller of
            // readBody.
            httpBodySize = bufferedStream.read(inCache, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SyncException(new SyncState(250, 30014));
        }
    
        return httpBodySize;

    }
    
    /*
     * @param inCache 受信データの格納先バッファ
     * @param length 読み込むHTTPボディ部の格納数の最大サイズ
     * @param destFilename レジューム用ファイル名/フルパス
     * @return 読み込みバイト数を返す
     * @throws SyncException
     */
    private int resumeFromFile(byte[] inCache, int length, String destFilename) throws SyncException {
        // ネットワーク断後のリトライ時に使用するためにファイルサイズを取得しておく.
        final File medFileForResume = new File(destFilename);
        // The resume offset comes from the destination file, so a missing file fails with
        // 220/20008 instead of downloading again from the start.
        if(false == medFileForResume.exists()){
            throw new SyncException(new SyncState(220,
                    20008 ));            
        }

        // For example, a file holding 1,048,576 bytes makes the retry request "bytes=1048576-".
        final long size_backup = medFileForResume.length();
        int httpBodySize = retryRequest(inCache, length,size_backup);

        return httpBodySize;
    }
    
    /*
     * <Content-Range>ヘッダを分析し、現在ブロックデータのサイズを返す。
     * 
     * @param contentRange ヘッダの値
     * @return 転送しようとしているサイズを返す。負数はエラー
     */
    private long parseContentRange(String contentRange) {
        long result = -1;
        // The delimiter is the character class from space to slash, which includes space, hyphen
        // and slash, so "bytes 100-199/1000" splits into "bytes", 100, 199 and 1000.
        Scanner scan = new Scanner(contentRange).useDelimiter("[ -/]");
        if (scan.hasNext() && scan.next().equalsIgnoreCase("bytes")) {
            if (scan.hasNextLong()) {
                final long beginByte = scan.nextLong();
                if (scan.hasNextLong()) {
                    final long endByte = scan.nextLong();
                    // A numeric total must follow, although it is only logged. If it is missing,
                    // or the unit is not "bytes", -1 is returned.
                    if (scan.hasNextLong()) {
                        ErrorReportLogger.logVerbose(TAG, SyncHttpConnection.CONTENT_RANGE_HEADER + ": bytes " + beginByte + "-" + endByte + "/" + scan.nextLong());
                        // Both ends count, so 100 through 199 gives 199 - 100 + 1 = 100 bytes.
                        result = endByte - beginByte + 1;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Returns null for a null URL, a scheme other than http or https, or a URI syntax error; the
     * reason is logged but not returned.
     */
    private String normalizeUrl(String url) {
        String normalizedUrl = null;
        if(null != url){
            final boolean isHttpUrl = URLUtil.isHttpUrl(url);
            final boolean isHttpsUrl = URLUtil.isHttpsUrl(url);
            if(isHttpUrl || isHttpsUrl){
                try {
                    normalizedUrl = DbValueUtils.normalizeUri(url);
                } catch (URISyntaxException e) {
                    ErrorReportLogger.logWarn(TAG, "URISyntaxException");
                    e.printStackTrace();
                }
            }else{
                ErrorReportLogger.logWarn(TAG, "false == URLUtil.isHttpUrl(url) && false == URLUtil.isHttpsUrl(url)");
            }
        }
        return normalizedUrl;
    }
}
