/*
 * Wraps a WebView that loads a URL only once the view has a non-zero size, and can render its
 * current page into a bitmap. loadContent applies viewport options and passes the URL to
 * requestLoad, which queues it as a MSG_LOAD message on loadHandler. If the view has no size yet,
 * the URL is kept in pendingUrl and onSizeChanged queues it later. releaseView clears listeners
 * and the queued load, then destroys the view at once if loadUrl was never called, or otherwise
 * only stops loading and sets destroyPending. Failures are wrapped in XmdfException2 with code
 * 71010.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

public class HtmlCacheView extends WebView {
    
    private static final int MSG_LOAD = 1;
    
    private RegistryHandle viewUtilHandle;
    private WebSettings webSettings;
    ContentEventListener contentEventListener;
    String pendingUrl;
    /**
     * Set by setHtmlSettingsParameter; makes captureBitmap scale the picture even when overview
     * mode is off in the settings.
     */
    private boolean overviewScale;
    boolean destroyPending;
    /**
     * Set by loadUrl; releaseView reads it to choose between destroying now and deferring.
     */
    boolean urlLoaded;
    Handler loadHandler;
    HtmlCaptureCallback cacheCallback;
    
    public HtmlCacheView(Context context, HtmlCaptureCallback htmlcapturecallback) {
        super(context);
        this.contentEventListener = null;
        this.pendingUrl = null;
        this.overviewScale = false;
        this.destroyPending = false;
        this.urlLoaded = false;
        this.loadHandler = new HtmlCacheHandler(this);
        this.cacheCallback = htmlcapturecallback;
        configureWebView();
    }

    // Queues the load only once the view has a size; returns false when it could not be queued.
    private boolean requestLoad(String url) throws XmdfException2 {
        boolean queued;
        queued = true;
        try {
            // Needs a width, a height, a non-empty URL and a handler; a null or empty URL returns
            // false.
            if(getWidth() != 0 && getHeight() != 0 && !TextUtils.isEmpty(url) && loadHandler != null) {
                // Only the newest URL stays queued.
                loadHandler.removeMessages(MSG_LOAD);
                Message message = loadHandler.obtainMessage(MSG_LOAD, url);
                loadHandler.sendMessage(message);
            } else {
                queued = false;
            }
        }
        catch(Exception exception) {
            throw new XmdfException2(71010, exception);
        }
        return queued;
    }
    
    private void configureWebView() {
        webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true); // JavaScript
        webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setBuiltInZoomControls(false); // ズームコントロールを非表示
        webSettings.setSupportZoom(false);
        setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Closed later by loadContent, and released by releaseView or by a failed loadContent.
        viewUtilHandle = ObjectRegistry.createHandle();
    }

    
    /**
     * Returns null when capturePicture gives nothing or an empty picture. The bitmap is the view's
     * size in RGB_565. In overview mode the picture is scaled by view width over picture width, so
     * a 960-wide picture in a 480-wide view is drawn at 0.5.
     */
    public Bitmap captureBitmap() {
        Bitmap bitmap = null;
        Picture picture = capturePicture();
        if(picture != null && picture.getWidth() > 0 && picture.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), android.graphics.Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            android.graphics.Rect rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
            canvas.clipRect(rect, android.graphics.Region.Op.REPLACE);
            if(getSettings().getLoadWithOverviewMode() || overviewScale) {
                float scale = (float)getWidth() / (float)picture.getWidth();
                canvas.scale(scale, scale);
            }
            picture.draw(canvas);
        }
        return bitmap;
    }
    
    
    public void loadContent(String url, int viewId, int binding, int effect, boolean htmlOption, boolean wideViewPort)
        throws XmdfException2 {
        try {
            try {
                // False leaves both settings as they are rather than turning them off.
                if(wideViewPort) {
                    WebSettings settings = getSettings();
                    settings.setUseWideViewPort(wideViewPort);
                    settings.setLoadWithOverviewMode(wideViewPort);
                }
                viewUtilHandle.close();
                // Kept for onSizeChanged when the view has no size yet.
                if(!requestLoad(url))
                    pendingUrl = url;
            }
            catch(Exception exception) {
                // The outer handler catches this wrap too, releases the handle and rethrows with
                // the added code 90031.
                throw new XmdfException2(71010, exception);
            }
            setWebViewClient(new HtmlCacheWebViewClient(this));
        }
        catch(Exception exception) {
            ObjectRegistry.releaseHandle(viewUtilHandle);
            viewUtilHandle = null;
            throw new XmdfException2(71010, "90031", exception);
        }
    }
    
    
    /**
     * Synchronized with loadUrl, so urlLoaded cannot change between the check and the choice
     * below.
     */
    public synchronized void releaseView() {
        pendingUrl = null;
        contentEventListener = null;
        cacheCallback = null;
        ObjectRegistry.releaseHandle(viewUtilHandle);
        viewUtilHandle = null;
        if(loadHandler != null)
            loadHandler.removeMessages(MSG_LOAD);
        if(!urlLoaded)
            destroy();
        else {
            destroyPending = true;
            stopLoading();
        }
    }
    @Override
    public void destroy() {
        setWebViewClient(null);
        super.destroy();
    }

    
    @Override
    public synchronized void loadUrl(String url) {
        // Set before the load starts, so from here on releaseView defers destruction.
        urlLoaded = true;
        super.loadUrl(url);
    }

    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // Retries the pending URL at the new size; with no pending URL, requestLoad just
            // returns false.
            requestLoad(pendingUrl);
        }
        catch(XmdfException2 exception) {
            XmdfException2.handleException(exception, contentEventListener);
        }
    }
    
    public void setContentEventListener(ContentEventListener listener) {
        contentEventListener = listener;
    }
    public void setHtmlSettingsParameter(boolean enabled) {
        // Only turns these options on; passing false leaves the current settings.
        if(enabled) {
            overviewScale = true;
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
        }
    }
}
