/*
 * Displays a book's pages one at a time on a SurfaceHolder, with zoom animations and page-turn
 * effects. The start page comes from a bookmark, and each page index gets a controller from
 * createPageRenderer. A three-slot effectImages array holds the previous, current and next pages'
 * effect images. Those slots are shifted on one-step moves, refilled by background threads
 * (ImageLoadTask, PrereadTask, ResetTask), and trimmed by BitmapPool low-memory callbacks; the
 * array itself is the lock for all slot changes. initLayout must run before any page is opened,
 * because opening a page writes a bookmark to pageLayout, and release ends the object's use.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import java.util.HashSet;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

/**
 * Registered with BitmapPool in the constructor, so onLowMemory can drop effect slots, and
 * unregistered in release.
 */
public class GimPageManager implements LowMemoryListener {

    /**
     * A bookmark locator containing this character is split on it, and its last segment is used
     * directly as a page index instead of being looked up as a row id.
     */
    private static final String SEPARATOR = "%";

    /**
     * isSinglePage compares direction against modeSingle (1).
     */
    private final int modeNone = 0;
    private final int modeSingle = 1;
    private final int modeDouble = 2;

    public static final int LAYOUT_SINGLE = 1;
    public static final int LAYOUT_DOUBLE = 2;
    public static final int LAYOUT_AUTO = 3;

    /**
     * スクロール方向
     */
    private int direction;

    private BvaSession manager;

    private String bookId;

    /**
     * Source of the page count, row ids and visible rows for each index. It is closed in release.
     */
    private GimRowList bookData;

    /**
     * 現在のレンダリングモード
     */
    private ScrollDirection layoutMode = ScrollDirection.NORMMAL;

    /**
     * 現在の描画モジュール
     */
    GimViewController currentPage;

    /**
     * Both view dimensions are set by setViewSize or changeSize. They must be set before any
     * controller is built, because they size every loaded bitmap and region.
     */
    int viewHeight;
    private int viewWidth;

    /**
     * Starts at -2 so that the first setCurrentPage call sees every valid index as different and
     * builds a controller. changeSize resets it to -2 for the same reason.
     */
    private int currentIndex;

    /**
     * Index to open once the view size is known. jumpToPage updates it while no page is open yet.
     */
    private int startIndex;

    /**
     * Captured once in the constructor. Valid page indices are 0 through pageCount - 1.
     */
    private int pageCount;

    private BookmarkControl bookmarkControl;
    private int bookmarkType;

    private ButtonPanel pageLayout;

    /**
     * ページエフェクトを使うかどうかの設定値
     */
    private boolean effectEnabled;

    /**
     * Reset to 1 by drawPageSafe and setLayoutMode, and set from the controller's max or min scale
     * after renderPage. drawPageWithEffect's expand path does nothing while it equals 1.
     */
    float zoom = 1.0F;

    /**
     * Slot 0 holds the previous page, slot 1 the current page and slot 2 the next page. The array
     * also serves as the monitor for every slot change.
     */
    private GimEffect[] effectImages;

    /**
     * refreshTask is posted here when an observer is set. release removes the task and then nulls
     * the handler.
     */
    private Handler handler = new Handler();

    ViewMoveListener observer;

    /**
     * The tScrollY for which a PrereadTask was last started. A change in it starts a new one.
     */
    private int lastHeight;

    /**
     * Null means no background effect worker is active. prereadEffectImages checks it between
     * loads, so stopEffectThread can end a preread early by clearing it.
     */
    Thread effectThread;
    // 描画用ロック
    private RegistryHandle renderLock;
    // 先読み用ロック
    RegistryHandle prereadLock;

    /**
     * Attached to currentPage while its rendering should be reported, and detached whenever slots
     * or controllers are being swapped.
     */
    private RenderListener renderCallback = new ForwardingListener(this);

    /**
     * While true, updateBookmark does nothing.
     */
    private boolean paused = false;


    public GimPageManager(GimRowList list, BvaSession manager, String id, BookmarkRecord book, BookmarkControl icon, int type, boolean enable) {
        bookData = list;
        this.manager = manager;
        this.bookId = id;
        effectImages = new GimEffect[3];
        BitmapPool.addListener(this);
        // The -2 sentinel guarantees the first page open is never skipped as "same index".
        currentIndex = -2;

        // ブックマークから開始ページを求める
        pageCount = list.getRowCount();
        try {
            if(book == null) {
                startIndex = 0;
            } else if (book.isChecked()) {
                startIndex = list.findRowIndex(pageCount);
            } else {
                String marker = book.getLocator();
                if (marker.indexOf(SEPARATOR) == -1) {
                    startIndex = list.findRowIndex(Integer.parseInt(marker));
                    if (startIndex >= getPageTotal())
                        startIndex = 0;
                } else {
                    String[] mark = marker.split(SEPARATOR);
                    if (mark[mark.length - 1].length() > 0) {
                        startIndex = Integer.parseInt(mark[mark.length - 1]);
                        if (startIndex >= getPageTotal())
                            startIndex = 0;
                    } else {
                        startIndex = 0;
                    }
                }
            }
        } catch (NumberFormatException e) {
            startIndex = 0;
        }

        this.bookmarkControl = icon;
        this.bookmarkType = type;
        effectEnabled = enable;

        // renderLock brackets drawing and prereadLock brackets prereading. Each is closed before
        // the work and paused after it.
        renderLock = ObjectRegistry.createHandle();
        prereadLock = ObjectRegistry.createHandle();
    }

    private void releaseEffectImages() {
        // The listener is detached first so render callbacks cannot reach slots while they are
        // being recycled.
        if (currentPage != null) {
            currentPage.setRenderListener(null);
        }
        synchronized (effectImages) {
            for (int i = 0; i < effectImages.length; i++) {
                if (effectImages[i] != null) {
                    effectImages[i].recycle();
                    effectImages[i] = null;
                }
            }
        }
    }

    /**
     * 描画エリアに現在表示中のページをエフェクト付きで描画する。
     * 画像読み込み・展開しながら少しずつ拡大するエフェクト付き。
     * @param canvas 描画先のサーフェス
     * @param touchX 接触座標X
     * @param touchY 接触座標Y
     * @param oldTScrollX 直前接触座標X
     * @param oldTScrollY 直前接触座標Y
     * @param pinch ピンチ操作
     * @param expand 拡大
     * @param forward 順方向ページめくり
     * @return 表示したページ座標を返す。描画領域外の場合はnullを返す。
     */
    private Point drawPageWithEffect(SurfaceHolder canvas, int touchX, int touchY, int oldTScrollX, int oldTScrollY, boolean pinch, boolean expand, boolean forward) {
        // Works in three stages. First it picks the page point: the expand path chooses an anchor
        // from zoom and scroll direction, and the other path converts the touch with toPagePoint.
        // Next it animates, either growing a captured bitmap over four frames or shrinking a
        // loaded region over five frames. Last, unless pinching, it renders the final page and
        // updates the bookmark.
        Point p = null;
        Bitmap bmp = null;

        try {
            // Render callbacks stay off during the animation. They are turned back on only on the
            // non-pinch path, just before the final render.
            currentPage.setRenderListener(null);
            // In portrait and without a pinch, the page as currently shown is captured before any
            // scale change, so the animation starts from the old view.
            if (!currentPage.isLandscape() && !pinch) {
                bmp = currentPage.loadPage(viewWidth, viewHeight);
            }
            // The old scale and fit state are read before scrollPage or toPagePoint changes them.
            // The ratio of new scale to old scale drives the animation.
            float oldSc = currentPage.getZoom();
            boolean oldW = currentPage.isFitWidth();

            p = new Point(0, 0);
            if (expand) {
                // A zoom of 1 leaves nothing to expand. The method returns before drawing, and the
                // finally block still recycles any captured bitmap.
                if (zoom == 1) {
                    p = null;
                    return null;
                }
                // Example: with zoom 2 and a page 800 wide, applyViewScale receives 1600 and 800.
                scrollPage(((int) (zoom * getPageWidth())), getPageWidth());
                // When the page is narrower than the view, the focal X is the midpoint between the
                // view centre and the visible rect's centre. Example: viewWidth 1000 gives half
                // 500, and rect 100..300 has centre 200, so the focal X is (500 + 200) / 2 = 350.
                if (viewWidth > getPageWidth()) {
                    int half = viewWidth / 2;
                    Rect rect = currentPage.getVisibleRect();
                    oldTScrollX = (half + ((rect.left + rect.right) / 2)) / 2;
                    oldTScrollY = 0;
                    p.x = 0;
                    p.y = 0;
                } else if (forward && (getDirection() == 0 || getDirection() == 2) || !forward && getDirection() == 1) {
                    if (viewWidth > viewHeight && layoutMode == ScrollDirection.HORIZON) {
                        oldTScrollX = 0;
                        oldTScrollY = 0;
                        p.x = 0;
                        p.y = 0;
                    } else {
                        // The focal X is left + left / (zoom - 1). Example: left 100 and zoom 2
                        // give 100 + 100 = 200. Y follows the same rule from top.
                        oldTScrollX = currentPage.getVisibleRect().left + (int) (currentPage.getVisibleRect().left / (zoom - 1));
                        oldTScrollY = currentPage.getVisibleRect().top + (int) (currentPage.getVisibleRect().top / (zoom - 1));
                        p.x = 0;
                        p.y = 0;
                    }
                } else {
                    if (viewWidth > viewHeight && layoutMode == ScrollDirection.HORIZON) {
                        oldTScrollX = viewWidth;
                        oldTScrollY = 0;
                        // An origin of page width minus view width puts the page's right edge at
                        // the view's right edge.
                        p.x = getPageWidth() - viewWidth;
                        p.y = 0;
                    } else {
                        // The focal X is right minus the right margin divided by (zoom - 1).
                        // Example: viewWidth 1000, right 900 and zoom 2 give 900 - 100 = 800.
                        oldTScrollX = currentPage.getVisibleRect().right - (int) ((viewWidth - currentPage.getVisibleRect().right) / (zoom - 1));
                        oldTScrollY = currentPage.getVisibleRect().top + (int) (currentPage.getVisibleRect().top / (zoom - 1));
                        p.x = getPageWidth() - viewWidth;
                        p.y = 0;
                    }
                }
            } else {
                // A null result means the touch lies outside the page, and nothing is drawn.
                p = currentPage.toPagePoint(touchX, touchY, oldTScrollX, oldTScrollY);
                if (p == null) {
                    p = null;
                    return null;
                }
            }
            // 描画前後ともフィット幅表示ならエフェクトは行わない
            if (oldW && currentPage.isFitWidth()) return p;

            Thread th = null;

            // Precedence makes this (not zoomed and not pinching) or expanding. That case takes
            // the grow animation, and the other case takes the shrink animation.
            if (!currentPage.isZoomed() && !pinch || expand) {
                if (bmp == null) {
                    bmp = currentPage.loadPage(viewWidth, viewHeight);
                }
                if (!pinch) {
                    // The final image at the chosen origin loads in parallel with the animation.
                    // The thread is joined before the final render.
                    th = new Thread(new ImageLoadTask(this, p.x, p.y));
                    th.start();
                }
                int bmpWidth = bmp.getWidth();
                int bmpHeight = bmp.getHeight();

                int iL = 0;
                int iT = 0;
                int iR = viewWidth;
                int iB = viewHeight;
                // The ratio of new scale to old scale. For example, 2 when the zoom doubles.
                float sc = currentPage.getZoom() / oldSc;
                // A bitmap smaller than the view is centred. Example: viewWidth 1000 and bitmap
                // width 600 give a destination of 200..800.
                if (bmp.getWidth() < viewWidth) {
                    iL = viewWidth / 2 - bmp.getWidth() / 2;
                    iR = iL + bmp.getWidth();
                }
                if (bmp.getHeight() < viewHeight) {
                    iT = viewHeight / 2 - bmp.getHeight() / 2;
                    iB = iT + bmp.getHeight();
                }
                Rect src = new Rect(0, 0, bmpWidth, bmpHeight);
                Rect dst = new Rect(iL, iT, iR, iB);
                float r = 1;
                int captureWidth;
                int captureHeight;
                int sl;
                int st;
                // r grows by (sc - 1) / 5 per frame, so with sc 2 the frames use 1.2, 1.4, 1.6 and
                // 1.8, and the final render supplies the full scale. The source window shrinks
                // around the focal point, keeping that point's relative position. Example:
                // viewWidth 1000, r 1.25 and focal 500 give capture 800, sl 400 and source
                // 100..900.
                for (int s = 0; s < 4; s++) {
                    r += (sc - 1) / 5;
                    captureWidth = (int) (viewWidth / r);
                    captureHeight = (int) (viewHeight / r);
                    sl = (captureWidth * oldTScrollX / viewWidth);
                    st = (captureHeight * oldTScrollY / viewHeight);
                    src.left = oldTScrollX - sl;
                    src.top = oldTScrollY - st;
                    src.right = captureWidth + src.left;
                    src.bottom = captureHeight + src.top;

                    // A null canvas, meaning the surface is unavailable, ends the animation early.
                    // Posting in finally releases every canvas that was locked.
                    Canvas c = canvas.lockCanvas();
                    if (c == null) {
                        break;
                    }
                    try {
                        currentPage.drawTo(c);
                        c.drawBitmap(bmp, src, dst, null);
                    } finally {
                        canvas.unlockCanvasAndPost(c);
                    }
                }
            } else {
                // The shrink path loads a fresh region at the target origin, so the portrait
                // capture is returned to the pool first.
                if (bmp != null) {
                    BitmapPool.recycleBitmap(bmp);
                }
                bmp = currentPage.loadRegion(p.x, p.y, viewWidth, viewHeight);
                // The region starts scaled by old / new and centred, then each of five frames
                // trims half a step from every side. Example: width 1000, sc 1.5 and view 1000
                // give 1500 wide from -250, stepX 100, and after five frames the rect is 0..1000.
                float sc = oldSc / currentPage.getZoom();
                int scaledWidth = (int) (bmp.getWidth() * sc);
                int scaledHeight = (int) (bmp.getHeight() * sc);
                int l = -scaledWidth / 2 + viewWidth / 2;
                int t = -scaledHeight / 2 + viewHeight / 2;
                int r = (int) (bmp.getWidth() * sc) + l;
                int b = (int) (bmp.getHeight() * sc) + t;
                int stepX = ((scaledWidth - bmp.getWidth()) / 5);
                int stepY = ((scaledHeight - bmp.getHeight()) / 5);
                Rect rr = new Rect(l, t, r, b);
                for (int s = 0; s < 5; s++) {
                    rr.left += stepX / 2;
                    rr.top += stepY / 2;
                    rr.right -= stepX / 2;
                    rr.bottom -= stepY / 2;
                    Canvas c = canvas.lockCanvas();
                    if (c == null) {
                        break;
                    }
                    try {
                        currentPage.drawTo(c);
                        c.drawBitmap(bmp, null, rr, null);
                    } finally {
                        canvas.unlockCanvasAndPost(c);
                    }
                }
                // No loader thread runs on this path, so there is nothing to join.
                th = null;
            }
            // A pinch leaves the final render and the bookmark to the caller.
            if (!pinch) {
                if (th != null) {
                    // Joining ensures the parallel load has finished before the final render uses
                    // the controller.
                    th.join();
                }
                currentPage.setRenderListener(renderCallback);
                // The final render's returned point replaces the chosen origin as the result.
                p = renderPage(canvas, p.x, p.y, false, true, true, true);
                updateBookmark();
            }
            return p;
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            if (bmp != null) {
                BitmapPool.recycleBitmap(bmp);
            }
        }
    }

    /**
     * フィット幅表示でなければ描画を開始してページを描画する
     * @param canvas 描画先のサーフェス
     */
    private void initSurface(SurfaceHolder canvas) {
        // A pinch-style draw at the origin is used here, so this neither does a final render nor
        // touches the bookmark.
        if (!currentPage.isFitWidth()) {
            currentPage.startRendering();
            drawPageSimple(canvas, 0, 0, 0, 0, true);
        }
    }

    /**
     * 現在ページを設定し、必要ならエフェクト用の前後ページを用意する
     * @param index ページのインデックス
     * @param forEffect エフェクトを使うかどうかを表す真偽値
     * @return 正常終了した場合は {@code true}、ページが有効範囲外の場合は {@code false}。
     */
    private boolean setCurrentPage(int index, boolean forEffect) {
        // An out-of-range index returns false with nothing changed. Asking for the index already
        // shown returns true without rebuilding anything.
        if (index >= 0 && index < pageCount) {
            if (index != currentIndex) {
                if (currentPage != null) {
                    currentPage.setRenderListener(null);
                }
                synchronized (effectImages) {
                    // 次ページへの移動の場合
                    if (currentPage != null && index == currentPage.getViewHeight()) {
                        if (effectImages[0] != null) {
                            effectImages[0].recycle();
                        }
                        effectImages[0] = effectImages[1];
                        effectImages[1] = effectImages[2];
                        effectImages[2] = null;
                    }
                    // 前ページへの移動の場合
                    else if (currentPage != null && index == currentPage.getPageCount()){
                        if (effectImages[2] != null) {
                            effectImages[2].recycle();
                        }
                        effectImages[2] = effectImages[1];
                        effectImages[1] = effectImages[0];
                        effectImages[0] = null;
                    }
                    // 移動が連続でない場合
                    else {
                        if (effectImages[0] != null) {
                            effectImages[0].recycle();
                        }
                        effectImages[0] = null;
                        if (effectImages[1] != null) {
                            effectImages[1].recycle();
                        }
                        effectImages[1] = null;
                        if (effectImages[2] != null) {
                            effectImages[2].recycle();
                        }
                        effectImages[2] = null;
                    }
                }

                // The outgoing controller is stopped and paused before it is replaced.
                if (currentPage != null) {
                    currentPage.onStop();
                    currentPage.onPause();
                }
                // createPageRenderer reads the requested index from here. The line below then
                // overwrites it with the index the new controller reports through getViewWidth().
                currentIndex = index;

                //ページ描画用インスタンスを保存
                currentPage = createPageRenderer(currentIndex);

                //現在ページ番号を更新
                currentIndex = currentPage.getViewWidth();

                // Only empty neighbour slots are built. Next is built only if it is below
                // pageCount, and previous only if it is not negative. Callbacks are turned on
                // while the lock is still held.
                if (forEffect) {
                    synchronized (effectImages) {
                        if (effectImages[2] == null) {
                            int next = currentPage.getViewHeight();
                            if (next < pageCount) {
                                effectImages[2] = new GimEffect(createPageRenderer(next), false, "GimEffectImgM(" + next + ")");
                            }
                        }
                        if (effectImages[0] == null) {
                            int prev = currentPage.getPageCount();
                            if (prev >= 0) {
                                effectImages[0] = new GimEffect(createPageRenderer(prev), false, "GimEffectImg(" + prev + ")");
                            }
                        }
                        currentPage.setRenderListener(renderCallback);
                    }
                }

                // pageLayout must already exist, so initLayout has to precede any successful page
                // change.
                BookmarkRecord record = new BookmarkRecord();
                record.setPage(bookmarkType);
                record.setLocator(getCurrentPageId());
                pageLayout.setBookmark(record);
            }
            return true;
        }
        return false;
    }

    /**
     * 描画エリアにページを描画する
     * @param canvas 描画先のサーフェス
     * @param touchX 接触座標X
     * @param touchY 接触座標Y
     * @param oldTScrollX 直前接触座標X
     * @param oldTScrollY 直前接触座標Y
     * @param pinch ピンチ操作
     * @return 表示したページのX座標とY座標
     */
    private Point drawPageSimple(SurfaceHolder canvas, int touchX, int touchY, int oldTScrollX, int oldTScrollY, boolean pinch) {
        // Neither the expand path nor the forward flag applies here.
        return drawPageWithEffect(canvas, touchX, touchY, oldTScrollX, oldTScrollY, pinch, false, false);
    }

    /**
     * 描画エリアに現在表示中のページを描画する。失敗時は指定座標を返す
     * @param canvas 描画先のサーフェス
     * @param touchX 接触座標X
     * @param touchY 接触座標Y
     * @return 表示したページのX座標とY座標
     */
    private Point drawPageSafe(SurfaceHolder canvas, int touchX, int touchY, boolean pinch, boolean expand, boolean effect, boolean fit) {
        Point p;
        // Drawing is bracketed by renderLock. A failure, logged for IllegalArgumentException and
        // silent for GimLoadException, returns the touch point unchanged. zoom returns to 1 either
        // way.
        renderLock.close();
        try {
            p = currentPage.scrollToSurface(canvas, touchX, touchY, pinch, expand, effect, fit);
        } catch (IllegalArgumentException e){
            Logger.info(e.toString());
            p = new Point(touchX, touchY);
        } catch (GimLoadException e) {
            p = new Point(touchX, touchY);
        } finally {
            zoom = 1;
            renderLock.pause();
        }
        return p;
    }

    /**
     * 指定したページへ移動する。
     * @param index 移動先のインデックス
     * @return 移動できた場合は{@code true}
     */
    private boolean openPage(int index) {
        // Neighbour effect slots are always prepared for moves made through this path.
        return setCurrentPage(index, true);
    }

    /**
     * 指定したページの描画モジュールを生成する。
     * @param index ページのインデックス
     * @return 描画モジュール。ページが無い場合はnull
     */
    private GimViewController createPageRenderer(int index) {
        // A null row yields a null controller. In a landscape NORMMAL view, the controller's level
        // picks a spread: 1 pairs the page with index + 1 as the second page, 2 pairs it with
        // index - 1 as the first page, and 11 and 12 place it alone on the first or second side.
        // Any other level keeps the single-page controller.
        PageSettings[] item = bookData.getVisibleRow(index);
        GimViewController result = null;
        if (item != null) {
            ImageZoomManager zoom = new ImageZoomManager(item, viewWidth, viewHeight, manager, bookId, index, layoutMode);
            result = zoom;
            if (viewWidth > viewHeight && layoutMode == ScrollDirection.NORMMAL) {
                switch (zoom.getLevel()) {
                case 1:
                    ImageZoomManager next = new ImageZoomManager(bookData.getVisibleRow(index + 1), viewWidth, viewHeight, manager, bookId, index + 1);
                    result = new GimMihirakiZoomMng(zoom, next, isSinglePage());
                    break;
                case 2:
                    ImageZoomManager last = new ImageZoomManager(bookData.getVisibleRow(index - 1), viewWidth, viewHeight, manager, bookId, index - 1);
                    result = new GimMihirakiZoomMng(last, zoom, isSinglePage());
                    break;
                case 11:
                    result = new GimMihirakiZoomMng(zoom, null, isSinglePage());
                    break;
                case 12:
                    result = new GimMihirakiZoomMng(null, zoom, isSinglePage());
                    break;
                }
            }
            // Both single and spread controllers receive the current view size before use.
            result.setViewSize(viewWidth, viewHeight);
        }
        return result;
    }

    /**
     * リソースを解放する
     */
    public void release() {
        // The refresh task is removed before the handler is dropped. After this call the handler,
        // the locks and the current page are all null.
        observer = null;
        handler.removeCallbacks(this.refreshTask);
        handler = null;
        if (currentPage != null) {
            currentPage.onPause();
            currentPage = null;
        }
        BitmapPool.removeListener(this);
        releaseEffectImages();
        bookData.close();
        ObjectRegistry.releaseHandle(this.renderLock);
        renderLock = null;
        ObjectRegistry.releaseHandle(this.prereadLock);
        prereadLock = null;
    }

    /**
     * Posted by onPageScroll whenever an observer is set. release removes it from the handler.
     */
    private Runnable refreshTask = new ReleaseTask(this);

    public boolean hasBook() {
        return bookData.hasLinks();
    }

    public boolean isLayoutReady() {
        return pageLayout.isVisible();
    }

    public void stopPage() {
        currentPage.onStop();
    }

    public ScrollDirection getLayoutMode() {
        return layoutMode;
    }

    public void resumePage() {
        // Only the controller's cache is cleared here. No slot is touched.
        currentPage.clearCache();
    }


    public void pausePage() {
        // Calls the controller's onResume, then recycles all effect slots.
        currentPage.onResume();
        releaseEffectImages();
    }

    /**
     * オペレーションが対象とするオブジェクトが取得可能かどうかを調べる。
     *
     * @return 対象オブジェクトが存在する場合は{@code true}、存在しない場合は{@code false}。
     */
    public boolean hasCurrentPage() {
        return currentPage != null;
    }

    public int parsePageIndex(String id) {
        // The id is parsed as a row id and mapped to an index. A non-numeric id throws
        // NumberFormatException.
        return bookData.findRowIndex(Integer.parseInt(id));
    }

    /**
     * 描画エリアに現在表示中のページを描画する。
     * @param canvas 描画先のサーフェス
     * @param touchX 接触座標X
     * @param touchY 接触座標Y
     * @param oldTScrollX 直前接触座標X
     * @param oldTScrollY 直前接触座標Y
     * @return 表示したページの実座標
     */
    public Point drawPage(SurfaceHolder canvas, int touchX, int touchY, int oldTScrollX, int oldTScrollY) {
        return drawPageWithEffect(canvas, touchX, touchY, oldTScrollX, oldTScrollY, false, false, false);
    }

    public Point drawPageZoom(SurfaceHolder canvas, int touchX, int touchY, int oldTScrollX, int oldTScrollY, boolean forward) {
        // Expand mode with the given direction flag. The forward flag and getDirection() together
        // pick the anchor side.
        return drawPageWithEffect(canvas, touchX, touchY, oldTScrollX, oldTScrollY, false, true, forward);
    }

    public Point renderPage(SurfaceHolder c, int x, int y, boolean pinch, boolean onTouch, boolean effectControl, boolean drawControl) {
        // x at or below 0 becomes 0. When isPageVisible(x) is true, getScrollY() replaces x, and
        // otherwise x is kept. y is treated the same way through isPageCached and getTouchCount,
        // and 0 or less becomes 0.
        int newX = 0;
        if (x <= 0) {
            newX = 0;
        } else {
            if (currentPage.isPageVisible(x)) {
                newX = currentPage.getScrollY();
            } else {
                newX = x;
            }
        }
        int newY = 0;
        if (y > 0) {
            if (currentPage.isPageCached(y)) {
                newY = currentPage.getTouchCount();
            } else {
                newY = y;
            }
        }

        Point pt;
        renderLock.close();
        try {
            // Fast path: when fit-width, in NORMMAL or at the top, with the current slot's fit
            // image ready, that cached image is drawn and the controller's scroll position is
            // synced to where it landed.
            if (currentPage.isFitWidth() && (currentPage.getCurrentPage() == ScrollDirection.NORMMAL || newY == 0) && effectImages[1] != null && effectImages[1].hasFitImage()) {
                pt = effectImages[1].draw(c, newX, newY, pinch, onTouch);
                currentPage.setScrollPosition(pt.x, pt.y);
            } else {
                pt = currentPage.fitPointToSurface(c, newX, newY, pinch, onTouch, effectControl, drawControl);
            }
        } catch (IllegalArgumentException e){
            Logger.info(e.toString());
            pt = new Point(newX, newY);
        } catch (GimLoadException e) {
            pt = new Point(newX, newY);
        } finally {
            // zoom is taken from the controller's max scale in HORIZON and its min scale
            // otherwise. The expand path of drawPageWithEffect relies on it.
            if (currentPage.getCurrentPage() == ScrollDirection.HORIZON) {
                zoom = currentPage.getMaxScale();
            } else {
                zoom = currentPage.getMinScale();
            }
            renderLock.pause();
        }
        return pt;
    }

    /**
     * しおりアイコンとページレイアウトを隠す
     */
    public void refreshLayout() {
        bookmarkControl.hideIcon();
        pageLayout.hideLayout();
    }

    /**
     * スクロール後に必要な描画スレッドまたは先読みスレッドを起動する
     */
    public void onPageScroll(int tScrollX, int tScrollY) {
        // When an observer is set, the refresh task is posted on every scroll.
        if (observer != null) {
            handler.post(refreshTask);
        }
        // In HORIZON fit-width mode, a PrereadTask is started when no worker exists or when the
        // vertical scroll has changed. Example: scrolling from Y 0 to Y 300 starts a new task.
        if (currentPage.getCurrentPage() == ScrollDirection.HORIZON && currentPage.isFitWidth()) {
            if (effectThread == null || lastHeight != tScrollY) {
                lastHeight = tScrollY;
                effectThread = new Thread(new PrereadTask(this, tScrollX, tScrollY));
                effectThread.start();
            }
        } else if (effectThread == null) {
            synchronized (effectImages) {
                for (int i = 0; i < effectImages.length; i++) {
                    if (effectImages[i] != null && !effectImages[i].hasFitImage()) {
                        effectThread = new Thread(new ResetTask(this));
                        effectThread.start();
                        return;
                    }
                }
            }
            if (currentPage != null) {
                currentPage.setRenderListener(null);
            }
            effectThread = null;
        }
    }

    /**
     * ページエフェクトを起動する
     * @param canvas 描画先のサーフェス
     * @param ctrl UI
     * @param isNext 次ページへのエフェクトなら真、前ページへのエフェクトなら偽
     * @throws InterruptedException
     * @throws XmdfException2
     * @throws GimLoadException
     */
    public void startEffect(SurfaceHolder canvas, RenderCallback ctrl, boolean isNext) throws InterruptedException, XmdfException2, GimLoadException {
        // The layout is hidden, and the current page is drawn first in NORMMAL mode or portrait.
        refreshLayout();
        if (this.layoutMode == ScrollDirection.NORMMAL || viewHeight > viewWidth) {
            initSurface(canvas);
        }
        // 横表示かつ横長の画面ではエフェクトを必ず行う
        boolean forceFitDisp = false;
        // In HORIZON mode on a landscape view the effect runs even when effects are disabled.
        if (this.layoutMode == ScrollDirection.HORIZON && viewWidth > viewHeight) {
            forceFitDisp = true;
        }
        if (effectEnabled || forceFitDisp) {
            synchronized (effectImages) {
                if (forceFitDisp) {
                    try {
                        // The current page's bitmap is fetched and its view invalidated. Failures
                        // here are ignored.
                        currentPage.getBitmap();
                        currentPage.invalidateView();
                    } catch (Throwable e) {}
                }
                // While the effect image is fetched, BitmapPool is kept from calling onLowMemory
                // for this object. The listener is re-added in finally.
                BitmapPool.removeListener(this);
                try {
                    if (isNext) {
                        if (effectImages[2] == null) {
                            int next = currentPage.getViewHeight();
                            effectImages[2] = new GimEffect(createPageRenderer(next), false, "GimEffectImg(" + next + ") in onStartEffect");
                        }
                        try {
                            ctrl.drawBitmapAt(effectImages[2].getFitImageRetry(), getBackgroundColor());
                        } catch (OutOfMemoryError e) {
                            Canvas c = canvas.lockCanvas();
                            if (c != null) {
                                try {
                                    c.drawBitmap(currentPage.getBitmap(), 0, 0, null);
                                } finally {
                                    canvas.unlockCanvasAndPost(c);
                                }
                            }
                            currentPage.invalidateView();
                            ctrl.drawBitmapAt(effectImages[2].getFitImageRetry(), getBackgroundColor());
                        }
                    } else {
                        if (effectImages[0] == null) {
                            // getPageCount() of the current controller gives the previous index,
                            // and a missing slot 0 is built on demand.
                            int prev = currentPage.getPageCount();
                            effectImages[0] = new GimEffect(createPageRenderer(prev), false, "GimEffectImg(" + prev + ") in onStartEffect");
                        }
                        try {
                            ctrl.drawBitmapLayer(effectImages[0].getFitImageRetry(), getBackgroundColor());
                        } catch (OutOfMemoryError e) {
                            Canvas c = canvas.lockCanvas();
                            if (c != null) {
                                try {
                                    c.drawBitmap(currentPage.getBitmap(), 0, 0, null);
                                } finally {
                                    canvas.unlockCanvasAndPost(c);
                                }
                            }
                            currentPage.invalidateView();
                            ctrl.drawBitmapLayer(effectImages[0].getFitImageRetry(), getBackgroundColor());
                        }
                    }
                } finally {
                    BitmapPool.addListener(this);
                }
            }
        }
    }

    public void initLayout(LinearLayout baseView, Context context, ViewMoveListener listener) {
        // Must be called before any page is opened, because setCurrentPage and updateBookmark
        // write to pageLayout.
        pageLayout = new ButtonPanel(baseView, context, listener);
    }


    /**
     * エフェクト用画像と現在ページが保持するBitmapをセットに対して処理する
     * @param set 対象のセット
     */
    public void fillImageSet(HashSet set) {
        // Does nothing until a page is open. Otherwise it hands the set to each non-null slot's
        // collectBitmaps and to currentPage.releaseBitmaps.
        if (effectImages != null && currentPage != null) {
            for (int i = 0; i < effectImages.length; i++) {
                if (effectImages[i] != null) {
                    Logger.verbose("GimPageMng$_imgForEffect[" + i + "]...");
                    effectImages[i].collectBitmaps(set);
                }
            }
            Logger.verbose("GimPageMng$_gimZoom...");
            currentPage.releaseBitmaps(set);
        }
    }

    public void setObserver(ViewMoveListener bimg) {
        observer = bimg;
        // pageLayout is null until initLayout, so the listener is forwarded only once it exists.
        if (pageLayout != null) {
            pageLayout.setListener(bimg);
        }
    }

    public boolean canShowPage(int r) {
        return currentPage.isPageVisible(r);
    }

    /**
     * 指定した場所へ移動する。
     * @param sid 移動先のインデックス
     * @return 移動した場合は{@code true}
     */
    public boolean jumpToPage(SurfaceHolder c, int sid, int owner) throws XmdfException2 {
        boolean result = false;
        // Before any page is open, this only records the target for setViewSize. Callers with
        // owner 2 get XmdfException2 76101 for an out-of-range index or for any failure, and
        // neighbour slots are prepared only when owner is not 2.
        if (sid >= 0 && sid < this.pageCount) {
            try {
                if (currentPage == null) {
                    this.startIndex = sid;
                } else {
                    // Jumping to the page already shown in fit-width only refreshes the bookmark.
                    if (sid == currentIndex && isFlipping()) {
                        this.updateBookmark();
                        return true;
                    }
                    // エフェクト用画像を解放する
                    if (this.effectEnabled) {
                        releaseEffectImages();
                    }
                    refreshLayout();

                    initSurface(c);
                    if (setCurrentPage(sid, owner != 2)) {
                        this.updateBookmark();
                        result = true;
                    }
                }
            } catch (Exception e) {
                if (owner == 2) {
                    throw rethrow(new XmdfException2(76101, e));
                } else {
                    throw e;
                }
            }
        } else {
            if (owner == 2) {
                throw rethrow(new XmdfException2(76101));
            }
        }
        return result;
    }

    /**
     * 表示サイズを変更して現在ページを開き直す
     */
    public boolean changeSize(SurfaceHolder c, int w, int sx, int sy){
        boolean result = false;
        // currentIndex is set to -2 so that jumpToPage's same-page shortcut and setCurrentPage's
        // equality check cannot skip the rebuild. Owner 3 prepares neighbour slots and leaves
        // exceptions unwrapped. On failure the error is logged and the old index restored.
        final int idx = this.currentIndex;
        try{
            viewWidth = sx;
            viewHeight = sy;
            bookData.setViewSize(sx, sy);
            if (currentPage != null) {
                refreshLayout();
                currentPage.onStop();
                currentIndex = -2;
                if (jumpToPage(c, idx, 3)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            currentIndex = idx;
        }
        return result;
    }

    /**
     * 表示モードを設定する
     */
    public boolean setLayoutMode(ScrollDirection mode) {
        // A single-page controller in portrait, or at level 0, updates its mode in place.
        // Otherwise the controller is rebuilt, and the current and next slots are dropped while
        // the previous slot is kept.
        layoutMode = mode;
        if (currentPage != null) {
            currentPage.setRenderListener(null);
            if (!(currentPage instanceof GimMihirakiZoomMng) && (viewWidth <= viewHeight || currentPage.getLevel() == 0)) {
                currentPage.setPageInfo(mode);
            } else {
                currentPage.onPause();
                currentPage = createPageRenderer(currentIndex);
                currentIndex = currentPage.getViewWidth();
                synchronized (effectImages) {
                    if (effectImages[1] != null) {
                        effectImages[1].recycle();
                        effectImages[1] = null;
                    }
                    if (effectImages[2] != null) {
                        effectImages[2].recycle();
                        effectImages[2] = null;
                    }
                }
            }
            // Slots whose fit image must change for the current view size are recycled. The rest
            // are given the new mode.
            synchronized (effectImages) {
                for (int i = 0; i < effectImages.length; i++) {
                    if (effectImages[i] != null) {
                        if (effectImages[i].needsFitSwitch(viewWidth, viewHeight)) {
                            effectImages[i].recycle();
                            effectImages[i] = null;
                        } else {
                            effectImages[i].setRequest(mode);
                        }
                    }
                }
            }
            // Missing neighbour slots are recreated here, and the returned flag is ignored.
            needsPreread();
            currentPage.setRenderListener(renderCallback);
            zoom = 1;
            return true;
        }
        return false;
    }

    /**
     * 前後のページが存在するかどうかを返す
     * @param forward 次ページなら真
     */
    public boolean hasAdjacentPage(boolean forward) {
        // getViewHeight() or getPageCount() supplies the neighbour index. It counts only if it is
        // in range and differs from the current index, so an edge page that reports itself yields
        // false.
        if (currentPage != null) {
            int c;
            if (forward) {
                c = currentPage.getViewHeight();
            } else {
                c = currentPage.getPageCount();
            }
            return c >= 0 && c < pageCount && c != currentIndex;
        }
        return false;
    }

    /**
     * ページ内の座標を描画位置に変換して再描画する
     */
    public Point drawCurrentPage(SurfaceHolder c, int sx, int sy) {
        // Rendered as a pinch with touch handling, with effect and draw control off.
        return renderPage(c, sx, sy, true, true, false, false);
    }

    /**
     * しおり表示とページレイアウトを更新する
     */
    public void updateBookmark() {
        // Suppressed while paused. A spread controller at a non-zero level stores a key pair,
        // whose second value is the row id of currentIndex + 1. Every other controller stores a
        // single key.
        if (!paused && this.currentPage != null) {
            refreshLayout();
            if (!(currentPage instanceof ImageZoomManager) && currentPage.getLevel() != 0) {
                bookmarkControl.setKeyPair(bookmarkType, getCurrentPageId(), Integer.toString(toPageNumber(currentIndex + 1)));
            } else {
                bookmarkControl.setKey(bookmarkType, getCurrentPageId());
            }
            pageLayout.hideButtons();
            currentPage.setRenderer(pageLayout);
            pageLayout.restoreLayout();
        }
    }

    /**
     * The first call opens startIndex, so initLayout must come first.
     */
    public void setViewSize(int w, int ch) {
        viewWidth = w;
        viewHeight = ch;
        bookData.setViewSize(w, ch);
        if (currentPage == null) {
            openPage(startIndex);
        }
        currentPage.setViewSize(w, ch);
    }

    public void setDualPage(boolean dbl) {
        pageLayout.setVisible(dbl);
    }

    public boolean isPageInRange(int r) {
        return currentPage.isPageCached(r);
    }

    /**
     * 指定位置にフィットさせて描画する
     * @param canvas 描画先のサーフェス
     * @return 表示したページのX座標とY座標
     */
    public Point drawPageFit(SurfaceHolder canvas, int tScrollY, int tScrollX) {
        // tScrollY is passed as drawPageSafe's touchX and tScrollX as its touchY, with pinch,
        // effect and fit on and expand off.
        return drawPageSafe(canvas, tScrollY, tScrollX, true, false, true, true);
    }

    /**
     * 指定されたエフェクト用画像を解放する
     * @param lvl 解放する画像の種別
     */
    @Override
    public void onLowMemory(int lvl){
        // Level 2 frees the current slot, 3 the previous and 4 the next. Any other level frees
        // nothing.
        synchronized (this.effectImages) {
            if (lvl == 2) {
                if (this.effectImages[1] != null) {
                    this.effectImages[1].recycle();
                    this.effectImages[1] = null;
                }
            } else if (lvl == 3) {
                if (this.effectImages[0] != null) {
                    this.effectImages[0].recycle();
                    this.effectImages[0] = null;
                }
            } else if (lvl == 4) {
                if (this.effectImages[2] != null) {
                    this.effectImages[2].recycle();
                    this.effectImages[2] = null;
                }
            }
        }
    }

    public void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    /**
     * 次ページに移動
     */
    public boolean nextPage() {
        refreshLayout();
        // getViewHeight() of the current controller supplies the next index. The move goes through
        // openPage, so neighbour slots are rebuilt.
        if (this.currentPage != null && openPage(currentPage.getViewHeight())) {
            this.updateBookmark();
            return true;
        }
        return false;
    }

    public boolean scrollPage(int tScrollX, int tScrollY) {
        // When scaling applies in HORIZON fit-width mode, callbacks are turned on so the
        // prereading path sees renders.
        boolean scrolled = currentPage.applyViewScale(tScrollX, tScrollY);
        if (scrolled && currentPage.isFitWidth() && currentPage.getCurrentPage() == ScrollDirection.HORIZON) {
            currentPage.setRenderListener(renderCallback);
        }
        return scrolled;
    }

    /**
     * スクロール方向の属性を設定します
     */
    public void setDirection(int ctrl) {
        direction = ctrl;
    }

    /**
     * 先読みが必要な場合に描画イベントを設定してスクロール後の処理を行う
     */
    public void onPageScrolled(int tScrollX, int tScrollY){
        // Callbacks are turned on and scroll handling runs only when a neighbour slot was created
        // or still lacks its fit image.
        if (needsPreread()) {
            currentPage.setRenderListener(renderCallback);
            onPageScroll(tScrollX, tScrollY);
        }
    }

    /**
     * 前ページに移動
     */
    public boolean previousPage() {
        refreshLayout();
        // getPageCount() of the current controller supplies the previous index.
        if (this.currentPage != null && openPage(currentPage.getPageCount())) {
            this.updateBookmark();
            return true;
        }
        return false;
    }

    public int toPageNumber(int idx) {
        // Maps a page index to its row id, which is the number stored in bookmarks.
        return this.bookData.getRowId(idx);
    }

    /**
     * エフェクトのスレッドを中止
     */
    public void stopEffectThread() {
        // Rendering is stopped on every slot, and a NullPointerException from any slot is ignored.
        // Clearing effectThread then makes a running prereadEffectImages stop before its next
        // slot.
        if (this.effectThread != null) {
            for (int i = 0; i < this.effectImages.length; i++) {
                if (this.effectImages[i] != null) {
                    try {
                        this.effectImages[i].stopRendering();
                    } catch (NullPointerException e) {
                    }
                }
            }
            this.effectThread = null;
        }
    }

    /**
     * 現在表示中のページの画像を返す
     */
    public Bitmap getCurrentBitmap(int scrollX){
        try {
            // Same fast-path test as renderPage: the cached fit image of the current slot is
            // preferred. Errors are logged and yield null.
            if (this.currentPage.isFitWidth() && (this.currentPage.getCurrentPage() == ScrollDirection.NORMMAL || scrollX == 0) && this.effectImages[1] != null && this.effectImages[1].hasFitImage()) {
                return this.effectImages[1].getFitImage();
            }else if (this.currentPage.isDrawing()) {
                return this.currentPage.getCurrentBitmap();
            } else {
                return this.currentPage.getBitmap();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }


    /**
     * 前後のページのエフェクト用画像を読み込む
     */
    public void prereadEffectImages() {
        // Next page first, then previous, all under the slot lock with low-memory callbacks off
        // and prereadLock closed. After each load, a cleared effectThread ends the work early.
        // Exceptions and OutOfMemoryError are logged, and finally restores the listener and pauses
        // the lock.
        synchronized (this.effectImages) {
            try {
                BitmapPool.removeListener(this);
                if (this.prereadLock != null)this.prereadLock.close();
                if (effectImages[2] != null) {
                    effectImages[2].loadFitImage();
                    if (this.effectThread == null) return;
                }
                if (effectImages[0] != null) {
                    effectImages[0].loadFitImage();
                    if (this.effectThread == null) return;
                }
            } catch (Exception e) {
                Logger.warn(e.toString() + " in prereadEffectImg");
            } catch (OutOfMemoryError e) {
                Logger.warn(e.toString() + " in prereadEffectImg");
            } finally {
                BitmapPool.addListener(this);
                if(this.prereadLock != null)this.prereadLock.pause();
            }
        }
    }

    /**
     * 前後のページのエフェクト用画像を用意し、読み込みが必要かどうかを返す
     * @return 読み込みが必要ならtrue
     */
    public boolean needsPreread() {
        // Returns true when a neighbour slot was just created or still lacks its fit image. An
        // exception is swallowed, and whatever was found so far is returned.
        boolean reload = false;
        try {
            synchronized (effectImages) {
                // 次ページのエフェクト用画像
                if (effectImages[2] == null) {
                    int next = currentPage.getViewHeight();
                    if (next < pageCount) {
                        effectImages[2] = new GimEffect(createPageRenderer(next), false, "GimEffectImgM(" + next + ")");
                        reload = true;
                    }
                } else if (!effectImages[2].hasFitImage()) {
                    reload = true;
                }
                // 前ページのエフェクト用画像
                if (effectImages[0] == null) {
                    int prev = currentPage.getPageCount();
                    if (prev >= 0) {
                        effectImages[0] = new GimEffect(createPageRenderer(prev), false, "GimEffectImg(" + prev + ")");
                        reload = true;
                    }
                } else {
                    // This keeps any true set for the next image and adds the previous image's
                    // state when slot 0 exists.
                    reload = reload || !effectImages[0].hasFitImage();
                }
                return reload;
            }
        } catch (Exception e) {
        }
        return reload;
    }

    public boolean isSinglePage() {
        return this.direction == modeSingle;
    }

    /**
     * スクロール方向の設定値を返す
     */
    public int getDirection() {
        return direction;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getCurrentPageId() {
        // The current index is converted to its row id and returned as a decimal string.
        return Integer.toString(bookData.getRowId(getCurrentIndex()));
    }

    public int getPageTotal() {
        return bookData.getRowCount();
    }

    /**
     * ページ分割表示かどうかを返す
     * @return ページ分割ならtrue
     */
    public boolean isSplitLayout() {
        // True only for a landscape view showing a two-page spread controller.
        return this.viewHeight < this.viewWidth && currentPage instanceof GimMihirakiZoomMng;
    }

    public boolean isAtEdge() {
        return currentPage.isZoomed();
    }

    /**
     * フィット幅ページかどうかを返す
     * @return フィット幅ならtrue
     */
    public boolean isFlipping() {
        return currentPage.isFitWidth();
    }

    /**
     * ページ表示位置を返す
     */
    public Rect getLeftPageRect() {
        return currentPage.getPageRect();
    }

    /**
     * ページ表示位置を返す
     */
    public Rect getRightPageRect() {
        return currentPage.getBoundsRect();
    }

    /**
     * ページ表示位置を返す
     */
    public Rect getPageRect() {
        return currentPage.getDrawRect();
    }

    /**
     * ページの拡大率を返す
     */
    public float getPageScale() {
        return currentPage.getScale();
    }

    public Bitmap getPageBitmap() throws GimLoadException{
        return currentPage.loadThumbnail(viewWidth, viewHeight);
    }

    public int getBackgroundColor() {
        // Bit 0x1000000 marks a real page colour. Without it the background is opaque white; with
        // it the alpha is forced opaque, so 0x01336699 becomes 0xFF336699.
        return (getPageColor() & 0x1000000) == 0 ? 0xFFFFFFFF : getPageColor() | 0xFF000000;
    }

    /**
     * 塗りつぶす色を返す
     */
    public int getPageColor() {
        // Before any page is open, the colour comes from the first setting of row 0. After that it
        // comes from the controller's getScrollX().
        return currentPage == null ? this.bookData.getVisibleRow(0)[0].getColor() : currentPage.getScrollX();
    }

    public boolean isDisplaying() {
        // Reports true when no page is open.
        return this.currentPage != null ? this.currentPage.hasBitmap() : true;
    }

    public boolean isKeyInputReady() {
        return this.currentPage != null;
    }

    public boolean isSwipeEnabled() {
        return this.currentPage.isBusy();
    }

    public int getPageWidth() {
        return currentPage.getPageWidth();
    }

    public int getPageHeight() {
        return currentPage.getPageHeight();
    }

    // 検査例外を宣言なしでそのまま投げ直す
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers let T be inferred as an unchecked type, so the compiler accepts the call without
        // a throws clause. The cast is erased at runtime, and the original throwable leaves
        // unchanged. The RuntimeException return type lets callers write throw rethrow(e) so the
        // compiler knows the path ends.
        throw (T) thrown;
    }
}
