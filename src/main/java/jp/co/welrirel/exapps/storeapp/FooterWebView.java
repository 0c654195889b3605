/*
 * A web view for the footer area with JavaScript, plugins, wide viewport and overview loading
 * turned on and password saving turned off. Before each load it picks one of two user-agent
 * strings from the secret status in SecureStorage. A press on the page makes the scrollbars
 * appear.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.util.log.LogUtil;

public class FooterWebView extends WebView
{
	private static final String TAG = "FooterWebView";

	/**
	 * Kept from the constructor so loadUrl can change the user agent directly.
	 */
	private WebSettings settings = null;

	private Context context = null;

	/**
	 * Both user agents stay null until their setters run; loadUrl passes the chosen one on as it
	 * stands.
	 */
	private String normUserAgent = null;

	private String guestUserAgent = null;

	public FooterWebView(Context context)
	{
		this(context, null);
	}

	public FooterWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;

		setVerticalScrollbarOverlay(true);

		settings = getSettings();
		// 初期フォーカスを要求しない
		settings.setNeedInitialFocus(false);
		// パスワード保存を行わない
		settings.setSavePassword(false);
		// JavaScript動作可能に変更
		settings.setJavaScriptEnabled(true);
		// Plugins機能有効
		settings.setPluginsEnabled(true);
		// webviewのテキストサイズモードを標準に設定
		settings.setTextSize(WebSettings.TextSize.valueOf("NORMAL"));

		// Wide viewport with overview mode makes a page load zoomed out to fit the width of the
		// view.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	/**
	 * webに表示されるスクロールバーを点灯させる
	 */
	public void flashScrollbars()
	{
		awakenScrollBars();
	}

	@Override
	public void loadUrl(String url)
	{
		int uasterStatus = SecureStorage.getSecretStatus(context);
		String uasterString = null;
		// Status 0 selects the normal agent; any other value selects the guest agent.
		if (uasterStatus == 0)
		{
			uasterString = normUserAgent;
		} else
		{
			uasterString = guestUserAgent;
		}
		settings.setUserAgentString(uasterString);
		LogUtil.trace(TAG, "loadUrl", "IdStore.checkActivation(context) = 0, UA =", uasterString);

		// The agent is set before the load so it applies to this request.
		super.loadUrl(url);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 画面タッチ
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// スクロールバーを点灯させる
			awakenScrollBars();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * @param guestUserAgent
	 *            ゲストUserAgent
	 */
	public void setMGuestUserAgentString(String guestUserAgent)
	{
		this.guestUserAgent = guestUserAgent;
	}

	/**
	 * @param normUserAgent
	 *            非ゲストUserAgent
	 */
	public void setMNormUserAgentString(String normUserAgent)
	{
		this.normUserAgent = normUserAgent;
	}

}
