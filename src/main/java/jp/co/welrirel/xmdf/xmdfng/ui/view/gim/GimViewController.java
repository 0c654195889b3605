/*
 * Declares what the image view's controller must provide: view and page geometry, scale and zoom
 * state, and loading of page, region, thumbnail and current bitmaps. It also covers scrolling,
 * drawing to a Canvas, cache control and lifecycle callbacks. Several loading and scrolling
 * methods declare the checked GimLoadException, and getBitmap and loadPageBitmap also declare
 * InterruptedException, so callers must handle both.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.util.HashSet;

public interface GimViewController {
    int getViewWidth();

    int getViewHeight();

    int getPageCount();

    Rect getPageRect();

    Rect getDrawRect();

    Rect getBoundsRect();

    float getScale();

    boolean isReady();

    Object getLock();

    void clearCache();

    ScrollDirection getCurrentPage();

    void invalidateView();

    Bitmap getCurrentBitmap();

    boolean isDrawing();

    Point toPagePoint(int x, int y, int width, int height);

    /**
     * The four boolean flags are unnamed here, so their meaning belongs to each implementation;
     * scrollToSurface takes the same set.
     */
    Point fitPointToSurface(SurfaceHolder holder, int x, int y, boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag) throws GimLoadException;

    void drawTo(Canvas canvas);

    /**
     * Takes a raw HashSet, the same collection type that BitmapPool.reportLeaks takes.
     */
    void releaseBitmaps(HashSet list);

    void setPageInfo(ScrollDirection extent);

    void setRenderListener(RenderListener listener);

    boolean isPageVisible(int page);

    /**
     * Takes the scale as a numerator and denominator pair rather than a float, the same form that
     * ViewScaleManager.applyScale accepts.
     */
    boolean applyViewScale(long numerator, long denominator);

    void setRenderer(ButtonPanel panel);

    Point scrollToSurface(SurfaceHolder holder, int x, int y, boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag) throws GimLoadException;

    boolean isPageCached(int page);

    void setViewSize(int width, int height);

    Bitmap loadRegion(int x, int y, int width, int height) throws GimLoadException;

    Bitmap loadPage(int page, int mode) throws GimLoadException;

    Bitmap loadThumbnail(int width, int height) throws GimLoadException;

    void startRendering();

    Bitmap loadPageBitmap(int index, int mode) throws InterruptedException, GimLoadException;

    int getLevel();

    void scrollBy(int dx, int dy) throws GimLoadException;

    int getScrollX();

    void setScrollPosition(int x, int y);

    boolean isZoomed();

    boolean isLandscape();

    boolean isFitWidth();

    int getPageWidth();

    int getPageHeight();

    int getScrollY();

    int getTouchCount();

    float getMinScale();

    float getMaxScale();

    Rect getVisibleRect();

    float getZoom();

    Bitmap getBitmap() throws InterruptedException, GimLoadException;

    boolean hasBitmap();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    boolean isBusy();

}
