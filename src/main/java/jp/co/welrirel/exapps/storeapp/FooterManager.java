package jp.co.welrirel.exapps.storeapp;

import android.webkit.JavascriptInterface;

import android.content.Context;

import jp.co.welrirel.bsfw.utils.HostMatcher;

/**
 * FooterManager
 */
class FooterManager {

    /** アプリケーションコンテキスト */
    private Context context;

    /** アプリ本体 */
    final StoreApp app;

    /**
     * コンストラクタ
     *
     * @param app アプリ本体
     * @param context アプリケーションコンテキスト
     */
    public FooterManager(StoreApp app, Context context) {
        this.app = app;
        this.context = context;
    }

	/**
	 * execScript
	 *
	 * @param url
	 */
	@JavascriptInterface
	public void execScript(String url) {
		// A javascript: URL is passed to the main view without a host check; any other URL must be
		// on an allowed host.
		if (isScriptUrl(url) || isAllowedUrl(url)) {
			app.loadMainUrl(url);
		}
	}

	/**
	 * loadFooter
	 *
	 * @param url
	 */
	@JavascriptInterface
	public void loadFooter(String url) {
		// Footer URLs must be on an allowed host; javascript: URLs are never loaded into the
		// footer.
		if (!isAllowedUrl(url)) {
			return;
		}
		app.loadFooterUrl(url);
		// The reveal runs on a new thread because calls from the JavaScript bridge do not arrive
		// on the UI thread.
		Thread thread = new Thread(new FooterRevealTask(this));
		thread.start();
	}

	/**
	 * loadMain
	 *
	 * @param url
	 */
	@JavascriptInterface
	public void loadMain(String url) {
		if (isAllowedUrl(url)) {
			app.loadMainUrl(url);
		}
	}

	/**
	 * ストアのドメインのURLかどうか
	 *
	 * @param url
	 * @return ストアのドメインのURLの場合true
	 */
	private boolean isAllowedUrl(String url) {
		return url != null && HostMatcher.isAllowedUrl(context, url);
	}

	/**
	 * javascript:スキームのURLかどうか
	 *
	 * @param url
	 * @return javascript:スキームの場合true
	 */
	private boolean isScriptUrl(String url) {
		String scheme = "javascript:";
		// Case-insensitive prefix match, so "JavaScript:foo()" also counts; null returns false.
		return url != null && url.regionMatches(true, 0, scheme, 0, scheme.length());
	}

}
