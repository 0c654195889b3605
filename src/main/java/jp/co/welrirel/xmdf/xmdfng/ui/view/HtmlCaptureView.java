/*
 * Implements ViewHost as an absolute layout that holds an HtmlCacheView with a black layer over
 * it, so the web content reaches callers through the bitmap from getEffectBitmap. lvfOpen formats
 * a content URI from a string resource, the manager's content path and the view's root folder,
 * then passes it to HtmlCacheView.loadContent with the view's viewport flag. close also runs when
 * the view leaves the window: it reads the bookmark data, releases the web view and drops
 * listeners and queued messages. Most other ViewHost methods are empty or return fixed values, and
 * every touch is consumed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import jp.co.welrirel.util.StringIds;
import jp.co.welrirel.xmdf.xmdfng.PageTitleInfo;
import jp.co.welrirel.xmdf.xmdfng.ViewState;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.BookMarkListener;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.LookaheadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.PageLoadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.SettingToggle;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemBuilder;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

public class HtmlCaptureView extends AbsoluteLayout implements ViewHost {
    
    private static final int MSG_PAGE_CHANGE = 4003;
    
    private static final int MSG_CLOSE = 4004;

    private static final boolean supportsTouch = true;

    private static final int RETRY_COUNT = 5;
    
    private static final long RETRY_DELAY_MS = 200L;
    
    /**
     * -1 by -1 is MATCH_PARENT in both directions; the host and both children share it.
     */
    private static final android.view.ViewGroup.LayoutParams MATCH_PARENT_PARAMS = new android.view.ViewGroup.LayoutParams(-1, -1);
    HtmlCacheView htmlCacheView;
    private HtmlCaptureBridge jsBridge;
    private ContentEventListener contentEventListener;
    PageLoadListener loadCompleteListener;
    boolean htmlSettingsEnabled;
    /**
     * Read from the default display at setup and replaced by configOrientationChanged.
     */
    private int screenWidth;
    private int screenHeight;
    boolean visible;
    Handler uiHandler;
    private HtmlCaptureCallback cacheCallback;
    
    public HtmlCaptureView(Context context, boolean htmlSettingsEnabled) {
        super(context);
        htmlCacheView = null;
        jsBridge = null;
        contentEventListener = null;
        loadCompleteListener = null;
        this.htmlSettingsEnabled = false;
        screenWidth = 0;
        screenHeight = 0;
        visible = true;
        uiHandler = new HtmlCaptureHandler(this);
        cacheCallback = new HtmlCaptureCallbackImpl(this);
        this.htmlSettingsEnabled = htmlSettingsEnabled;
        setupViews();
    }
    
    private void setupViews() {
        htmlCacheView = new HtmlCacheView(getContext(), cacheCallback);
        jsBridge = new HtmlCaptureBridge(this);
        // Exposes jsBridge to page scripts under a fixed name; this happens before any content is
        // loaded.
        htmlCacheView.addJavascriptInterface(jsBridge, "XmdfApp");
        android.view.WindowManager windowmanager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = windowmanager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        setLayoutParams(MATCH_PARENT_PARAMS);
        addView(htmlCacheView, MATCH_PARENT_PARAMS);
        // Black layer drawn over the web view
        LinearLayout linearlayout = new LinearLayout(getContext().getApplicationContext());
        linearlayout.setBackgroundColor(Color.BLACK);
        addView(linearlayout, MATCH_PARENT_PARAMS);
    }
    /**
     * Without a content listener, the exception is rethrown unchecked, with the original as cause
     * and its stack trace copied, so it surfaces in the caller. Otherwise the listener receives
     * it.
     */
    final void reportException(Exception exception) {
        if(contentEventListener == null) {
            RuntimeException runtimeexception = new RuntimeException();
            runtimeexception.initCause(exception);
            runtimeexception.setStackTrace(exception.getStackTrace());
            throw runtimeexception;
        } else {
            contentEventListener.onViewerException(exception);
            return;
        }
    }
    
    /**
     * Always 0, so bookmark data always points to page 0.
     */
    private int getPageIndex() {
        return 0;
    }
    @Override
    public void beforeChangeView() {
    }

    @Override
    public void beforeCloseAnimation() {
        invalidate();
        requestLayout();
    }
    @Override
    public PageTitleInfo close() {
        PageTitleInfo pagetitleinfo = getViewBookMarkData();
        htmlCacheView.releaseView();
        removeView(htmlCacheView);
        // Drops both kinds of queued message so no page-change or close work runs on a closed
        // host.
        uiHandler.removeMessages(MSG_PAGE_CHANGE);
        uiHandler.removeMessages(MSG_CLOSE);
        cacheCallback = null;
        contentEventListener = null;
        loadCompleteListener = null;
        htmlCacheView = null;
        return pagetitleinfo;
    }
    @Override
    public void configOrientationChanged(int orientation, int width, int height) {
        // Only stored; the web view is not resized here.
        screenWidth = width;
        screenHeight = height;
    }
    @Override
    public void drawFillBackColor() {
    }

    @Override
    public int getBackColor() {
        return -1;
    }
    @Override
    public String getBookMarkText() {
        return "";
    }
    @Override
    public Bitmap getEffectBitmap() {
        // Null when the page has no picture yet.
        return htmlCacheView.captureBitmap();
    }
    @Override
    public PageTitleInfo getViewBookMarkData() {
        return new PageTitleInfo(getBookMarkText(), getPageIndex());
    }
    @Override
    public boolean isDispContents() {
        return false;
    }
    @Override
    public boolean isEnableForceOrientationLock(int orientation) {
        return false;
    }
    @Override
    public boolean isRemoveJumpEffectBgImmediately() {
        return true;
    }

    @Override
    public void jump(BookmarkRecord bookmarkRecord) {
    }
    @Override
    public void lvfOpen(ViewState viewState) throws XmdfException2 {
        try {
            Resources resources = getResources();
            // The format arguments are the provider URI with the content path appended, then the
            // root folder.
            String url = resources.getString(StringIds.lvfContentUrl, new Object[] {
                "content://jp.co.welrirel.xmdffileprovider/"+viewState.getManager().getContentPath(), viewState.getViewId().getCOLV_root_folder()
            });
    
            // isFlagG becomes loadContent's wide-viewport option.
            htmlCacheView.loadContent(url, viewState.getViewId().getCOLV_view_id().intValue(), viewState.getViewId().getCOLV_binding().intValue(),
                viewState.getViewId().getCOLV_effect().intValue(), viewState.isFlagF(), viewState.isFlagG());
        }
        catch(Exception exception) {
            // Any failure, including one already wrapped by loadContent, is wrapped again with
            // code 90033.
            throw new XmdfException2(71010, "90033", exception);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs the close sequence when the view leaves the window.
        beforeCloseAnimation();
        close();
        super.onDetachedFromWindow();
    }

    @Override
    public void onEndPalet(boolean ended) {
    }

    @Override
    public void onHideMenu() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean onPrepareOptionMenu(MenuItemBuilder menuItemBuilder) {
        return false;
    }
    @Override
    public void onResume() {
    }

    @Override
    public boolean onShowMenu() {
        return false;
    }

    @Override
    public void onStartPalet() {
    }

    @Override
    public void onThumbnailOpen() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so none reach the views behind this host.
        return true;
    }

    @Override
    public void setBookMarkManagerListener(BookMarkListener listener) {
    }
    @Override
    public void setContentEventListener(ContentEventListener listener) {
        // Also passed to the web view, so load errors after a size change reach the same listener.
        contentEventListener = listener;
        htmlCacheView.setContentEventListener(listener);
    }

    @Override
    public boolean setDirection() {
        return false;
    }

    @Override
    public void setEffectView(RenderCallback renderCallback) {
    }

    public void setHtmlSettingsParameter(boolean enabled) {
        htmlCacheView.setHtmlSettingsParameter(enabled);
    }
    @Override
    public void setLoadCompleteListener(PageLoadListener listener) {
        loadCompleteListener = listener;
    }

    @Override
    public void setLookaheadCompleteListener(LookaheadListener listener) {
    }

    @Override
    public void setPageCacheListener(SettingToggle listener) {
    }

    @Override
    public void setViewFocus() {
    }

    @Override
    public void setViewMoveListener(ViewMoveListener listener) {
    }

    @Override
    public void showBookMarkIcon() {
    }
}
