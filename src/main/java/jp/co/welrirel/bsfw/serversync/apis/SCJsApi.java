/*
 * Bridge that exposes login, download and update-check calls to WebView JavaScript through
 * @JavascriptInterface methods. Each guarded call first asks the shared CodeFilterHolder whether
 * its access id is allowed, then forwards to LoginApi, DownloadApi or TimerServiceStarter. A
 * denied call does nothing, or returns false or null. The ids used are 1 for login calls, 2 for
 * the download list and start, 4 for sample downloads and 8 for update checks. The storage size
 * query has no check.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.webkit.JavascriptInterface;

import jp.co.welrirel.bsfw.serversync.ContentDownloader;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * JS向けAPIクラス
 * ・各APIクラスへmethodを中継する
 * ・CodeFilterを設定し、許可されたapiのみ実行するようにする
 */
public class SCJsApi {
    private CodeFilterHolder mPolicy = null;
    private LoginApi mLogin = null;
    private DownloadApi mDownload = null;
    /**
     * Starts the update-check timer on behalf of checkUpdates.
     */
    private TimerServiceStarter mDelivery = null;

    /**
     * The same filter is handed to login and download, so one policy governs both the checks here
     * and their error filtering. login and download must not be null.
     */
    public SCJsApi(CodeFilterHolder filter, LoginApi login, DownloadApi download, TimerServiceStarter delivery) {
        this.mPolicy = filter;

        this.mLogin = login;
        this.mLogin.setErrorFilter(filter);

        this.mDownload = download;
        this.mDownload.setErrorFilter(filter);

        this.mDelivery = delivery;
    }
    
    public SCJsApi(LoginApi login, DownloadApi download, TimerServiceStarter delivery) {
        // With no filter given, a MultiCodeFilter wrapped in a holder becomes the policy, and
        // login and download receive that same holder.
        this.mPolicy = new CodeFilterHolder(new MultiCodeFilter());
        
        this.mLogin = login;
        this.mLogin.setErrorFilter(mPolicy);

        this.mDownload = download;
        this.mDownload.setErrorFilter(mPolicy);
        
        this.mDelivery = delivery;
    }

    /**
     * 呼び出し元の権限チェック
     * @return true 成功(Filter未設定含む), false 失敗
     */
    private boolean checkCallingPermission(int accessId) {
        // A null policy allows every id; this can only happen when the first constructor is passed
        // a null filter.
        return (null == this.mPolicy) ? true : this.mPolicy.isAllowed(accessId);
    }
    
    /**
     * 「jsInterface activate」APIのラッパーメソッド
     * 権限チェックを実施
     * @see LoginApi
     */
    @JavascriptInterface
    public void activate(String appId, String callback) {
        // Id 1 guards every login call here; a denied call returns without any signal to the page.
        if (this.checkCallingPermission(1)) { 
            this.mLogin.activate(appId, callback);
        }
    }
    
    /**
     * 「jsInterface addDownloadList」APIのラッパーメソッド
     * 権限チェックを実施
     * @return true 追加成功, false:追加失敗
     * @see DownloadApi
     */
    @JavascriptInterface
    public boolean addDownloadList(String id, String action, String url, String title, String path, String iconUrl, String iconTitle, String iconPath, String bookInfo, String drmInfo, String localCheck, String fontInfo) {
        // A denied add returns false, the same as a failed add, so the page cannot tell the two
        // apart.
        if (!this.checkCallingPermission(2)) { return false; }
        return this.mDownload.addDownloadList(id, action, url, title, path, iconUrl, iconTitle, iconPath, bookInfo, drmInfo, localCheck, fontInfo);
    }

    @JavascriptInterface
    public void checkUpdates(String callback) {
        if (this.checkCallingPermission(8)) {
            // Id 8 is used only by this call; the callback string is passed on unchanged to the
            // timer starter.
            mDelivery.startJsTimer(callback);
        }
    }
    
    /**
     * 「jsInterface closeLoginWindow」APIのラッパーメソッド
     * 権限チェックを実施
     * @see LoginApi
     */
    @JavascriptInterface
    public void closeLoginWindow() {
        if (this.checkCallingPermission(1)) {
            this.mLogin.requestCloseApp();
        }
    }
    
    /**
     * 「jsInterface downloadSampleContent」APIのラッパーメソッド
     * 権限チェックを実施
     * @see DownloadApi
     */
    @JavascriptInterface
    public void downloadSampleContent(String contentId, String url) {
        if (this.checkCallingPermission(4)) {
            this.mDownload.downloadSampleContent(contentId, url);
        }
    }
    
    /**
     * 「jsInterface getExternalStorageAvailableSize」APIのラッパーメソッド
     * @see ContentDownloader
     */
    @JavascriptInterface
    public long getExternalStorageAvailableSize() {
        ErrorReportLogger.logVerbose(SCJsApi.class.getSimpleName(), "getExternalStorageAvailableSize()");
        long writableSize = ContentDownloader.getAvailableExternalSize();
        // A negative size is clamped to 0, so the page never sees a value below zero; for example,
        // -1 becomes 0 and 2048 stays 2048.
        writableSize = writableSize < 0 ? 0 : writableSize;
        ErrorReportLogger.logVerbose(SCJsApi.class.getSimpleName(), "writableSize = " + writableSize);
        return writableSize;
    }

    /**
     * 「jsInterface getUserId」APIのラッパーメソッド
     * 権限チェックを実施
     * @see LoginApi
     */
    @JavascriptInterface
    public String getUserId() {
        // A denied call returns null instead of an id.
        return this.checkCallingPermission(1) ? this.mLogin.getUserId() : null;
    }
    
    /**
     * 「jsInterface passwordLogin」APIのラッパーメソッド
     * 権限チェックを実施
     * @see LoginApi
     */
    @JavascriptInterface
    public void passwordLogin(String callback) {
        if (this.checkCallingPermission(1)) {
            this.mLogin.passwordLogin(callback);
        }
    }
    
    /**
     * 「jsInterface reLogin」APIのラッパーメソッド
     * 権限チェックを実施
     * @see LoginApi
     */
    @JavascriptInterface
    public void reLogin() {
        if (this.checkCallingPermission(1)) {
            // The no-argument form calls reLogin, while the url form below calls reLoginWithUrl;
            // both use id 1.
            this.mLogin.reLogin();
        }
    }

    /**
     * 「jsInterface reLogin」APIのラッパーメソッド
     * 権限チェックを実施
     * @see LoginApi
     */
    @JavascriptInterface
    public void reLogin(String url) {
        if (this.checkCallingPermission(1)) {
            this.mLogin.reLoginWithUrl(url);
        }
    }
    
    /**
     * 「jsInterface setUserAccount」APIのラッパーメソッド
     * 権限チェックを実施
     * @see LoginApi
     */
    @JavascriptInterface
    public boolean setUserAccount(String userId, String password) {
        // A denied call returns false without contacting LoginApi.
        return this.checkCallingPermission(1) ? this.mLogin.setUserAccount(userId, password) : false;
    }

    /**
     * 「jsInterface startDownload」APIのラッパーメソッド
     * 権限チェックを実施
     * @return true ダウンロード開始成功, false ダウンロード開始失敗
     */
    @JavascriptInterface
    public boolean startDownload() {
        // Uses id 2, shared with addDownloadList; a denied call returns false, the same as a
        // failed start.
        return this.checkCallingPermission(2) ? this.mDownload.startDownload() : false;
    }
}
