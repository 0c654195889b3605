package jp.co.welrirel.exapps.cloudshelf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.welrirel.bsfw.utils.SchemeReceiverActivity;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

final class CloudShelfWebViewClient extends WebViewClient {
    final CloudShelfActivity activity;
    private long lastEventTime;

    CloudShelfWebViewClient(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    private boolean isExemptHost(String host) {
        boolean matched = false;
        for (String item : CloudShelfActivity.ALLOWED_HOSTS) {
            Pattern pattern = Pattern.compile(item);
            Matcher match = pattern.matcher(host);
            if (match.matches()) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.trace("CloudShelfActivity", "onPageFinished()");
        activity.progressBar.setVisibility(View.GONE);
        // Reaching the shelf URL, compared ignoring case, clears the back history, so Back cannot
        // return past the shelf page.
        if (activity.webView.getUrl() != null && activity.webView.getUrl().equalsIgnoreCase(activity.shelfUrl)) {
            activity.webView.clearHistory();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.trace("CloudShelfActivity", "onPageStarted()");
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int error, String description, String url) {
        LogUtil.trace("CloudShelfActivity", String.format("onReceivedError: %d: %s: %s", error, description, url));
        // The failed page is replaced with a blank page before the error title and the error
        // dialog are set.
        activity.webView.loadUrl("about:blank");
        activity.setIndicatorText(activity.getString(ResourceIds.load_error_title));
        activity.showDialog(CloudShelfActivity.DIALOG_ERROR_10);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        String desc = error.toString();
        LogUtil.trace("CloudShelfActivity", "onReceivedSslError: " + desc);
        // cancel() stops the load, so a page with a certificate error is not shown.
        handler.cancel();
        activity.showDialog(CloudShelfActivity.DIALOG_ERROR_12);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The URL is saved before any decision so that ReloadClickListener can load it once the
        // first-time dialog is accepted.
        activity.pendingUrl = url;

        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        // "browser://" links are opened as http in an external browser
        if (uri.getScheme() != null && uri.getScheme().equals("browser")) {
            String newUrl = uri.toString().replaceFirst("^browser://", "http://");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(newUrl));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                LogUtil.error("CloudShelfActivity", "ActivityNotFoundException");
            }
            return true;
        }

        if (host != null) {
            // Links to the local host load inside the WebView with no further checks.
            if (host.equals("localhost") || host.equals("127.0.0.1")) {
                return false;
            }
        }


        if (host != null) {
            
            if (SchemeReceiverActivity.getGalapagosScheme().equals(uri.getScheme())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    LogUtil.error("CloudShelfActivity", "ActivityNotFoundException");
                }
                return true;
            }

            if (isExemptHost(host)) {
                // For allowed hosts, no network shows an error dialog instead of loading. While
                // shouldShowFirstTimeDialog holds, the first-time dialog is shown and the load
                // waits on ReloadClickListener; otherwise the WebView loads the link itself.
                if (!activity.isNetworkConnected()) {
                    activity.showDialog(CloudShelfActivity.DIALOG_ERROR_11);
                    return true;
                }
                if (CloudShelfActivity.shouldShowFirstTimeDialog(activity.mContext)) {
                    activity.showDialog(CloudShelfActivity.DIALOG_FIRST_TIME);
                    return true;
                } else {
                    return false;
                }
                
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    LogUtil.error("CloudShelfActivity", "ActivityNotFoundException");
                }
                return true;
            }

        } else {
            // URLs without a host, such as about:blank, are left for the WebView to load.
            return false;
        }
    }
}
