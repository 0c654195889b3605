/*
 * Registered on the page as adobj; each @JavascriptInterface method forwards to the AdBaseWebView
 * it was built with and returns an int code or a JSON string. getCreativeInfo packs a CreativeInfo
 * into JSON with result success, or falls back to the fault literal. writeLog splits one
 * separator-joined string into the array that AdBaseWebView.writeLog expects and swallows any
 * AdLogException. The page can fetch the separator through getLogSparater.
 */
package jp.co.welrirel.admodule.adwebview;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

class AdJsBind {
	/**
	 * writeLog splits on its own copy of this literal, so the two must stay equal.
	 */
	private static final String LOG_SPARATER = "@,@";
	private final AdBaseWebView mView;

	public AdJsBind(AdBaseWebView view) {
		mView = view;
	}

	@JavascriptInterface
	public final String getLogSparater() {
		return LOG_SPARATER;
	}

	@JavascriptInterface
	public final int adNotify(String type, String param) {
		int result = -1;
		if (mView != null) {
			result = mView.adNotify(type, param);
		}
		return result;
	}

	@JavascriptInterface
	public final int changeSize(int width, int height) {
		int result = -1;
		if (mView != null) {
			result = mView.changeSize(width, height);
		}
		return result;
	}

	@JavascriptInterface
	public final String getCreativeInfo(String adId, String info) {
		String text = null;
		// Used only to log how long the lookup took.
		long time = System.currentTimeMillis();
		if (mView != null) {
			CreativeInfo creativeInfo = mView.getCreativeInfo(adId, info);
			JSONObject json = new JSONObject();
			if ((creativeInfo != null) && (json != null)) {
				try {
					json.put("result", "success");
					json.put("creativeUrl", creativeInfo.getCreativeUrl());
					json.put("linkTargetUrl", creativeInfo.getLinkTargetUrl());
					json.put("mime_type", creativeInfo.getMimeType());
					json.put("logParam", creativeInfo.getLogParam());
					text = json.toString();
				} catch (JSONException e) {
					AdWebView.logException(e);
				}
			}
		}

		if (text == null) {
			// Must match the literal that AdWebView.showIfAvailable compares against.
			text = new String("{ \"result\":\"fault\" }");
		}

		AdWebView.log("<CreativeInfo>adId[" + adId + "] / info[" + info + "]");
		AdWebView.log("<CreativeInfo>(" + (System.currentTimeMillis() - time)
				+ "ms)" + text);

		return text;
	}

	@JavascriptInterface
	public final int launchApp(String appName, String appParam) {
		int result = -1;
		if (mView != null) {
			result = mView.launchApp(appName, appParam);
		}
		return result;
	}

	@JavascriptInterface
	public final String getHostInfo(String infoName) {
		String fault = "{ \"result\":\"fault\" }";
		if (mView != null) {
			return mView.getHostInfo(infoName);
		} else {
			return fault;
		}
	}

	@JavascriptInterface
	public final void writeLog(int logType, String logParam) {
		if (mView != null) {
			if (logParam == null) {
				return;
			}
			try {
				// Example: "ad1@,@@,@guest" gives ["ad1", "", "guest"], and the guest value then
				// skips writing. Trailing empty pieces are dropped by split.
				String[] logParamArray = logParam.split("@,@");
				switch (logType) {
				case AdHostCallback.LOG_TYPE_START:
					mView.writeLog(AdHostCallback.LOG_TYPE_START, logParamArray);
					break;
				case AdHostCallback.LOG_TYPE_END:
					mView.writeLog(AdHostCallback.LOG_TYPE_END, logParamArray);
					break;
				case AdHostCallback.LOG_TYPE_OTHER:
					mView.writeLog(AdHostCallback.LOG_TYPE_OTHER, logParamArray);
					break;

				default:
					// An unsupported type is only logged, never forwarded.
					AdWebView.log("writeLog block (logType=" + logType + ",logParam=" + logParam + ")");
					break;
				}
			} catch (AdLogException e) {
				// writeLog returns void, so the page gets no sign of this failure.
				AdWebView.log("writeLog failed (logType=" + logType + ",logParam=" + logParam + ")");
			}

		}
	}
}
