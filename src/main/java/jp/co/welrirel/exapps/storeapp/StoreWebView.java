/*
 * A web view for store pages that forwards its page events to a list of PageStateListener objects.
 * Its own WebViewClient and WebChromeClient turn page start, page finish, SSL error, URL override
 * and progress callbacks into listener calls, and size changes are passed on the same way. loadUrl
 * picks a normal or guest user agent from SecureStorage and records the page shown before the
 * load, which listeners read through getPrevUrl. Listeners are added here but never removed.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import java.util.ArrayList;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.util.log.LogUtil;

public class StoreWebView extends WebView {
    private static final String TAG = "StoreWebView";

    /**
     * ArrayList pageListeners
     */
    ArrayList<PageStateListener> pageListeners = new ArrayList<PageStateListener>();

    /**
     * WebSettings settings
     */
    private WebSettings settings = null;

    /**
     * String prevUrl
     */
    private String prevUrl = "";

    /**
     * Context context
     */
    private Context context = null;

    /**
     * String normUserAgent
     */
    private String normUserAgent = null;

    /**
     * String guestUserAgent
     */
    private String guestUserAgent = null;

    /**
     * コンストラクタ
     * @param context context
     */
    public StoreWebView(Context context) {
        // A null attribute set goes to the two-argument constructor, where all setup happens.
        this(context, null);
    }

    /**
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     */
    public StoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // The clients are instance fields declared further down, but Java runs field initializers
        // before the constructor body, so both already exist here.
        this.setWebChromeClient(chromeClient);
        this.setWebViewClient(pageClient);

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

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Unlike the footer view, this one allows zooming with the built-in controls.
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
    }

    /**
     *
     * @return String
     */
    public String getPrevUrl() {
        // An empty string until the first loadUrl, then whatever getUrl returned at that call.
        return prevUrl;
    }

    /**
     * @param listener
     *            PageStateListener
     */
    public void addPageStateListener(PageStateListener listener) {
        // Null listeners are dropped; a listener added twice is called twice.
        if (listener != null) {
            pageListeners.add(listener);
        }
    }

    /**
     * webに表示されるスクロールバーを点灯させる
     */
    public void flashScrollbars() {
        awakenScrollBars();
    }

    @Override
    public void loadUrl(String url) {
        int uasterStatus = SecureStorage.getSecretStatus(context);
        String uasterString = null;
        // Status 0 selects the normal user agent, and any other value selects the guest one.
        if (uasterStatus == 0) {
            uasterString = normUserAgent;
        } else {
            uasterString = guestUserAgent;
        }
        settings.setUserAgentString(uasterString);
        LogUtil.trace(TAG, "loadUrl", "IdStore.checkActivation(context) = 0, UA =", uasterString);
        // Saved before super.loadUrl, so getUrl still returns the page being left.
        setPrevUrl(getUrl());
        super.loadUrl(url);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        // Listeners get the new and old sizes before the inherited handling runs.
        for (PageStateListener listener : pageListeners) {
            listener.onPageViewSizeChanged(w, h, ow, oh);
        }
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 画面タッチ
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // スクロールバーを点灯させる
            awakenScrollBars();
        }
        return super.onTouchEvent(event);
    }

    /**
     * @param guestUserAgent
     *            ゲストUserAgent
     */
    public void setMGuestUserAgentString(String guestUserAgent) {
        this.guestUserAgent = guestUserAgent;
    }

    /**
     * @param normUserAgent
     *            非ゲストUserAgent
     */
    public void setMNormUserAgentString(String normUserAgent) {
        this.normUserAgent = normUserAgent;
    }

    /**
     * @param url
     *            prevUrl
     */
    public void setPrevUrl(String url) {
        prevUrl = url;
    }

    /**
     * WebViewClient pageClient
     */
    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overrideFlag = false;
            for (PageStateListener listener : pageListeners) {
                overrideFlag = listener.shouldOverrideUrlLoading(view, url);
            }
            // A true result claims the URL; otherwise the default WebViewClient decision applies.
            if (overrideFlag) {
                return overrideFlag;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The inherited callback runs first, then each listener in the order it was added.
            super.onPageStarted(view, url, favicon);
            for (PageStateListener listener : pageListeners) {
                listener.onPageStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            for (PageStateListener listener : pageListeners) {
                listener.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // Resolving the handler is left to the listeners; StoreAppPageListener cancels it from
            // its dialog.
            for (PageStateListener listener : pageListeners) {
                listener.onReceivedSslError(view, handler, error);
            }
        }
    };

    /**
     * WebChromeClient chromeClient
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress runs from 0 to 100, and StoreAppPageListener treats 100 as the end of a
            // load.
            super.onProgressChanged(view, progress);
            for (PageStateListener listener : pageListeners) {
                listener.onProgressChanged(progress);
            }
        }
    };

    /**
     * Callbacks that a StoreWebView user implements to follow its pages; each event is passed to
     * every registered listener in the order they were added.
     */
    public interface PageStateListener {
        /**
         * @param view WebView
         * @param url String
         * @return boolean
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url);

        /**
         * @param url 表示URL
         */
        public void onPageStarted(String url);

        /**
         * @param url 表示URL
         */
        public void onPageFinished(String url);

        /**
         * @param w 新しい幅
         * @param h 新しい高さ
         * @param oldw 古い幅
         * @param oldh 古い高さ
         */
        public void onPageViewSizeChanged(int w, int h, int oldw, int oldh);

        /**
         * @param progress 経過
         */
        public void onProgressChanged(int progress);

        /**
         * @param view View
         * @param handler SslErrorHandler
         * @param error SslError
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error);
    }
}
