/*
 * At process start, creates the CookieSyncManager singleton and then removes expired cookies from
 * the WebView CookieManager.
 */
package jp.co.welrirel.bsfw.serversync;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class SCApplication extends Application {

    private static final String TAG = "SCApplication";

    @Override
    public void onCreate() {
        CookieSyncManager.createInstance(this);

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.removeExpiredCookie();
    }
}
