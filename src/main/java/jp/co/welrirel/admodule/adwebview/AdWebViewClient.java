/*
 * Keeps every link inside the ad view: it is loaded in place only when canNavigateInside allows,
 * otherwise dropped.
 */
package jp.co.welrirel.admodule.adwebview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdWebViewClient extends WebViewClient {
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (view instanceof AdWebView) {
			AdWebView.logObject(this, url);
			if (((AdWebView) view).canNavigateInside()) {
				view.loadUrl(url);
			}
		}
		return true;
	}
}
