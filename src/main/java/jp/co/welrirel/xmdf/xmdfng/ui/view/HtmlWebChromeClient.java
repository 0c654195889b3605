/*
 * WebView chrome client that raises the web database quota when it is exceeded, up to the class's
 * storage limit.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

/**
 * WebView用のchromeClient.
 * WebStorageのサイズ計算だけをオーバーライドする
 *
 *
 */
class HtmlWebChromeClient extends WebChromeClient {

    /**
     * WebStorageの上限
     */
    private static final long WEB_STORAGE_MAX_QUOTA = 5L * 1024 * 1024;

    final HtmlWebBasicView webView;

    /**
     * ctor
     * @param webView Owner WebView
     */
    HtmlWebChromeClient(HtmlWebBasicView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public void onExceededDatabaseQuota(
            String url, String databaseIdentifier,
            long currentQuota, long estimatedSize,
            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // The estimate is doubled, then capped at 5 MiB; e.g. 1 MiB gives 2 MiB, while 3 MiB would
        // give 6 MiB and is cut to 5 MiB.
        long newQuota = estimatedSize * 2;
        quotaUpdater.updateQuota(newQuota <= WEB_STORAGE_MAX_QUOTA
                ? newQuota : WEB_STORAGE_MAX_QUOTA);
    }
}
