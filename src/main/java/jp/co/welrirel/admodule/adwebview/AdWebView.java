/*
 * Connects AdBaseWebView to AdHostCallbackImpl and decides whether the ad is shown.
 * showIfAvailable asks the bridge for a creative for the code built from "0002". It hides the view
 * on the fault reply; otherwise it shows the view and loads the bundled ad page.
 */
package jp.co.welrirel.admodule.adwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.welrirel.admodule.admanager.adcode.AdDownloader;

public class AdWebView extends AdBaseWebView {
	public final static String DEFAULT_AD_URL = "file:///android_asset/adfiles/normal_mt2sp.html";

	public AdWebView(Context context, AttributeSet attrs) {
		super(context, attrs, new AdHostCallbackImpl());
		log("AdWebView instance　!!!");
	}

	/**
	 * 広告取得可能な場合に表示する。
	 *
	 * @return 広告表示可否
	 */
	public boolean showIfAvailable() {
		boolean result = false;

		// Cleared first, so the previous content is gone whichever way the check goes.
		clearView();
		AdJsBind jsBind = getJsBind();
		if (jsBind != null) {
			String hostInfo = jsBind.getCreativeInfo(
					AdDownloader.makeAdCode(context, "0002"), "");
			// Exact string match against the fault literal returned by AdJsBind.getCreativeInfo.
			if (hostInfo.compareTo("{ \"result\":\"fault\" }") == 0) {
				// 取得できていない場合は表示しない
				setVisibility(View.GONE);
				log("AdWebView instance:GONE");
			} else {
				// 取得できた場合は表示する
				setVisibility(View.VISIBLE);
				loadUrl(DEFAULT_AD_URL);
				log("AdWebView instance:VISIBLE");
				result = true;
			}
		}
		return result;
	}
}
