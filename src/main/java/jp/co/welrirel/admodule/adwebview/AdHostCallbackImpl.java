package jp.co.welrirel.admodule.adwebview;

import android.net.Uri;
import android.os.Handler;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class AdHostCallbackImpl implements AdHostCallback {
	public static final String BROWSER_JUMP_PREFIX = "jump://browser?"; //$NON-NLS-1$
	public static final String STOREAPP_JUMP_PREFIX = "jump://storeapp?"; //$NON-NLS-1$
	public static final String VIEWER_JUMP_PREFIX = "jump://viewer?"; //$NON-NLS-1$
	public static final String SCHEME_HTTP = "http"; //$NON-NLS-1$
	public static final String SCHEME_HTTPS = "https"; //$NON-NLS-1$

	public static final String URL_PARAM_PREFIX = "url="; //$NON-NLS-1$
	public static final String SCHEME_BOOK = "book"; //$NON-NLS-1$

	private final static String VISIBILITY_TYPE  = "visibility";
	private final static String VISIBLE_VALUE    = "visible";
	private final static String INVISIBLE_VALUE  = "invisible";

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs this object.
	 */
	private final Handler handler = new Handler();

	/**
	 * Returns an empty string when str lacks url=. An empty string has no scheme, so the open
	 * methods then return RESULT_ERROR.
	 */
	private String extractUrl(String str) {
		String url = ""; //$NON-NLS-1$
		if (str.startsWith(URL_PARAM_PREFIX)) {
			url = str.substring(URL_PARAM_PREFIX.length());
		}
		return url;
	}

	/**
	 * ブラウザを起動します。
	 *
	 * @param view
	 *            ホスト画面のWebView
	 * @param url
	 *            ロードすべきhttpアドレス
	 * @return RESULT_OK: 起動成功 / RESULT_ERROR: 失敗
	 */
	private int openBrowserJump(AdBaseWebView view, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		AdWebView.logObject(this, "scheme = " + scheme);
		// Only http and https pass, and the match is case-sensitive.
		if (scheme != null && ((SCHEME_HTTP.compareTo(scheme) == 0) || (SCHEME_HTTPS.compareTo(scheme) == 0))) {
			return view.openBrowser(url);
		} else {
			return RESULT_ERROR;
		}
	}

	/**
	 * ストアアプリを起動します。
	 *
	 * @param view
	 *            ホスト画面のWebView
	 * @param url
	 *            ロードすべきhttpアドレス
	 * @return RESULT_OK: 起動成功 / RESULT_ERROR: 失敗
	 */
	private int openStoreJump(AdBaseWebView view, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		AdWebView.logObject(this, "scheme = " + scheme);
		if (scheme != null && ((SCHEME_HTTP.compareTo(scheme) == 0) || (SCHEME_HTTPS.compareTo(scheme) == 0))) {
			return view.openStore(url);
		} else {
			return RESULT_ERROR;
		}
	}

	/**
	 * 電子書籍ビューアーを起動します。
	 *
	 * @param view
	 *            ホスト画面のWebView
	 * @param appParam
	 *            ビューアーに渡すパラメータを含むURL
	 * @return RESULT_OK: 起動成功 / RESULT_ERROR: 失敗
	 */
	private int openViewerJump(AdBaseWebView view, String appParam) {
		AdWebView.logObject(this, "viewer");
		// The url= prefix is cut by length without checking it. A shorter string throws
		// IndexOutOfBoundsException, which launchApp catches.
		String appParameter = appParam.substring(URL_PARAM_PREFIX.length());
		Uri uri = Uri.parse(appParameter);
		String scheme = uri.getScheme();
		AdWebView.logObject(this, "viewer" + scheme);
		if (scheme != null && (SCHEME_BOOK.compareTo(scheme) == 0)) {
			String[] parms = appParameter.split("&");
			return view.openViewer(parms);
		} else {
			return RESULT_ERROR;
		}
	}

	@Override
	public int changeSize(AdBaseWebView view, int width, int height) {
		AdWebView.log("changeSize(width = " + width + ", height = " + height + ")");
		return RESULT_ERROR;
	}

	@Override
	public int adNotify(AdBaseWebView view, String type, String param) {
		AdWebView.log("adNotify(type = " + type + ", param = " + param + ")");
		if ((view != null) && (type != null) && (param != null)) {
			if (type.compareTo(VISIBILITY_TYPE) == 0) {
				if (param.compareTo(VISIBLE_VALUE) == 0) {
					// "invisible" maps to GONE, so the view also gives up its layout space.
					handler.post(new Timeline(view, View.VISIBLE));
					AdBaseWebView.logObject(this,"setVisibility(View.VISIBLE)");

					return RESULT_OK;
				} else if (param.compareTo(INVISIBLE_VALUE) == 0) {
					handler.post(new Timeline(view, View.GONE));
					AdBaseWebView.logObject(this,"setVisibility(View.GONE)");

					return RESULT_OK;
				}
			}
		}
		return RESULT_ERROR;
	}

	@Override
	public Map getHostInfo(AdBaseWebView view, String infoName) {
		AdWebView.log("getHostInfo(infoName = " + infoName + ")");
		if ((view != null) && (infoName != null)) {
			String infoValue = null;
			HashMap<String, String> params = null;
			try {
				if (infoName.compareTo(HOST_INFO_MODEL) == 0) {

					// A null model leaves params null, which produces a fault reply.
					infoValue = view.getDeviceModel();
					if (infoValue != null) {
						params = new HashMap<String, String>();
						params.put(infoName, infoValue);
					}

				} else if (infoName.compareTo(HOST_INFO_DISPLAY_CLASS) == 0) {

					params = new HashMap<String, String>();
					String[] result = view.getDisplaySpec();
					// Expects getDisplaySpec to return at least three elements, in the order
					// class, width, height.
					params.put(infoName, result[0]);
					params.put("width", result[1]);
					params.put("height", result[2]);

				} else if (infoName.compareTo(HOST_INFO_ADVERTISER_ID) == 0) {

					String special = view
							.getAdCodeData("0000");
					String general = view
							.getAdCodeData("0001");
					// Both codes must resolve. The reply then lists "0000,0001" under infoName,
					// with the resolved values under special and general.
					if ((special != null) && (general != null)) {
						params = new HashMap<String, String>();
						String key = "0000,0001";
						params.put(infoName, key);
						params.put(ADVERTISER_SPECIAL_KEY, special);
						params.put(ADVERTISER_GENERAL_KEY, general);
					}

				}
			} catch (UnsupportedOperationException e) {
				AdWebView.logException(e);
			} catch (ClassCastException e) {
				AdWebView.logException(e);
			} catch (IllegalArgumentException e) {
				AdWebView.logException(e);
			}
			// Null for an unknown infoName or when a lookup threw one of the caught exceptions.
			return params;
		}
		return null;
	}

	@Override
	public void writeLog(AdBaseWebView view, int creativeId, int adId, int logId) {
		AdWebView
				.log("writeLog(creativeId = " + creativeId + ", adId = " + adId + ", logId = " + logId + ")");
	}

	@Override
	public int launchApp(AdBaseWebView view, String appName, String appParam) {
		AdWebView.log("launchApp(appName = " + appName + ", appParam = " + appParam + ")");
		if ((view == null) || (appName == null) || (appParam == null)
				|| (appName.compareTo(APP_BROWSER) != 0)) {
			return RESULT_ERROR;
		}
		// アプリ移動禁止状態であれば何もしない
		if (!view.canNavigateInside()) {
			return RESULT_ERROR;
		}
		try {
			if (appParam.startsWith(BROWSER_JUMP_PREFIX)) {
				String url = appParam.substring(BROWSER_JUMP_PREFIX.length());
				AdWebView.logObject(this, url);
				return openBrowserJump(view, extractUrl(url));
			} else if (appParam.startsWith(STOREAPP_JUMP_PREFIX)) {
				String url = appParam.substring(STOREAPP_JUMP_PREFIX.length());
				AdWebView.logObject(this, url);
				return openStoreJump(view, extractUrl(url));
			} else if (appParam.startsWith(VIEWER_JUMP_PREFIX)) {
				String url = appParam.substring(VIEWER_JUMP_PREFIX.length());
				AdWebView.logObject(this, url);
				openViewerJump(view, url);
				return RESULT_OK;
			} else {
				AdWebView.logObject(this, appParam);
				// Anything without a jump prefix is taken as a direct URL and must itself be http
				// or https.
				return openBrowserJump(view, appParam);
			}
		} catch (IndexOutOfBoundsException e) {
			AdWebView.logException(e);
		}
		return RESULT_ERROR;
	}
}
