package jp.co.welrirel.exapps.storeapp;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface StoreWebView$PageStateListener {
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
