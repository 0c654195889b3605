/*
 * Under the cache view's lock, a finished page clears the loaded flag and either carries out a
 * deferred destroy or asks for a capture. A load error tells the callback to finish the capture.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * ページ読み込みの結果をHtmlCacheViewのコールバックへ通知する.<br>
 * 読み込み中に破棄が指定されていた場合は読み込み完了後に破棄する.<br>
 */
class HtmlCacheWebViewClient extends WebViewClient {
    /**
     * HtmlCacheView
     */
    final HtmlCacheView cacheView;

    /**
     * ctor
     * @param cacheView HtmlCacheView
     */
    HtmlCacheWebViewClient(HtmlCacheView cacheView) {
        super();
        this.cacheView = cacheView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Locking the view makes the destroy-pending check and the destroy one step for any code
        // that locks the same view.
        synchronized (cacheView) {
            cacheView.urlLoaded = false;
            if (cacheView.destroyPending) {
                cacheView.destroyPending = false;
                // The flag is reset before destroy so the deferred destroy runs once, and a
                // destroyed view gets no capture request.
                cacheView.destroy();
            } else {
                try {
                    if (cacheView.cacheCallback != null) {
                        cacheView.cacheCallback.requestCapture();
                    }
                } catch (Exception e) {
                    // Callback failures are wrapped with codes 71010 and 90032 and passed to the
                    // content event listener instead of being thrown from the WebView callback.
                    XmdfException2.handleException(
                            new XmdfException2(
                                    71010,
                                    "90032",
                                    e
                                    ),
                            cacheView.contentEventListener
                        );
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        // Checks cacheCallback for null, like onPageFinished.
        if (cacheView.cacheCallback != null) {
            cacheView.cacheCallback.finishCapture();
        }
    }

}
