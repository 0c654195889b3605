/*
 * Sends requests to the activation server's cloud shelf endpoints for login, backup, single
 * restore and full restore, and returns the outcome as an HttpResult holding a success flag, a "B"
 * error code and the body. Each public call builds its URL from ActivationServer.getHost and goes
 * through sendPostRequest or sendGetRequest into execute. execute attaches cookies from the shared
 * WebView CookieManager, runs a new client, reads the body under a size cap and maps the status to
 * a code. A B2401 answer triggers login2 and one resend, and backup2 and downloadAll2 also resend
 * once on the codes that isRetryableError accepts.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.util.log.LogUtil;


public class CloudShelfHttpConnection {
	
	private static final String TAG = "BMHttpConnection";
	private Context context = null;
	/**
	 * Both timeouts are in milliseconds: 10 s to connect and 30 s of socket inactivity, applied in
	 * createHttpParams.
	 */
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int SOCKET_TIMEOUT_MS = 30000;
	private static final String COOKIE_HEADER = "Cookie";
	private static final String SET_COOKIE_HEADER = "Set-Cookie";
	/**
	 * Caps the body in characters of the lines read, not counting line breaks; 1048576 is 1024 ×
	 * 1024.
	 */
	static final int MAX_RESPONSE_SIZE = 1048576;
	/**
	 * These bodies mark two special 403 answers, which execute maps to B2499 and B2498.
	 */
	private static final String ERROR_CODE_BODY_PRIMARY   = "40301";
	private static final String ERROR_CODE_BODY_SECONDARY = "40303";
	
	public CloudShelfHttpConnection(Context context){
		this.context = context;
	}
	
	// Maps an I/O failure to an error code by the exception's class name.
	private String toErrorCode(IOException e) {
		// Matching runs on e.toString(), which begins with the exception's class name. Specific
		// SSL classes are therefore tested before SSLException, or an SSLHandshakeException would
		// get B1007.
		final String msg = e.toString();
		if (msg.contains("ClientProtocolException")) {
			return "B1003";
		} else if (msg.contains("HttpRetryException")) {
			return "B1004";
		} else if (msg.contains("MalformedURLException")) {
			return "B1005";
		} else if (msg.contains("SSLHandshakeException")) {
			return "B1008";
		} else if (msg.contains("SSLKeyException")) {
			return "B1009";
		} else if (msg.contains("SSLPeerUnverifiedException")) {
			return "B1010";
		} else if (msg.contains("SSLProtocolException")) {
			return "B1011";
		} else if (msg.contains("SSLException")) {
			return "B1007";
		} else if (msg.contains("SocketException")) {
			return "B1012";
		} else if (msg.contains("UnknownServiceException")) {
			return "B1013";
		} else if (msg.contains("UnknownHostException")) {
			return "B1014";
		} else if (msg.contains("UnsupportedEncodingException")) {
			return "B1015";
		} else if (msg.contains("ConnectTimeoutException")) {
			return "B1016";
		} else if (msg.contains("SocketTimeoutException")) {
			return "B1017";
		} else {
			// Any other I/O failure falls back to B1100.
			return "B1100";
		}
	}

	/**
	 * Wraps body as a UTF-8 string entity of the given content type and posts it. Failures while
	 * building the request become codes here: an unsupported charset gives B1015, a URL that
	 * HttpPost rejects with IllegalArgumentException gives B1001, and anything else gives B1200.
	 */
	private HttpResult sendPostRequest(String url, String contentType, String body) {
		HttpResult httpResult;
		
		try {
			HttpPost httpPost = new HttpPost(url);
			StringEntity entry = new StringEntity(body, "utf-8");
			entry.setContentType(contentType);
			httpPost.setEntity(entry);
			
			httpResult = execute(httpPost);
		} catch (UnsupportedCharsetException e) {
			LogUtil.error(TAG, "UnsupportedEncodingException", e);
			httpResult = new HttpResult(false, "B1015", null);
		} catch (IllegalArgumentException e) {
			LogUtil.error(TAG, "IllegalArgumentException", e);
			httpResult = new HttpResult(false, "B1001", null);
		} catch (Exception e) {
			LogUtil.error(TAG, "sendPostRequest:", e);
			httpResult = new HttpResult(false, "B1200", null);
		}
		
		return httpResult;
	}
	
	/**
	 * A new scheme registry, connection manager and client are built on each call, so connections
	 * are not reused across requests.
	 */
	private HttpResult execute(HttpRequestBase request) {
		HttpResult httpResult;
		
		final SchemeRegistry schemes = new SchemeRegistry();
		final Scheme httpScheme = new Scheme("http",
				PlainSocketFactory.getSocketFactory(),
				80);
		schemes.register(httpScheme);
		final Scheme httpsScheme = new Scheme("https",
				SSLSocketFactory.getSocketFactory(),
				443);
		schemes.register(httpsScheme);

		final CookieManager cookieManager = CookieManager.getInstance();
		// Expired cookies are dropped first so they are not sent.
		cookieManager.removeExpiredCookie();
		final String reqCookies = cookieManager.getCookie(
				request.getURI().toString());
		// When no cookie is stored for the URL, any Cookie header already on the request is
		// removed.
		if (reqCookies != null) {
			request.setHeader(COOKIE_HEADER, reqCookies);
		} else {
			request.removeHeaders(COOKIE_HEADER);
		}

		HttpParams params = createHttpParams();
		final ClientConnectionManager  mgr = new ThreadSafeClientConnManager(params, schemes);
		final HttpClient client = new DefaultHttpClient(mgr, params);

		try {
			final HttpResponse response = client.execute(request);
			final int statusCode = response.getStatusLine().getStatusCode();
			final InputStream content = response.getEntity().getContent();
			final BufferedReader rd = new BufferedReader(new InputStreamReader(content));
			final StringBuilder sb = new StringBuilder();
			String line;
			// Example: with lines of 600000 and 500000 characters, total reaches 1100000 on the
			// second line, which is above 1048576. The reader is closed and B0016 is returned with
			// an empty body, and that line is never appended.
			int total = 0;
			while ((line = rd.readLine())!= null) {
				total += line.length();
				// Bodies larger than MAX_RESPONSE_SIZE characters are rejected
				if (MAX_RESPONSE_SIZE < total) {
					rd.close();
					return new HttpResult(false, "B0016", "");
				}
				// Lines are joined without their line breaks, so a multi-line body arrives as one
				// string.
				sb.append(line);
			}
			rd.close();
			LogUtil.trace(TAG, "length = " + sb.length() + "[chars]");

			// Each Set-Cookie value is stored in the WebView CookieManager under the request URL,
			// so the WebView and later requests share the same session cookies.
			final Header[] respCookies = response.getHeaders(SET_COOKIE_HEADER);
			if(respCookies != null){
				for (int i = 0; i < respCookies.length; i++) {
					CookieManager.getInstance().setCookie(request.getURI().toString(), 
							respCookies[i].getValue());
				}
			}	
			
			LogUtil.trace(TAG, "StatusCode:", Integer.valueOf(statusCode));
			// Status mapping: 401 gives B2401, which the public calls answer with login2. 403 is
			// split by body into B2499, B2498 or B2403, 404 gives B2404, 500 gives B2500, and any
			// other non-200 status gives B2000. Only 200 succeeds, with a null code, and the body
			// is kept on failures too.
			if(statusCode == 401) {
				httpResult = new HttpResult(false, "B2401", sb.toString());
			} else if(statusCode == 403) {
				if(sb.toString().equals(ERROR_CODE_BODY_PRIMARY)) {
					httpResult = new HttpResult(false, "B2499", sb.toString());
				} else if (sb.toString().equals(ERROR_CODE_BODY_SECONDARY)) {
					httpResult = new HttpResult(false, "B2498", sb.toString());
				} else {
					httpResult = new HttpResult(false, "B2403", sb.toString());
				}
			}else if(statusCode == 404) {
				httpResult = new HttpResult(false, "B2404", sb.toString());
			} else if (statusCode == 500) {
				httpResult = new HttpResult(false, "B2500", sb.toString());
			} else if(statusCode != 200) {
				httpResult = new HttpResult(false, "B2000", sb.toString());
			} else {
				httpResult = new HttpResult(true, null, sb.toString());
			}
		} catch (IOException e) {
			// Network and protocol failures get a code from toErrorCode, an IllegalStateException
			// gives B1002, and anything else gives B1200.
			LogUtil.error(TAG, "IOException:", e);
			httpResult = new HttpResult(false, toErrorCode(e), null);
		} catch (IllegalStateException e) {
			LogUtil.error(TAG, "IllegalStateException:", e);
			httpResult = new HttpResult(false, "B1002", null);
		} catch (Exception e) {
			LogUtil.error(TAG, "httpconnction:", e);
			httpResult = new HttpResult(false, "B1200", null);
		}
		return httpResult;
	}

	// Error codes after which a request is sent once more.
	public static boolean isRetryableError(String errCode) {
		// Only these eight codes count: protocol, retry, URL, unknown service or host, encoding,
		// and both timeouts, while SSL and socket errors are left out. errCode must not be null,
		// and every failed HttpResult built in this class carries a code.
		boolean result = false;
		if (errCode.equals("B1003") ||
			errCode.equals("B1004") ||
			errCode.equals("B1005") ||
			errCode.equals("B1013") ||
			errCode.equals("B1014") ||
			errCode.equals("B1015") ||
			errCode.equals("B1016") ||
			errCode.equals("B1017")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * GET counterpart of sendPostRequest; before execute, only a rejected URL (B1001) or another
	 * exception (B1200) can occur.
	 */
	private HttpResult sendGetRequest(String url) {
		HttpResult httpResult;
		try {
			HttpGet httpGet = new HttpGet(url);
			
			httpResult = execute(httpGet);
		} catch (IllegalArgumentException e) {
			LogUtil.error(TAG, "IllegalArgumentException", e);
			httpResult = new HttpResult(false, "B1001", null);
		} catch (Exception e) {
			LogUtil.error(TAG, "sendGetRequest:", e);
			httpResult = new HttpResult(false, "B1200", null);
		}
		
		return httpResult;
	}
	
	/**
	 * Posts the three values loaded from SecureStorage as a form body to /cshelf/login. If any of
	 * them is null, no request is sent and B0009 is returned.
	 */
	public HttpResult login2() {
		LogUtil.trace(TAG, "login()");
		String url = "https://" + ActivationServer.getHost(context) + "/cshelf/login";
		String userId = SecureStorage.loadSecret(context);
		String key = SecureStorage.loadBackupSecret(context);
		String tid = SecureStorage.loadLegacySecret(context);
		String param;
		HttpResult httpResult;
		
		if(userId != null && key != null && tid != null){
			param = "userid=" + userId + "&password=" + key +
					"&tid=" + tid;
			httpResult = sendPostRequest(url, "application/x-www-form-urlencoded", param);
			if (httpResult.isSuccess() == false && 
				httpResult.getErrorCode() == "B2498") {
				LogUtil.error(TAG, "delete tid");
				SecureStorage.verifyStoredSecret(context);
			}
		}else{
			LogUtil.error(TAG, "login parameter null");
			httpResult = new HttpResult(false, "B0009", null);
		}
		return httpResult;	
	}
	/**
	 * Posts json to the force-backup endpoint. The first post is sent, and on B2401 login2 runs,
	 * with one repost only if the login succeeded. If the latest result then has a retryable code,
	 * one more post is sent. A failed login's code also drives that retry: a login ending in B1017
	 * leads to a backup repost without a new login.
	 */
	public HttpResult backup2(String json) {
		LogUtil.trace(TAG, "backup()");
		HttpResult httpResult;
		if(json != null){
			final String url = "https://" + ActivationServer.getHost(context)
				+ "/cshelf/mkbackup" + "?cmd=backup&mode=force";
			httpResult = sendPostRequest(url, "application/octet-stream", json);
			if(httpResult.isSuccess() == false && 
				httpResult.getErrorCode() == "B2401") {
					httpResult = login2();
					if(httpResult.isSuccess() == true){
						httpResult = sendPostRequest(url, "application/octet-stream", json);
					}
			}
			if (httpResult.isSuccess() == false &&
				isRetryableError(httpResult.getErrorCode())) {
				LogUtil.trace(TAG, "retry backup");
				httpResult = sendPostRequest(url, "application/octet-stream", json);
			}
			
		}else{
			LogUtil.error(TAG, "backup parameter null");
			httpResult = new HttpResult(false, "B0009", null);
		}
		return httpResult;
	}
	/**
	 * Restores by GET, with contents and serialNumber placed into the query as given. It logs in
	 * again on B2401 like backup2, but has no retry for other codes.
	 */
	public HttpResult download2(String contents, String serialNumber) {
		LogUtil.trace(TAG, "download()");
		HttpResult httpResult = null;
		if(contents != null && serialNumber != null){
			final String url = "https://" + ActivationServer.getHost(context) + "/cshelf/mkrestore"
					+ "?cmd=restore&contents=" + contents + "&id=" + serialNumber;
			httpResult = sendGetRequest(url);
			if (httpResult.isSuccess() == false &&
				httpResult.getErrorCode() == "B2401") {
				httpResult = login2();
				if(httpResult.isSuccess() == true){
					httpResult = sendGetRequest(url);
				}
			}
		}else{
			LogUtil.error(TAG, "download parameter null");
			httpResult = new HttpResult(false, "B0009", null);
		}
		return httpResult;
	}
	
	/**
	 * Same flow as backup2, including the retry, against the full-restore endpoint.
	 */
	public HttpResult downloadAll2(String json) {
		LogUtil.trace(TAG, "downloadAll()");
		
		HttpResult httpResult;
		
		if (json != null) {
			final String url = "https://" + ActivationServer.getHost(context)
					+ "/cshelf/mkrestoreall"
					+ "?cmd=restore&mode=force";
			httpResult = sendPostRequest(url, "application/octet-stream", json);
			if (httpResult.isSuccess() == false && 
				httpResult.getErrorCode() == "B2401") {
				httpResult = login2();
				if (httpResult.isSuccess() == true) {
					httpResult = sendPostRequest(url, "application/octet-stream", json);
				}
			}
			if (httpResult.isSuccess() == false &&
				isRetryableError(httpResult.getErrorCode())) {
				LogUtil.trace(TAG, "retry download");
				httpResult = sendPostRequest(url, "application/octet-stream", json);
			}
		} else {
			LogUtil.error(TAG, "backupAll parameter null");
			httpResult = new HttpResult(false, "B0009", null);
		}
		return httpResult;
	} 
	
	private HttpParams createHttpParams(){
		final HttpParams params = new BasicHttpParams();
	    // The user agent comes from UserAgentBuilder for this context.
	    HttpProtocolParams.setUserAgent(params, UserAgentBuilder.buildUserAgent(context));
	    HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
	    HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
	    // Redirects are followed automatically, including circular ones, up to 10 per request.
	    params.setBooleanParameter("http.protocol.handle-redirects", true);
	    params.setBooleanParameter("http.protocol.allow-circular-redirects", true);
	    params.setIntParameter("http.protocol.max-redirects", 10);
		return params;
	}
}
