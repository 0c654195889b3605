/*
 * Checks whether a URL's host equals the configured server host or lies under it as a subdomain.
 * Null and malformed URLs are rejected.
 */
package jp.co.welrirel.bsfw.utils;

import java.net.MalformedURLException;
import java.net.URL;

import android.content.Context;

import jp.co.welrirel.bsfw.server.ActivationServer;

/**
 * URLのホストがサーバ通信のホスト（またはそのサブドメイン）かを判定する.<br>
 * ServerConfig.isPermittedUrlと同じ規則.<br>
 */
public class HostMatcher {
    private static final String TAG = "HostMatcher";
    private static final String ALNUM_PATTERN = "^[0-9a-zA-Z]+$";

    public static boolean isAllowedUrl(Context context, String url) {
        if (url == null) {
            return false;
        }
        String aHost;
        try {
            aHost = new URL(url).getHost();
        } catch (MalformedURLException e) {
            ErrorReportLogger.logWarn(TAG, "urlformat wrong: url = " + url);
            return false;
        }
        // The host setting may carry a port (host:port); only its host part is compared.
        final String host = ActivationServer.getHost(context).split(":")[0];
        if (aHost.equals(host)) {
            return true;
        }
        // Subdomain case: a host setting of example.com:8080 gives example.com. cdn.example.com
        // then passes, badexample.com fails because it lacks the dot, and .example.com fails the
        // alphanumeric first-character check.
        return aHost.length() > 0 && aHost.substring(0, 1).matches(ALNUM_PATTERN)
                && aHost.endsWith("." + host);
    }
}
