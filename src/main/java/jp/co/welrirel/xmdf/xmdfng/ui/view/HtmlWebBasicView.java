/*
 * Shows one HTML content page inside a reader by driving an Android WebView. Touches reach the
 * page in one of two ways: as calls to optional page functions ending in _FromApp, or as
 * javascript: mode calls. They also reach a TouchController whose page-turn callback and
 * ViewMoveListener move between pages. The view can capture its page into a bitmap for transition
 * effects, paint a bounce image while dragging past the top or bottom, or paint a caller-filled
 * internal bitmap in place of the web page. loadContent queues the URL on loadHandler once the
 * view has a nonzero size; otherwise onSizeChanged retries the stored URL. release and destroy
 * cancel queued messages and drop references, so nothing may be called on the view after them.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.EnumSet;

import jp.co.welrirel.xmdf.xmdfng.ViewerOption;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ImageTransitionEffect;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.FocusUtil;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewer;
import jp.co.welrirel.xmdf.xmdfng.util.TouchController;
import jp.co.welrirel.xmdf.xmdfng.util.TouchEventFilter;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * HTMLページ表示を行う為のWebViewクラス
 */
public class HtmlWebBasicView extends WebView {

    /** キータッチ時のメッセージ */
    private static final int MSG_KEY_CLICK = 1;
    /**
     * Posted by requestRedraw; unlike most other messages it is not removed first, so several can
     * be queued at once.
     */
    private static final int MSG_REDRAW = 2;
    /** スクロール位置のリセット時のメッセージ */
    private static final int MSG_RESET_SCROLL = 3;
    /** 通常モード設定時のメッセージ */
    private static final int MSG_SET_NORMAL_MODE = 4;
    /** アクティブモード設定時のメッセージ */
    private static final int MSG_SET_ACTIVE_MODE = 5;
    /**
     * Posted by requestResumeTouch right after the menu flag is cleared.
     */
    private static final int MSG_RESUME_TOUCH = 6;
    /**
     * Cancelled in release and destroy.
     */
    private static final int MSG_UPDATE_MENU = 7;
    /**
     * Cancelled in release and destroy.
     */
    private static final int MSG_RESTORE_CANVAS = 8;
    /** メニューの遅延表示 */
    private static final int MSG_MENU_DELAY = 9;
    /**
     * Cancelled in release and destroy.
     */
    private static final int MSG_PREPARE_PAGE = 10;
    /**
     * Cancelled in release and destroy.
     */
    private static final int MSG_SCROLL_CHECK = 11;
    /** URLのロード */
    private static final int MSG_LOAD_URL = 12;

    private static final boolean DISABLED_FLAG = false;
    private static final boolean ENABLED_FLAG = true;
    /** ゼロ */
    private static final float ZERO_FLOAT = 0.0f;

    /** アニメーション時間 */
    private static final int ANIMATION_DURATION_MS = 600;
    /** リンク先スキーマ */
    private static final String JUMP_SCHEME_URL = "jump://kjviewer";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final long CACHE_MAX_BYTES = 5 * 1024 * 1024;
    /** ロードエラー */
    private static final int ERROR_CODE_LOAD = 71010;

    /** 通常モード指定のためのJavaScriptコード文字列 */
    private static final String JS_SET_NORMAL_MODE = "javascript:setNormalMode()";
    /** アクティブモード指定のためのJavaScriptコード文字列 */
    private static final String JS_SET_ACTIVE_MODE = "javascript:setActiveMode()";

    /** マウスDOWNイベント座標指定のためのJavaScriptコード文字列 */
    private static final String JS_MOUSE_DOWN_XY = "javascript:mouseDownXY(%s,%s)";
    /** マウス2DOWNイベント座標指定のためのJavaScriptコード文字列 */
    private static final String JS_MOUSE_DOWN_XY2 = "javascript:mouseDownXY2(%s,%s)";
    /** マウスMOVEイベント座標指定のためのJavaScriptコード文字列 */
    private static final String JS_MOUSE_MOVE_XY = "javascript:mouseMoveXY(%s,%s,%s,%s)";
    /** マウスUPイベント座標指定のためのJavaScriptコード文字列 */
    private static final String JS_MOUSE_UP_XY = "javascript:mouseUpXY(%s,%s)";
    /** マウス2UPイベント座標指定のためのJavaScriptコード文字列 */
    private static final String JS_MOUSE_UP_XY2 = "javascript:mouseUpXY2(%s,%s)";
    /** JavaScript呼び出し関数末尾固定文字列 */
    private static final String JS_HANDLER_SUFFIX = "_FromApp";

    // HTMLへ送信する為のメッセージイベント
    /** ピンチイン */
    private static final String PINCH_IN_EVENT = "onPinchIn";
    /** ピンチアウト */
    private static final String PINCH_OUT_EVENT = "onPinchOut";
    /** フリック */
    private static final String FLING_EVENT = "onFling";
    /** 確定タップ */
    private static final String SINGLE_TAP_EVENT = "onSingleTapConfirmed";
    /** ダブルタップ */
    private static final String DOUBLE_TAP_EVENT = "onDoubleTap";
    /** ピンチモード(マルチタッチ開始) */
    private static final String PINCH_MODE_START_EVENT = "onPinchModeStart";
    /** ピンチモード(マルチタッチ終了) */
    private static final String PINCH_MODE_END_EVENT = "onPinchModeEnd";
    /** マウスDOWN(伝達用) */
    private static final String MOUSE_DOWN_EVENT = "onMouseDown";
    /** マウス2DOWN(伝達用) */
    private static final String MOUSE_DOWN2_EVENT = "onMouseDown2";
    /** マウスMOVE(伝達用) */
    private static final String MOUSE_MOVE_EVENT = "onMouseMove";
    /** マウスUP(伝達用) */
    private static final String MOUSE_UP_EVENT = "onMouseUp";
    /** マウス2UP(伝達用) */
    private static final String MOUSE_UP2_EVENT = "onMouseUp2";

    /** 座標位置文字列による指定ページへの移動 */
    private static final String JS_MOVE_TO_POS_STRING = "javascript:onRequestMovePosString(\"%s\")";
    /** ページ番号による指定ページへの移動 */
    private static final String JS_MOVE_TO_PAGE = "javascript:onRequestMovePage(%s)";
    /** 次ページへの移動 */
    private static final String JS_MOVE_NEXT_PAGE = "javascript:onRequestMoveNextPage()";
    /** 前ページへの移動 */
    private static final String JS_MOVE_PREV_PAGE = "javascript:onRequestMovePrevPage()";

    /** メニューの遅延表示を行う時間(ミリ秒) */
    private static final int MENU_DELAY_MS = 350;

    /**
     * Effect renderer set by setEffectView. Its effect state is read to block key input, gate the
     * menu and cancel a running effect in resetEffect.
     */
    RenderCallback effectCallback;
    ImageTransitionEffect transitionEffect;
    int contentIndex;
    /**
     * Position, relative to the view, at which onDraw paints bounceBitmap while a drag past the
     * scroll edge is in progress. handleBounce also uses it as the start point of the return
     * animation.
     */
    private float bounceOffsetX;
    private float bounceOffsetY;
    Intent intent;
    /**
     * Canvas, bitmap and placement rect created by createInternalCanvas. While in use, onDraw
     * paints the bitmap at the rect's left/top in place of the web page.
     */
    private Canvas internalCanvas;
    private Rect internalCanvasRect;
    private Bitmap internalBitmap;
    /**
     * Set through setRefleshingFlag. onDraw clears it on every pass, and when a page move is under
     * way it ends that move.
     */
    private boolean refreshing;
    /**
     * Vertical scroll metrics and drag start Y captured when the bounce bitmap is taken. onDraw
     * compares the drag offset against scrollOffset to decide when to drop the bitmap.
     */
    private float touchStartY;
    private int scrollRange;
    private int scrollExtent;
    private int scrollOffset;
    ViewMoveListener viewMoveListener;
    /**
     * Receives every touch event after the WebView and script routing in onTouchEvent. Its state
     * value 1 is also checked to block scrolling moves and key-independent menu use.
     */
    TouchController touchController;
    MenuManager menuManager;
    private BookmarkControl bookmarkControl;
    BookmarkRecord bookmarkRecord;
    /**
     * Passed to the touch controller in loadContent; replaced there by the content's effect value
     * when contentInfo is present.
     */
    int pageDirection = 1;
    private int initialPage = 0;
    /**
     * Snapshot of the drawing cache taken when a drag starts at the top or bottom edge. onDraw
     * recycles it and sets it to null as soon as the drag turns back.
     */
    Bitmap bounceBitmap = null;
    private boolean bounceEnabled = false;
    ContentEventListener contentEventListener = null;
    /**
     * When true, moveForward and moveBackward do nothing and return false.
     */
    boolean turnPagePermission = true;
    boolean gestureEventPermission = false;
    /**
     * When true, every touch is forwarded to the page's _FromApp handlers, the WebView itself gets
     * no touch events, and the event counts as consumed.
     */
    private boolean touchEventPermission = false;
    boolean activeMode = false;
    /**
     * Starts true, so the dispatch overrides swallow all key, touch and trackball input until
     * loadContent stores a false value.
     */
    boolean inputBlocked = true;
    boolean pageStarted = false;
    boolean pageFinished = false;
    boolean pageError = false;
    /**
     * Cleared by destroy. From then on, input dispatch is swallowed and saveBookmark does nothing.
     */
    boolean alive = true;
    boolean menuEnabled = true;
    /**
     * Reusable canvas and matrix for captureView. Each draw resets the matrix and replaces the
     * clip, so leftover state from an earlier capture does not carry over.
     */
    private Canvas captureCanvas = new Canvas();
    private Matrix captureMatrix = new Matrix();
    /**
     * Bitmap returned by captureView and reused across calls. It is recycled and nulled by
     * resetEffect and release.
     */
    private Bitmap captureBitmap = null;
    /**
     * URL kept when requestLoad refuses, typically because the view is still zero-sized.
     * onSizeChanged submits it again.
     */
    String pendingUrl = null;
    private boolean searchMode = false;
    boolean initialLoad = true;
    /**
     * Time and position of the previous ACTION_DOWN, used to spot a second tap nearby. While
     * doubleTapDetected is true, the WebView gets no touch events until the next ACTION_UP.
     */
    private long lastDownTime = 0L;
    private boolean doubleTapDetected = false;
    private int doubleTapSlopSquare = 0;
    private float lastDownX = 0.0F;
    private float lastDownY = 0.0F;
    /**
     * Tracks whether a second pointer is down, so that an ACTION_UP arriving while it is set is
     * reported as a second-pointer release.
     */
    private boolean secondPointerDown = false;
    private boolean wideViewPort = false;
    WebSettings settings = null;
    boolean scrollMode = false;
    boolean changed = false;
    /**
     * Horizontal edge flags refreshed on every ACTION_DOWN from the scroll offset, extent and
     * range.
     */
    boolean atLeftEdge = true;
    boolean atRightEdge = true;
    /**
     * Scale recorded the first time a touch or zoom call arrives; 0 means not yet recorded.
     * isDefaultScale treats 0 as the default scale.
     */
    private float initialScale = 0.0F;
    private boolean viewportEnabled = false;
    /**
     * Filters each touch in dispatchTouchEvent; only a result of 2 lets the event through to the
     * WebView.
     */
    private TouchEventFilter touchFilter = new TouchEventFilter();
    /**
     * While true, onDraw paints the whole canvas white after the WebView has drawn. reload sets it
     * back to true.
     */
    boolean drawBlank = true;
    ViewConfig contentInfo = null;
    /**
     * Whether onDraw shows the internal bitmap. It is recomputed from checkInternalCanvasRect in
     * resetEffect, and in setRefleshingFlag while it is false.
     */
    private boolean useInternalCanvas = false;
    /**
     * Set when a refresh ends a page move. The next internal-bitmap draw reports state 8 to the
     * move listener once and then clears it.
     */
    private boolean notifyPageDrawn = false;
    /**
     * Set by the page-jump methods before they run the page script. While set, onDraw draws the
     * live WebView instead of the internal bitmap.
     */
    boolean pageMoving = false;
    /**
     * Helper objects built from this view; each one keeps a reference back to it. release nulls
     * most of them.
     */
    private PageViewer pageTurnCallback = new HtmlPageCallback(this);
    Handler loadHandler = new UrlLoadHandler(this);
    Handler viewHandler = new ViewMessageHandler(this);
    private MultiTouchListener multiTouchListener = new PinchGestureHandler(this);
    private GestureDetector.SimpleOnGestureListener gestureListener = new ViewGestureListener(this);
    EffectListener effectListener = new ViewEffectListener(this);
    private Animation.AnimationListener animationListener = new AnimationRecycleListener(this);
    DialogInterface.OnClickListener dialogClickListener = new EmptyDialogClickListener(this);
    HtmlWebBasicEventListener viewListener;
    // State the web client, message handler and page callback keep on this view.
    boolean paletteOpen = false;
    boolean ready = false;
    boolean fullScreenOn = false;
    int displayMode = 0;

    /**
     * Stores the event listener before init, so the listener is already present during setup.
     */
    public HtmlWebBasicView(Context context, HtmlWebBasicEventListener viewListener) {
        super(context);
        this.viewListener = viewListener;
        init(context);
    }

    /**
     * Decides whether the internal bitmap may be shown. It returns false when no rect exists,
     * false when the rect matches the display rect from getDisplayRect(ctx, false), and true when
     * it matches the true variant or neither. For example, a rect equal to neither display rect
     * keeps the initial true.
     */
    private boolean checkInternalCanvasRect() {
        boolean result = true;
        if (internalCanvasRect != null) {
            Rect rect = ViewerUtil.getDisplayRect(getContext(), true);
            Rect rect1 = ViewerUtil.getDisplayRect(getContext(), false);
            if (internalCanvasRect.equals(rect) || internalCanvasRect.equals(rect1)) {
                result = internalCanvasRect.equals(rect);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Throws away any cached drawing and turns caching off, the same pair of calls handleBounce
     * makes after copying the cache.
     */
    final void disableDrawingCache() {
        destroyDrawingCache();
        setDrawingCacheEnabled(false);
    }

    /**
     * Removing the pending message first makes repeated calls restart the 350 ms delay. A burst of
     * calls therefore yields one menu message, 350 ms after the last call.
     */
    final void requestMenuDelay() {
        if (viewHandler != null) {
            viewHandler.removeMessages(MSG_MENU_DELAY);
            Message message = viewHandler.obtainMessage(MSG_MENU_DELAY);
            viewHandler.sendMessageDelayed(message, MENU_DELAY_MS);
        }
    }

    /**
     * Turns the menu off before the resume message is queued. Removing any earlier copy keeps at
     * most one resume pending.
     */
    final void requestResumeTouch() {
        if (viewHandler != null) {
            menuEnabled = false;
            Thread.yield();
            viewHandler.removeMessages(MSG_RESUME_TOUCH);
            viewHandler.sendEmptyMessage(MSG_RESUME_TOUCH);
        }
    }

    private boolean isScrolledToLeft() {
        return computeHorizontalScrollOffset() <= 0;
    }

    /**
     * True when the visible extent plus the offset reaches the range. For example, extent 1080
     * plus offset 920 is at least a range of 2000, so the view is at its right edge.
     */
    private boolean isScrolledToRight() {
        return computeHorizontalScrollExtent() + computeHorizontalScrollOffset() >= computeHorizontalScrollRange();
    }

    /**
     * Settings are fetched first because setZoom, called next, reads the settings field. The touch
     * controller must exist before the gesture and multi-touch listeners are attached to it.
     */
    private void init(Context context) {
        settings = getSettings();
        settings.setJavaScriptEnabled(true);
        setZoom(false);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);
        setClickable(true);
        transitionEffect = new ImageTransitionEffect(this);
        touchController = new TouchController(getContext(), pageTurnCallback);
        touchController.setMultiTouchListener(multiTouchListener);
        touchController.setGestureListener(gestureListener);
        touchController.setGestureEnabled(true);
        bookmarkControl = BookmarkControl.getInstance(getContext());
        menuManager = MenuManager.getInstance();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        String databasePath;
        // Before API 17 a fixed absolute path is used. From API 17 on, getDir creates an app_dummy
        // folder in the app's data directory; two getParent steps climb to the directory holding
        // app data folders, and the package-relative databases path is appended.
        if (Build.VERSION.SDK_INT < 17) {
            databasePath = "/data/data/jp.co.welrirel.xmdf.xmdfng/databases/htmlview";
        } else {
            String parent = context.getDir("dummy", 0).getParent();
            databasePath = new File(parent).getParent() + "/jp.co.welrirel.xmdf.xmdfng/databases/htmlview";
        }
        settings.setDatabasePath(databasePath);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        setWebChromeClient(new HtmlWebChromeClient(this));
        // Squared here so onTouchEvent can compare squared distances without a square root. For
        // example, a slop of 100 px gives 10,000.
        int scaledDoubleTapSlop = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
        doubleTapSlopSquare = scaledDoubleTapSlop * scaledDoubleTapSlop;
        changed = false;
        atLeftEdge = true;
        atRightEdge = true;
        initialScale = 0.0F;
        internalCanvas = null;
        internalCanvasRect = new Rect();
        internalBitmap = null;
        refreshing = false;
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Draws the captured page into captureCanvas for the current vertical scroll only. Horizontal
     * scroll is ignored, and the clip is replaced with the view's bounds shifted down by scrollY.
     */
    private void drawPictureFitWidth(Picture picture) {
        int scrollY = getScrollY();
        captureMatrix.setTranslate(0.0F, -scrollY);
        captureCanvas.setMatrix(captureMatrix);
        captureCanvas.clipRect(new Rect(getLeft(), getTop() + scrollY, getRight(), scrollY + getBottom()),
                Region.Op.REPLACE);
        // Shrinks or enlarges the picture to fill the view width when a wide viewport is in use or
        // the user has zoomed. For example, a 2160 px picture in a 1080 px view is drawn at scale
        // 0.5.
        if (wideViewPort || viewportEnabled || !isDefaultScale()) {
            float scale = (float) getWidth() / picture.getWidth();
            captureCanvas.scale(scale, scale);
        }
        picture.draw(captureCanvas);
    }

    /**
     * タッチイベントをHTML側の *_FromApp 関数へ伝達する
     */
    private void sendTouchEventToContent(MotionEvent event) {
        // Reports every pointer position to the page's _FromApp handlers in content coordinates,
        // that is, view coordinates plus the current scroll. Coordinates are sent as whole
        // numbers. A MOVE with one pointer sends -1,-1 for the missing second pointer.
        float secondY = -1.0F;
        if (event.getPointerCount() > 0) {
            // 517 is ACTION_POINTER_DOWN (5) for pointer index 2, meaning a third finger has
            // touched. The first two pointers are reported as released.
            if (event.getAction() == 517) {
                callContentHandler(MOUSE_UP_EVENT,
                        String.format("%d,%d", Integer.valueOf((int) event.getX(0) + getScrollX()),
                        Integer.valueOf((int) event.getY(0) + getScrollY())));
                if (event.getPointerCount() >= 2) {
                    callContentHandler(MOUSE_UP2_EVENT,
                            String.format("%d,%d", Integer.valueOf((int) event.getX(1) + getScrollX()),
                            Integer.valueOf((int) event.getY(1) + getScrollY())));
                } else {
                    callContentHandler(MOUSE_UP2_EVENT,
                            String.format("%d,%d", Integer.valueOf((int) event.getX(0) + getScrollX()),
                            Integer.valueOf((int) event.getY(0) + getScrollY())));
                }
            } else if ((event.getAction() & 0xff) == 6 && event.getPointerCount() == 3) {
                switch (event.getAction() >> 8) {
                    case 0:
                        callContentHandler(MOUSE_DOWN_EVENT,
                                String.format("%d,%d", Integer.valueOf((int) event.getX(1) + getScrollX()),
                                Integer.valueOf((int) event.getY(1) + getScrollY())));
                        callContentHandler(MOUSE_DOWN2_EVENT,
                                String.format("%d,%d", Integer.valueOf((int) event.getX(2) + getScrollX()),
                                Integer.valueOf((int) event.getY(2) + getScrollY())));
                        break;
                    case 1:
                        callContentHandler(MOUSE_DOWN_EVENT,
                                String.format("%d,%d", Integer.valueOf((int) event.getX(0) + getScrollX()),
                                Integer.valueOf((int) event.getY(0) + getScrollY())));
                        callContentHandler(MOUSE_DOWN2_EVENT,
                                String.format("%d,%d", Integer.valueOf((int) event.getX(2) + getScrollX()),
                                Integer.valueOf((int) event.getY(2) + getScrollY())));
                        break;
                    case 2:
                        callContentHandler(MOUSE_DOWN_EVENT,
                                String.format("%d,%d", Integer.valueOf((int) event.getX(0) + getScrollX()),
                                Integer.valueOf((int) event.getY(0) + getScrollY())));
                        callContentHandler(MOUSE_DOWN2_EVENT,
                                String.format("%d,%d", Integer.valueOf((int) event.getX(1) + getScrollX()),
                                Integer.valueOf((int) event.getY(1) + getScrollY())));
                        break;
                    default:
                        break;
                }
            } else if (event.getPointerCount() < 3) {
                // With fewer than three pointers the raw action is matched exactly, so pointer
                // actions carry their index in the value: 5 and 6 are index 0, 261 and 262 are
                // index 1.
                switch (event.getAction()) {
                    case 0:
                    case 5:
                        callContentHandler(MOUSE_DOWN_EVENT,
                                String.format("%d,%d", Integer.valueOf((int) event.getX(0) + getScrollX()),
                                Integer.valueOf((int) event.getY(0) + getScrollY())));
                        break;
                    case 1:
                        // An UP that follows a second-pointer down without a matching 262 is
                        // reported as a second-pointer release, and the flag is cleared.
                        if (secondPointerDown) {
                            callContentHandler(MOUSE_UP2_EVENT,
                                    String.format("%d,%d", Integer.valueOf((int) event.getX(0) + getScrollX()),
                                    Integer.valueOf((int) event.getY(0) + getScrollY())));
                            secondPointerDown = false;
                            break;
                        }
                        callContentHandler(MOUSE_UP_EVENT,
                                String.format("%d,%d", Integer.valueOf((int) event.getX(0) + getScrollX()),
                                Integer.valueOf((int) event.getY(0) + getScrollY())));
                        break;
                    case 2:
                        {
                            float secondX;
                            if (event.getPointerCount() == 2) {
                                float x1 = event.getX(1);
                                secondX = getScrollX() + x1;
                                secondY = event.getY(1) + getScrollY();
                            } else {
                                secondX = -1.0F;
                            }
                            callContentHandler(MOUSE_MOVE_EVENT,
                                    String.format("%d,%d,%d,%d", Integer.valueOf((int) event.getX(0) + getScrollX()),
                                    Integer.valueOf((int) event.getY(0) + getScrollY()), Integer.valueOf((int) secondX),
                                    Integer.valueOf((int) secondY)));
                            break;
                        }
                    // Action 6 is ACTION_POINTER_UP for index 0; it is reported through pointer
                    // 0's position as a first-pointer release.
                    case 6:
                        callContentHandler(MOUSE_UP_EVENT,
                                String.format("%d,%d", Integer.valueOf((int) event.getX(0) + getScrollX()),
                                Integer.valueOf((int) event.getY(0) + getScrollY())));
                        break;
                    // Action 261 is ACTION_POINTER_DOWN for index 1. The flag is set before the
                    // call so a later UP is routed to the second-pointer handler.
                    case 261:
                        {
                            secondPointerDown = true;
                            int pointerX;
                            int pointerY;
                            if (event.getPointerCount() >= 2) {
                                pointerX = (int) event.getX(1);
                                pointerY = (int) event.getY(1);
                            } else {
                                pointerX = (int) event.getX(0);
                                pointerY = (int) event.getY(0);
                            }
                            callContentHandler(MOUSE_DOWN2_EVENT,
                                    String.format("%d,%d", Integer.valueOf(pointerX + getScrollX()),
                                    Integer.valueOf(pointerY + getScrollY())));
                            break;
                        }
                    case 262:
                        {
                            secondPointerDown = false;
                            int pointerX;
                            int pointerY;
                            if (event.getPointerCount() >= 2) {
                                pointerX = (int) event.getX(1);
                                pointerY = (int) event.getY(1);
                            } else {
                                pointerX = (int) event.getX(0);
                                pointerY = (int) event.getY(0);
                            }
                            callContentHandler(MOUSE_UP2_EVENT,
                                    String.format("%d,%d", Integer.valueOf(pointerX + getScrollX()),
                                    Integer.valueOf(pointerY + getScrollY())));
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Without a listener, the error becomes an unchecked exception carrying the original stack
     * trace, so it reaches the caller instead of being lost.
     */
    void notifyException(Exception exception) {
        if (contentEventListener == null) {
            RuntimeException runtimeException = new RuntimeException();
            runtimeException.initCause(exception);
            runtimeException.setStackTrace(exception.getStackTrace());
            throw runtimeException;
        }
        contentEventListener.onViewerException(exception);
    }

    /**
     * HTML側に関数が定義されている場合のみ呼び出す
     */
    void callContentHandler(String name, String args) {
        // Builds a guarded script call so pages that do not define the handler are left alone. For
        // example, name onFling with args 1,2 gives javascript:if(typeof onFling_FromApp ==
        // "function" ){onFling_FromApp(1,2);}.
        StringBuilder builder = new StringBuilder("javascript:if(typeof ");
        builder.append(name).append(JS_HANDLER_SUFFIX).append(" == \"function\" ){");
        builder.append(name).append(JS_HANDLER_SUFFIX).append("(").append(args).append(");}");
        loadUrl(builder.toString());
    }

    /**
     * Needs contentEventListener and pageTurnCallback to be set. It resets the movie orientation
     * flag before handing the turn to the page callback.
     */
    void startPageTurn(boolean forward, boolean animate) {
        contentEventListener.setBookMovieOrientation(false);
        pageTurnCallback.turnPage(forward, animate);
    }

    /**
     * Queues the URL only when the view has a nonzero width and height, the URL is non-empty and
     * the handler still exists; otherwise it returns false. Removing any queued load first means
     * only the newest URL is loaded.
     */
    private boolean requestLoad(String url) throws XmdfException2 {
        try {
            boolean requested;
            if (getWidth() != 0 && getHeight() != 0 && !TextUtils.isEmpty(url) && loadHandler != null) {
                loadHandler.removeMessages(MSG_LOAD_URL);
                Message message = loadHandler.obtainMessage(MSG_LOAD_URL, url);
                loadHandler.sendMessage(message);
                requested = true;
            } else {
                requested = false;
            }
            return requested;
        } catch (Exception e) {
            throw new XmdfException2(ERROR_CODE_LOAD, "90036", e);
        }
    }

    /**
     * 先頭から指定文字数分の大文字を小文字に変換する
     */
    static String toLowerCaseHead(String text, int length) {
        // Lowers only the first length characters, for example "ABCdef" with 2 gives "abCdef".
        // Null or empty input returns null. length must not exceed the text length, or the array
        // index throws.
        String result;
        if (!TextUtils.isEmpty(text)) {
            char[] chars = text.toCharArray();
            for (int index = 0; index < length; index++) {
                if (Character.isUpperCase(chars[index])) {
                    chars[index] = Character.toLowerCase(chars[index]);
                }
            }
            result = new String(chars);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * アクティブモード時にタッチ座標をJavaScriptへ伝達する
     */
    private void sendMouseEventToScript(MotionEvent event) {
        // Same pointer routing as sendTouchEventToContent, but it calls the page's mouse functions
        // directly with float coordinates and uses 0 instead of -1 for a missing second pointer.
        float secondY = 0.0F;
        // Third-pointer down (517): releases are sent for pointers 0 and 1.
        if (event.getAction() == 517) {
            loadUrl(String.format(JS_MOUSE_UP_XY, Float.valueOf(event.getX(0) + getScrollX()),
                    Float.valueOf(event.getY(0) + getScrollY())));
            loadUrl(String.format(JS_MOUSE_UP_XY2, Float.valueOf(event.getX(1) + getScrollX()),
                    Float.valueOf(event.getY(1) + getScrollY())));
        } else if ((event.getAction() & 0xff) == 6 && event.getPointerCount() == 3) {
            switch (event.getAction() >> 8) {
                case 0:
                    loadUrl(String.format(JS_MOUSE_DOWN_XY, Float.valueOf(event.getX(1) + getScrollX()),
                            Float.valueOf(event.getY(1) + getScrollY())));
                    loadUrl(String.format(JS_MOUSE_DOWN_XY2, Float.valueOf(event.getX(2) + getScrollX()),
                            Float.valueOf(event.getY(2) + getScrollY())));
                    break;
                case 1:
                    loadUrl(String.format(JS_MOUSE_DOWN_XY, Float.valueOf(event.getX(0) + getScrollX()),
                            Float.valueOf(event.getY(0) + getScrollY())));
                    loadUrl(String.format(JS_MOUSE_DOWN_XY2, Float.valueOf(event.getX(2) + getScrollX()),
                            Float.valueOf(event.getY(2) + getScrollY())));
                    break;
                case 2:
                    loadUrl(String.format(JS_MOUSE_DOWN_XY, Float.valueOf(event.getX(0) + getScrollX()),
                            Float.valueOf(event.getY(0) + getScrollY())));
                    loadUrl(String.format(JS_MOUSE_DOWN_XY2, Float.valueOf(event.getX(1) + getScrollX()),
                            Float.valueOf(event.getY(1) + getScrollY())));
                    break;
                default:
                    break;
            }
        } else if (event.getPointerCount() < 3) {
            switch (event.getAction()) {
                case 0:
                case 5:
                    loadUrl(String.format(JS_MOUSE_DOWN_XY, Float.valueOf(event.getX(0) + getScrollX()),
                            Float.valueOf(event.getY(0) + getScrollY())));
                    break;
                case 1:
                    if (secondPointerDown) {
                        loadUrl(String.format(JS_MOUSE_UP_XY2,
                                Float.valueOf(event.getX(0) + getScrollX()),
                                Float.valueOf(event.getY(0) + getScrollY())));
                        secondPointerDown = false;
                        break;
                    }
                    loadUrl(String.format(JS_MOUSE_UP_XY, Float.valueOf(event.getX(0) + getScrollX()),
                            Float.valueOf(event.getY(0) + getScrollY())));
                    break;
                case 2:
                    {
                        float secondX;
                        if (event.getPointerCount() == 2) {
                            float x1 = event.getX(1);
                            secondX = getScrollX() + x1;
                            secondY = event.getY(1) + getScrollY();
                        } else {
                            secondX = 0.0F;
                        }
                        loadUrl(String.format(JS_MOUSE_MOVE_XY,
                                Float.valueOf(event.getX(0) + getScrollX()),
                                Float.valueOf(event.getY(0) + getScrollY()), Float.valueOf(secondX),
                                Float.valueOf(secondY)));
                        break;
                    }
                case 6:
                    loadUrl(String.format(JS_MOUSE_UP_XY, Float.valueOf(event.getX(0) + getScrollX()),
                            Float.valueOf(event.getY(0) + getScrollY())));
                    break;
                // Second-pointer down and up read pointer index 1 directly, and update the flag
                // that decides how a later ACTION_UP is reported.
                case 261:
                    loadUrl(String.format(JS_MOUSE_DOWN_XY2, Float.valueOf(event.getX(1) + getScrollX()),
                            Float.valueOf(event.getY(1) + getScrollY())));
                    secondPointerDown = true;
                    break;
                case 262:
                    loadUrl(String.format(JS_MOUSE_UP_XY2, Float.valueOf(event.getX(1) + getScrollX()),
                            Float.valueOf(event.getY(1) + getScrollY())));
                    secondPointerDown = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only when the mode really changes and the handler still exists. The page script runs
     * first, then a mode message is queued. Any failure goes to notifyException with a code
     * specific to each direction.
     */
    private void setActiveMode(boolean activeMode) {
        if (viewHandler != null && this.activeMode != activeMode) {
            this.activeMode = activeMode;
            if (this.activeMode) {
                try {
                    loadUrl(JS_SET_ACTIVE_MODE);
                    viewHandler.removeMessages(MSG_SET_ACTIVE_MODE);
                    viewHandler.sendEmptyMessage(MSG_SET_ACTIVE_MODE);
                } catch (Exception e) {
                    notifyException(new XmdfException2(75007, "90037", e));
                }
            } else {
                try {
                    loadUrl(JS_SET_NORMAL_MODE);
                    viewHandler.removeMessages(MSG_SET_NORMAL_MODE);
                    viewHandler.sendEmptyMessage(MSG_SET_NORMAL_MODE);
                } catch (Exception e) {
                    notifyException(new XmdfException2(75002, "90038", e));
                }
            }
        }
    }

    /**
     * Tells the event listener about the page cache before moving. Going forward passes (animate,
     * true); going backward passes (true, animate). Requires viewMoveListener to be set.
     */
    private void dispatchPageMove(boolean forward, boolean animate) {
        if (forward) {
            if (viewListener != null) {
                viewListener.notifyPageCacheState(animate, true);
            }
            viewMoveListener.moveForward();
        } else {
            if (viewListener != null) {
                viewListener.notifyPageCacheState(true, animate);
            }
            viewMoveListener.moveBackward();
        }
    }

    /**
     * Maps the WebView's scroll position onto the captured picture when zoom is on. The scale
     * works out to rangeX / pictureWidth, so offsetX equals scrollX. For example, picture 1000
     * wide, view 500, rangeX 2000 and scrollX 400 give scaledWidth 250, scale 2 and offsetX 400.
     * Returns false when a range is zero or the scaled width is under 0.01, so the caller can fall
     * back to drawPictureFitWidth.
     */
    private boolean drawPictureScrolled(Picture picture) {
        boolean drawn = false;
        float pictureWidth = picture.getWidth();
        float pictureHeight = picture.getHeight();
        float viewWidth = getWidth();
        int computeHorizontalScrollRange = computeHorizontalScrollRange();
        int computeVerticalScrollRange = computeVerticalScrollRange();
        if (computeHorizontalScrollRange != 0 && computeVerticalScrollRange != 0) {
            float rangeX = computeHorizontalScrollRange;
            float rangeY = computeVerticalScrollRange;
            float scaledWidth = pictureWidth * viewWidth / rangeX;
            if (!(scaledWidth < 0.01F)) {
                float scale = viewWidth / scaledWidth;
                float pictureX = pictureWidth * (getScrollX() / rangeX);
                float pictureY = pictureHeight * (getScrollY() / rangeY);
                int offsetX = (int) (pictureX * scale);
                int offsetY = (int) (pictureY * scale);
                captureMatrix.setTranslate(-offsetX, -offsetY);
                captureCanvas.setMatrix(captureMatrix);
                captureCanvas.clipRect(new Rect(getLeft() + offsetX, getTop() + offsetY, offsetX + getRight(),
                        offsetY + getBottom()), Region.Op.REPLACE);
                captureCanvas.scale(scale, scale);
                picture.draw(captureCanvas);
                drawn = true;
            }
        }
        return drawn;
    }

    /**
     * Queues the key click with the same 350 ms delay as the menu, replacing any click still
     * pending.
     */
    private void sendKeyClick(boolean clicked) {
        if (viewHandler != null) {
            viewHandler.removeMessages(MSG_KEY_CLICK);
            Message message = viewHandler.obtainMessage(MSG_KEY_CLICK, Boolean.valueOf(clicked));
            viewHandler.sendMessageDelayed(message, MENU_DELAY_MS);
        }
    }

    /**
     * Used only when the touch was neither consumed by the controller nor routed to the page. It
     * always returns false, and onTouchEvent ignores the result.
     */
    private boolean handleBounce(MotionEvent event) {
        try {
            switch (event.getAction()) {
                // On release, animates the bitmap from its current offset back to 0 over 600 ms;
                // the animation listener handles the bitmap afterwards.
                case 1:
                    if (bounceEnabled && bounceBitmap != null) {
                        bounceOffsetY = event.getY() - touchStartY;
                        TranslateAnimation animation = new TranslateAnimation(bounceOffsetX, 0.0F, bounceOffsetY, 0.0F);
                        animation.setDuration(ANIMATION_DURATION_MS);
                        animation.setAnimationListener(animationListener);
                        startAnimation(animation);
                    }
                    break;
                case 2:
                    // A MOVE with no bitmap starts a bounce only at the top (offset 0) or the
                    // bottom (extent plus offset equals range). It copies the drawing cache so the
                    // copy outlives the destroyed cache.
                    if (bounceEnabled) {
                        if (bounceBitmap == null) {
                            scrollRange = computeVerticalScrollRange();
                            scrollExtent = computeVerticalScrollExtent();
                            scrollOffset = computeVerticalScrollOffset();
                            if (scrollRange != scrollExtent + scrollOffset && scrollOffset != 0) {
                                break;
                            }
                            setDrawingCacheEnabled(true);
                            buildDrawingCache();
                            bounceBitmap = Bitmap.createBitmap(getDrawingCache());
                            destroyDrawingCache();
                            setDrawingCacheEnabled(false);
                            touchStartY = event.getY();
                            break;
                        }
                        // Later moves shift the bitmap by the drag distance plus the scroll
                        // offset. For example, at the bottom with offset 3000, dragging up 40 px
                        // puts it at 2960.
                        bounceOffsetX = 0.0F;
                        bounceOffsetY = event.getY() - touchStartY + scrollOffset;
                        invalidate();
                    }
                    break;
                default:
                    break;
            }
        } catch (OutOfMemoryError e) {
            contentEventListener.onViewerException(new XmdfException2(76426, e));
        }
        return false;
    }

    /**
     * Stops and cancels an effect that is in state 2, marks the effect as state 4, and drops the
     * captured bitmap on both this view and the move listener. Then it re-decides whether the
     * internal bitmap may be used.
     */
    public void resetEffect() {
        if (effectCallback != null && effectCallback.getEffectState() == 2) {
            effectCallback.stopEffect();
            pageTurnCallback.onEffectCanceled();
            touchController.cancel();
        }
        if (effectCallback != null) {
            effectCallback.setEffectState((byte) 4);
        }
        if (captureBitmap != null) {
            if (!captureBitmap.isRecycled()) {
                captureBitmap.recycle();
            }
            captureBitmap = null;
        }
        if (viewMoveListener != null) {
            viewMoveListener.setCaptureBitmap(null);
        }
        useInternalCanvas = checkInternalCanvasRect();
    }

    /**
     * Drops listeners, handlers and the controller. After this, methods that check for null become
     * no-ops, while setZoom, loadContent and moveForward would fail because settings, the touch
     * controller or the listener are gone.
     */
    protected void release() {
        effectCallback = null;
        if (transitionEffect != null) {
            transitionEffect.release();
        }
        transitionEffect = null;
        contentEventListener = null;
        viewListener = null;
        viewMoveListener = null;
        menuManager = null;
        bookmarkControl = null;
        multiTouchListener = null;
        gestureListener = null;
        effectListener = null;
        animationListener = null;
        bounceBitmap = null;
        bookmarkRecord = null;
        pendingUrl = null;
        if (viewHandler != null) {
            viewHandler.removeMessages(MSG_KEY_CLICK);
            viewHandler.removeMessages(MSG_RESET_SCROLL);
            viewHandler.removeMessages(MSG_REDRAW);
            viewHandler.removeMessages(MSG_SET_NORMAL_MODE);
            viewHandler.removeMessages(MSG_SET_ACTIVE_MODE);
            viewHandler.removeMessages(MSG_RESUME_TOUCH);
            viewHandler.removeMessages(MSG_PREPARE_PAGE);
            viewHandler.removeMessages(MSG_SCROLL_CHECK);
            viewHandler.removeMessages(MSG_RESTORE_CANVAS);
            viewHandler.removeMessages(MSG_UPDATE_MENU);
        }
        viewHandler = null;
        if (loadHandler != null) {
            loadHandler.removeMessages(MSG_LOAD_URL);
        }
        loadHandler = null;
        if (touchController != null) {
            touchController.release();
        }
        touchController = null;
        pageTurnCallback = null;
        dialogClickListener = null;
        settings = null;
        if (captureBitmap != null) {
            captureBitmap.recycle();
            captureBitmap = null;
        }
    }

    /**
     * Always stores a copy of the rect. The RGB_565 bitmap is replaced only when the size differs,
     * so a same-size call keeps the old pixels and does not repaint them with the new color.
     */
    public void createInternalCanvas(Rect rect, int color) {
        Logger.debug("HtmlWebBasicView:createInternalCanvas called x = " + rect.left + " y = "
                + rect.top + " width = " + rect.width() + " height = " + rect.height());
        internalCanvasRect = new Rect(rect);
        if (internalBitmap == null || internalBitmap.getWidth() != rect.width()
                || internalBitmap.getHeight() != rect.height()) {
            synchronized (this) {
                if (internalBitmap != null) {
                    internalBitmap.recycle();
                    internalBitmap = null;
                }
                internalBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
                internalCanvas = new Canvas(internalBitmap);
                internalCanvas.drawColor(color);
                setBackgroundColor(color);
            }
            Logger.debug("HtmlWebBasicView:new canvas created.");
        }
        Logger.debug("HtmlWebBasicView:done.");
    }

    /**
     * Stores the content and input state before loading. Wide viewport is only ever switched on
     * here, never off. A refused load is kept in pendingUrl for onSizeChanged. Failures are
     * wrapped with distinct codes for the load step and the method as a whole.
     */
    public void loadContent(String url, int contentIndex, int initialPage, boolean inputBlocked, boolean wideViewPort,
            ViewConfig contentInfo) throws XmdfException2 {
        try {
            this.contentInfo = contentInfo;
            this.contentIndex = contentIndex;
            this.initialPage = initialPage;
            this.inputBlocked = inputBlocked;
            if (this.contentInfo != null) {
                pageDirection = this.contentInfo.getEffect();
            }
            touchController.setPageDirection(pageDirection);
            this.wideViewPort = wideViewPort;
            if (this.wideViewPort) {
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
            }
            try {
                if (!requestLoad(url)) {
                    this.pendingUrl = url;
                }
            } catch (Exception e) {
                throw new XmdfException2(ERROR_CODE_LOAD, "90034", e);
            }
            // Installed after the load request; the load itself runs later from loadHandler.
            setWebViewClient(new HtmlWebClient(this));
            return;
        } catch (Exception e) {
            throw new XmdfException2(ERROR_CODE_LOAD, "90035", e);
        }
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Pages are zero-based here and one-based in the page script, so page 0 becomes
     * onRequestMovePage(1). Returns false without doing anything unless contentInfo is present and
     * expanded.
     */
    public boolean movePage(int page) {
        boolean moved = true;
        if (contentInfo != null && contentInfo.isExpanded()) {
            if (viewMoveListener != null) {
                viewMoveListener.notifyState(0);
            }
            pageMoving = true;
            loadUrl(String.format(JS_MOVE_TO_PAGE, Integer.valueOf(page + 1)));
        } else {
            moved = false;
        }
        return moved;
    }

    /**
     * When the content is not expanded, the current position is saved as a bookmark and false is
     * returned. record must not be null in the expanded case.
     */
    public boolean movePosition(BookmarkRecord record) {
        boolean moved = true;
        if (contentInfo != null && contentInfo.isExpanded()) {
            pageMoving = true;
            loadUrl(String.format(JS_MOVE_TO_POS_STRING, record.getPositionString()));
        } else {
            saveBookmark();
            moved = false;
        }
        return moved;
    }

    public boolean requestMove(boolean forward) {
        return viewMoveListener != null ? viewMoveListener.requestMove(forward) : false;
    }

    public void resetChanged() {
        changed = false;
    }

    public boolean isPageLoaded(int page) {
        return false;
    }

    public String getPageTitle(int page) {
        return null;
    }

    /**
     * Treats scales within 0.01 of the recorded initial scale as default. For example, initial 1.5
     * and current 1.505 count as default; 1.52 does not.
     */
    public boolean isDefaultScale() {
        boolean defaultScale = true;
        if (initialScale != 0.0F) {
            float diff = getScale() - initialScale;
            if (!((diff < 0.0F ? -diff : diff) < 0.01F)) {
                defaultScale = false;
            }
        }
        return defaultScale;
    }

    public boolean moveFirstPage() {
        boolean moved = true;
        if (contentInfo != null && contentInfo.isExpanded()) {
            if (viewMoveListener != null) {
                viewMoveListener.notifyState(0);
            }
            pageMoving = true;
            loadUrl(String.format(JS_MOVE_TO_PAGE, Integer.valueOf(1)));
        } else {
            moved = false;
        }
        return moved;
    }

    /**
     * Marks the view dead first so new input is swallowed. It then feeds the WebView an
     * ACTION_CANCEL so any gesture in progress ends, and cancels queued messages before the
     * platform destroy.
     */
    @Override
    public void destroy() {
        alive = false;
        pendingUrl = null;
        super.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0));
        if (viewHandler != null) {
            viewHandler.removeMessages(MSG_REDRAW);
            viewHandler.removeMessages(MSG_PREPARE_PAGE);
            viewHandler.removeMessages(MSG_SCROLL_CHECK);
            viewHandler.removeMessages(MSG_KEY_CLICK);
            viewHandler.removeMessages(MSG_SET_NORMAL_MODE);
            viewHandler.removeMessages(MSG_SET_ACTIVE_MODE);
            viewHandler.removeMessages(MSG_RESUME_TOUCH);
            viewHandler.removeMessages(MSG_RESTORE_CANVAS);
            viewHandler.removeMessages(MSG_UPDATE_MENU);
        }
        if (loadHandler != null) {
            loadHandler.removeMessages(MSG_LOAD_URL);
        }
        // The move listener is told only when the view is not in scroll mode.
        if (!scrollMode && viewMoveListener != null) {
            viewMoveListener.onDestroy();
        }
        super.destroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the view is dead or input is blocked, the event is reported as handled so nothing
        // else receives it.
        return alive && !inputBlocked ? super.dispatchKeyEvent(event) : true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch reaches the WebView only when the view is alive, input is not blocked and the
        // filter returns 2; otherwise it is swallowed.
        return alive && !inputBlocked && touchFilter.filter(event) == 2 ? super.dispatchTouchEvent(event) : true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return alive && !inputBlocked ? super.dispatchTrackballEvent(event) : true;
    }

    public boolean moveLastPage() {
        boolean moved = true;
        if (contentInfo != null && contentInfo.isExpanded()) {
            if (viewMoveListener != null) {
                viewMoveListener.notifyState(0);
            }
            pageMoving = true;
            // Jumps to the last page by passing the content's volume count as the one-based page
            // number.
            loadUrl(String.format(JS_MOVE_TO_PAGE, Integer.valueOf(contentInfo.getVolumeNum())));
        } else {
            moved = false;
        }
        return moved;
    }

    public boolean movePrevPage() {
        boolean moved;
        if (contentInfo != null && contentInfo.isExpanded()) {
            loadUrl(JS_MOVE_PREV_PAGE);
            moved = true;
        } else {
            moved = false;
        }
        return moved;
    }

    public boolean moveNextPage() {
        boolean moved;
        if (contentInfo != null && contentInfo.isExpanded()) {
            loadUrl(JS_MOVE_NEXT_PAGE);
            moved = true;
        } else {
            moved = false;
        }
        return moved;
    }

    public boolean isActiveMode() {
        return activeMode;
    }

    public boolean isMenuEnabled() {
        return menuEnabled;
    }

    public int getInitialPage() {
        return initialPage;
    }

    /**
     * Runs only when turnPagePermission is false and the move listener accepts the move;
     * viewMoveListener must be set. The page callback hears about the move start before the
     * listener moves.
     */
    public boolean moveForward() {
        boolean moved = false;
        if (!turnPagePermission && viewMoveListener.canMoveForward()) {
            if (pageTurnCallback != null) {
                pageTurnCallback.onPageMoveStart();
            }
            viewMoveListener.moveForward();
            moved = true;
        }
        return moved;
    }

    public boolean moveBackward() {
        boolean moved = false;
        if (!turnPagePermission && viewMoveListener.canMoveBackward()) {
            if (pageTurnCallback != null) {
                pageTurnCallback.onPageMoveStart();
            }
            viewMoveListener.moveBackward();
            moved = true;
        }
        return moved;
    }

    public void disableJavaScript() {
        if (settings != null) {
            settings.setJavaScriptEnabled(false);
        }
    }

    /**
     * In expanded mode the position goes to the fixed auto-bookmark, otherwise to the plain
     * auto-bookmark. An empty string is saved when no view listener is set.
     */
    public void saveBookmark() {
        if (alive) {
            String position = "";
            if (viewListener != null) {
                position = viewListener.getPositionString();
            }
            if (contentInfo != null && contentInfo.isExpandedMode()) {
                BookmarkControl.getInstance(getContext()).saveFixedAutoBookmark(contentIndex, position);
            } else {
                BookmarkControl.getInstance(getContext()).saveAutoBookmark(contentIndex, position);
            }
        }
    }

    public void hideBookMarkIcon() {
        bookmarkControl.hideIcon();
    }

    public void clearBookmark() {
        hideBookMarkIcon();
    }

    public void restoreBookmark() {
        bookmarkControl.refreshIcon();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // The bounce image replaces normal drawing until the drag reverses. At the bottom
            // (offset greater than 0) it is dropped once the y offset reaches the scroll offset;
            // at the top, once the y offset is 0 or less.
            if (bounceEnabled && bounceBitmap != null) {
                if (scrollOffset > 0) {
                    if (bounceOffsetY >= scrollOffset) {
                        bounceBitmap.recycle();
                        bounceBitmap = null;
                    }
                } else if (bounceOffsetY <= 0.0F) {
                    bounceBitmap.recycle();
                    bounceBitmap = null;
                }
                if (bounceBitmap != null) {
                    canvas.drawBitmap(bounceBitmap, bounceOffsetX, bounceOffsetY, null);
                    return;
                }
            }
            if (internalCanvas != null) {
                // A refresh during a page move ends the move and arms a one-time drawn notice.
                // That notice is sent after the internal bitmap is next drawn.
                if (refreshing && pageMoving) {
                    pageMoving = false;
                    notifyPageDrawn = true;
                }
                refreshing = false;
                // The internal bitmap replaces the web page only when allowed and no page move is
                // under way. The WebView does not draw on those passes.
                if (useInternalCanvas && !pageMoving) {
                    synchronized (internalCanvas) {
                        canvas.drawBitmap(internalBitmap, internalCanvasRect.left, internalCanvasRect.top, null);
                    }
                    if (notifyPageDrawn) {
                        notifyPageDrawn = false;
                        if (viewMoveListener != null) {
                            viewMoveListener.notifyState(8);
                            return;
                        }
                    }
                    return;
                }
            }
            super.onDraw(canvas);
            // Painting white after the WebView draws hides its content completely.
            if (drawBlank) {
                canvas.drawColor(Color.WHITE);
            }
        } catch (Exception e) {
            notifyException(new XmdfException2(76526, e));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        try {
            // While an effect is set and its state is not 1, every key release is swallowed.
            if (effectCallback != null && effectCallback.getEffectState() != 1) {
                return handled;
            }
            // The D-pad center key queues a delayed click and is still passed to the WebView.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                sendKeyClick(true);
                return super.onKeyUp(keyCode, event);
            }
        } catch (Exception e) {
            notifyException(new XmdfException2(76526, e));
        }
        handled = super.onKeyUp(keyCode, event);
        return handled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // Submits any stored URL again now that a real size may be known. A failure is passed
            // to the content listener instead of being thrown from layout.
            requestLoad(pendingUrl);
        } catch (XmdfException2 e) {
            XmdfException2.notifyListener(e, contentEventListener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requires contentEventListener to be set. A press sets the movie orientation flag, and a
        // release clears it unless the touch controller is in state 1.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            contentEventListener.setBookMovieOrientation(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP && touchController != null
                && touchController.getState() != 1) {
            contentEventListener.setBookMovieOrientation(false);
        }
        // Records the scale at first touch, so isDefaultScale later compares against it.
        if (initialScale == 0.0F) {
            initialScale = getScale();
        }
        boolean onTouchEvent;
        try {
            if (viewHandler == null) {
                onTouchEvent = super.onTouchEvent(event);
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View focusedChild = getFocusedChild();
                    if (focusedChild != null) {
                        FocusUtil.clearFocus(focusedChild);
                    }
                    atLeftEdge = isScrolledToLeft();
                    atRightEdge = isScrolledToRight();
                }
                // A multi-touch gesture on a zoomable parent in normal mode removes any inline
                // video first. The parent must be an HtmlWebView.
                if (event.getPointerCount() >= 2 && ((HtmlWebView) getParent()).isEnableZoom() && !activeMode
                        && ((HtmlWebView) getParent()).isPlayingInlineVideo()) {
                    ((HtmlWebView) getParent()).removeInlineVideoView();
                }
                // Page touch permission sends raw pointers to _FromApp handlers. Otherwise, active
                // mode sends them to the mouse functions and returns early on MOVE, so neither the
                // WebView nor the controller sees the move.
                if (touchEventPermission) {
                    sendTouchEventToContent(event);
                } else if (activeMode) {
                    sendMouseEventToScript(event);
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 前回のDOWNから近い時間・位置でのDOWNはダブルタップとみなす
                    if (event.getDownTime() - lastDownTime < ViewConfiguration.getDoubleTapTimeout() + 200) {
                        float dx = lastDownX - event.getX();
                        float dy = lastDownY - event.getY();
                        int ix = (int) dx;
                        int iy = (int) dy;
                        if (ix * ix + iy * iy < doubleTapSlopSquare) {
                            doubleTapDetected = true;
                        }
                    }
                    lastDownX = event.getX();
                    lastDownY = event.getY();
                    lastDownTime = event.getDownTime();
                }
                // Outside a double tap, presses and releases go to the WebView. Moves go to it
                // only in scroll mode while the controller is not in state 1, so the controller
                // otherwise owns horizontal drags.
                if (!doubleTapDetected && !touchEventPermission) {
                    if (!touchEventPermission) {
                        if (event.getAction() != MotionEvent.ACTION_MOVE) {
                            onTouchEvent = super.onTouchEvent(event);
                        } else if (touchController.getState() != 1 && scrollMode) {
                            onTouchEvent = super.onTouchEvent(event);
                        } else {
                            onTouchEvent = false;
                        }
                    } else {
                        onTouchEvent = false;
                    }
                } else {
                    onTouchEvent = true;
                }
                // Clearing on release means a detected double tap suppresses the WebView only
                // until the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    doubleTapDetected = false;
                }
                // The controller sees every event after the WebView. Its consumption, or page
                // touch permission, marks the event handled; otherwise bounce handling runs
                // outside active mode.
                if (touchController != null && touchController.onTouchEvent(event)) {
                    onTouchEvent = true;
                } else if (touchEventPermission) {
                    onTouchEvent = true;
                } else if (!activeMode) {
                    handleBounce(event);
                }
            }
        } catch (Exception e) {
            notifyException(new XmdfException2(75009, e));
            onTouchEvent = super.onTouchEvent(event);
        }
        return onTouchEvent;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // On becoming visible the view takes focus, unless the parent has started its palette.
        if (visibility == VISIBLE) {
            HtmlWebView parent = (HtmlWebView) getParent();
            if (parent != null && !parent.isPaleteStarted()) {
                setFocusable(true);
                setFocusableInTouchMode(true);
                requestFocus();
            }
        }
    }

    /**
     * Reuses one RGB_565 bitmap sized to the view when it is first made. It returns the previous
     * bitmap, or null, when the captured picture is empty.
     */
    public Bitmap captureView() {
        Picture picture = capturePicture();
        if (picture != null && picture.getWidth() > 0 && picture.getHeight() > 0) {
            if (captureBitmap == null || captureBitmap.isRecycled()) {
                captureBitmap = null;
                captureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
                captureCanvas.setBitmap(captureBitmap);
            }
            boolean supportZoom = settings.supportZoom();
            // With zoom support, the scroll-mapped draw is tried first and fit-width is the
            // fallback; without zoom support, fit-width is always used.
            if (supportZoom ? !drawPictureScrolled(picture) : !supportZoom) {
                drawPictureFitWidth(picture);
            }
        }
        return captureBitmap;
    }

    @Override
    public boolean performLongClick() {
        // Returning true without calling the superclass stops the WebView's own long-press
        // handling.
        return true;
    }

    /**
     * Makes a new bitmap on every call, which the caller then owns. Unlike captureView it ignores
     * scroll, and it scales to the view width only for a wide viewport or the viewport option.
     * Returns null when the picture is empty.
     */
    public Bitmap createSnapshot() {
        Bitmap bitmap = null;
        Picture picture = capturePicture();
        if (picture != null && picture.getWidth() > 0 && picture.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.clipRect(new Rect(getLeft(), getTop(), getRight(), getBottom()), Region.Op.REPLACE);
            if (wideViewPort || viewportEnabled) {
                float scale = (float) getWidth() / picture.getWidth();
                canvas.scale(scale, scale);
            }
            picture.draw(canvas);
        }
        return bitmap;
    }

    public void requestRedraw() {
        if (viewHandler != null) {
            viewHandler.sendMessage(viewHandler.obtainMessage(MSG_REDRAW));
        }
    }

    @Override
    public void reload() {
        drawBlank = true;
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        super.reload();
    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    public void setActiveModeJS(boolean activeMode) {
        setActiveMode(activeMode);
    }

    public void setContentEventListener(ContentEventListener listener) {
        contentEventListener = listener;
    }

    public void setContentGestureEventPermission(boolean gestureEventPermission) {
        this.gestureEventPermission = gestureEventPermission;
    }

    public void setContentTouchEventPermission(boolean touchEventPermission) {
        this.touchEventPermission = touchEventPermission;
    }

    public void setContentTurnPagePermission(boolean turnPagePermission) {
        this.turnPagePermission = turnPagePermission;
    }

    public void setEffectView(View view, RenderCallback callback) {
        effectCallback = callback;
    }

    /**
     * Each option set replaces zoom and the three permissions. The viewport option can only switch
     * wide viewport on, never off.
     */
    public void setHtmlSettingsParameter(EnumSet set) {
        setZoom(set.contains(ViewerOption.zoom));
        if (set.contains(ViewerOption.viewport)) {
            viewportEnabled = true;
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
        }
        touchEventPermission = set.contains(ViewerOption.touch_event);
        gestureEventPermission = set.contains(ViewerOption.gesture_event);
        turnPagePermission = set.contains(ViewerOption.turn_page);
    }

    public void setINonExtendSurfaceView(RenderCallback callback, View view,
            EffectableSurfaceView surfaceView) {
        if (touchController != null) {
            touchController.setEffectViews(effectCallback, view, surfaceView);
        }
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setMenuEnableJS(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
        if (viewHandler != null) {
            viewHandler.removeMessages(MSG_MENU_DELAY);
        }
    }

    /**
     * Once the internal bitmap is allowed it stays allowed here; only resetEffect can re-check it.
     */
    public void setRefleshingFlag(boolean refreshing) {
        this.refreshing = refreshing;
        if (!useInternalCanvas) {
            useInternalCanvas = checkInternalCanvasRect();
        }
    }

    /**
     * Entering search mode saves the current position as a bookmark; leaving it refreshes the
     * bookmark icon.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        if (!this.searchMode) {
            restoreBookmark();
        } else {
            saveBookmark();
        }
    }

    /**
     * Passes the listener to the touch controller too, so both share one target for moves.
     */
    public void setViewMoveListener(ViewMoveListener viewMoveListener) {
        this.viewMoveListener = viewMoveListener;
        if (touchController != null) {
            touchController.setViewMoveListener(viewMoveListener);
        }
    }

    /**
     * Zoom gestures are enabled while the on-screen zoom buttons stay hidden. Below API 11 a
     * private field is written; from API 11 setDisplayZoomControls(false) is called through
     * reflection.
     */
    public void setZoom(boolean zoom) {
        settings.setBuiltInZoomControls(zoom);
        settings.setSupportZoom(zoom);
        if (zoom) {
            // ズームコントロールを非表示にする
            if (Build.VERSION.SDK_INT < 11) {
                ViewerUtil.setField(settings, "mBuiltInZoomControls", Boolean.valueOf(false));
            } else {
                Class<WebSettings> settingsClass = WebSettings.class;
                Class[] parameterTypes = {boolean.class};
                Object[] args = {false};
                ViewerUtil.invokeMethod(settingsClass, settings, "setDisplayZoomControls", parameterTypes, args);
            }
        }
    }

    /**
     * The menu needs both the manager and an effect renderer, and is unavailable while the effect
     * is in state 2.
     */
    public boolean isMenuAvailable() {
        return menuManager != null && effectCallback != null && menuManager.isEnabled()
                && effectCallback.getEffectState() != 2;
    }

    public boolean isGestureInProgress() {
        return touchController != null && touchController.getState() == 1;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    /**
     * Nulls the rect as well, so checkInternalCanvasRect returns false until createInternalCanvas
     * runs again.
     */
    public void deleteInternalCanvas() {
        Logger.debug("HtmlWebBasicView:deleteInternalCanvas called.");
        synchronized (this) {
            if (internalBitmap != null) {
                internalBitmap.recycle();
                internalBitmap = null;
                Logger.debug("HtmlWebBasicView:canvas bitmap deleted.");
            }
            internalCanvas = null;
            internalCanvasRect = null;
        }
        Logger.debug("HtmlWebBasicView:done.");
    }

    public Canvas getInternalCanvas() {
        return internalCanvas;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isPageStable() {
        return !pageMoving;
    }

    /**
     * Removes a playing inline video and records the initial scale before zooming, the same steps
     * as a multi-touch gesture in onTouchEvent. The parent must be an HtmlWebView.
     */
    @Override
    public boolean zoomIn() {
        if (((HtmlWebView) getParent()).isPlayingInlineVideo()) {
            ((HtmlWebView) getParent()).removeInlineVideoView();
        }
        if (initialScale == 0.0F) {
            initialScale = getScale();
        }
        return super.zoomIn();
    }

    /**
     * Same preparation as zoomIn before zooming out.
     */
    @Override
    public boolean zoomOut() {
        if (((HtmlWebView) getParent()).isPlayingInlineVideo()) {
            ((HtmlWebView) getParent()).removeInlineVideoView();
        }
        if (initialScale == 0.0F) {
            initialScale = getScale();
        }
        return super.zoomOut();
    }
}
