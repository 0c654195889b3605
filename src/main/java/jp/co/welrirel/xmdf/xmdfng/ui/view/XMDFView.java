/*
 * Hosts an XMDF book reader inside a FrameLayout. init stacks the drawing surface, dictionary
 * view, image zoom view, character selection view, effect layer and effect icon view, and
 * XmdfUIBase drives the book core that renders into the drawing surface. Page turns, jumps,
 * searches and redraws set isReady false, register a completion listener with uiBase and return;
 * finishPageChange, finishJump and the plate paths set isReady back, and until then most key and
 * touch input other than ACTION_UP is swallowed. A normal life runs the constructor,
 * setContentEventListener, then openPath or lvfOpen, then turns and searches, and ends in close or
 * getPosition. Both of those call release, which leaves most fields null.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import java.io.File;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jp.co.welrirel.android.xmdf.BookAllViewInfo;
import jp.co.welrirel.android.xmdf.BookItem;
import jp.co.welrirel.android.xmdf.BookItemPolygonView;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookPlate;
import jp.co.welrirel.android.xmdf.ContentInfo;
import jp.co.welrirel.android.xmdf.Convert;
import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.KeyControlListener;
import jp.co.welrirel.android.xmdf.LtxCharPitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchSizeInfo;
import jp.co.welrirel.android.xmdf.LtxMarginDataInfo;
import jp.co.welrirel.android.xmdf.LtxMarginSizeInfo;
import jp.co.welrirel.android.xmdf.MediaControlCommandListener;
import jp.co.welrirel.android.xmdf.MovieControlCommandInfo;
import jp.co.welrirel.android.xmdf.PointerStatusInfo;
import jp.co.welrirel.android.xmdf.ScrollUpdateListener;
import jp.co.welrirel.android.xmdf.SimpleBookInfo;
import jp.co.welrirel.android.xmdf.XmdfException;
import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.android.xmdf.app.MediaManager;
import jp.co.welrirel.android.xmdf.app.XmdfAppManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.CompleteListener;
import jp.co.welrirel.android.xmdf.app.SearchBodyListener;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.app.view.XmdfSurface.OnXMDFSurfaceListener;
import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;
import jp.co.welrirel.android.xmdf.depend.VibrationListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw.XMDFDrawListener;
import jp.co.welrirel.android.xmdf.depend.XmdfFontInfo;
import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.bsfw.cmc.manager.MovieCache;
import jp.co.welrirel.bsfw.setting.bookview.SettingItem;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.ContentType;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.ViewState;
import jp.co.welrirel.xmdf.xmdfng.ActionHandlerBase;
import jp.co.welrirel.xmdf.xmdfng.PageTitleInfo;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.exception.ExceptionHandler;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.BookMarkListener;
import jp.co.welrirel.xmdf.xmdfng.listener.CharSelectHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.ControlPanel;
import jp.co.welrirel.xmdf.xmdfng.listener.Checkable;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.PageLoadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.LookaheadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.BitmapListener;
import jp.co.welrirel.xmdf.xmdfng.listener.MarkerControl;
import jp.co.welrirel.xmdf.xmdfng.listener.LinkJumpHandler;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviControl;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviFinishedListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviMoveCompleteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.SettingToggle;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteControl;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.OptionPanel;
import jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher;
import jp.co.welrirel.xmdf.xmdfng.listener.Refreshable;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewerListener;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemBuilder;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuManager;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeCallback;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.NaviPalet;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ImageFadeEffect;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ImageTransitionEffect;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.TouchController;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewer;
import jp.co.welrirel.xmdf.xmdfng.util.MovieInfo;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.GestureCallback;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.ScreenUtil;
import jp.co.welrirel.xmdf.xmdfng.util.Throttle;
import jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;
import jp.co.welrirel.xmdf.xmdfng.util.FlagHolder;

/**
 * The class implements the search, view-host, control-panel, viewer, character-selection, marker
 * and navigation interfaces itself, so palettes and the hosting screen call straight into these
 * methods. Several of the interface methods give fixed answers, such as jumpTable returning false,
 * getTableList returning null and jumpToNextTopPage returning true.
 */
public class XMDFView extends FrameLayout
		implements TextSearcher, ViewHost, ControlPanel,
		ViewerListener, ViewEventListener, CharSelectHost,
		MarkerControl, NaviControl,
		DictSearchListenerHolder {
	/**
	 * Only COLOR_BLACK carries an opaque alpha byte. It paints the mask layout in setMasked and
	 * fills the canvas in beforeCloseAnimation while the view is masked.
	 */
	public static final int COLOR_RED = 0xFF0000;
	public static final int COLOR_MAGENTA = 0xFF00FF;
	public static final int COLOR_BLACK = 0xFF000000;
	public static final int MODE_NONE = 0;
	public static final int VIEW_MODE_ONE = 1;
	public static final int VIEW_MODE_TWO = 2;
	/** ワーニングコード */
	public static final int ALERT_PORTRAIT_REQUIRED = 78003;
	/**
	 * checkRecommendSize chooses between the two codes. A display that cannot hold the recommended
	 * size and is no wider than tall gets ALERT_LANDSCAPE_REQUIRED with requiredOrientation 2; a
	 * wider one gets ALERT_PORTRAIT_REQUIRED with 1. getOrientationAlert maps requiredOrientation
	 * back to these codes.
	 */
	public static final int ALERT_LANDSCAPE_REQUIRED = 78004;
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_DONE = 3;
	public static final int LAST_PLATE_MARK = 99;
	public static final int ZERO_INDEX = 0;
	public static final int NO_INDEX = -1;
	/**
	 * lvfOpen appends the same literal after a "?" to the archive path when the view record
	 * carries no version.
	 */
	private static final String DEFAULT_VERSION_TAG = "bvf_flow:3.00D";
	private static final int DEFAULT_THROTTLE_MS = 100;
	/**
	 * Passed to XmdfAppManager.initializeAll at the start of init; 4 × 1024 × 1024 is 4,194,304
	 * bytes.
	 */
	public static final int MEMORY_LIMIT = 4 * 1024 * 1024;
	/**
	 * Message codes for handler. release removes messages 1 through 8, handleBookMovie sends
	 * MSG_MOVIE, and updateZoomState sends 8, the value of MSG_ORIENTATION.
	 */
	private static final int MSG_NONE = -1;
	private static final int MSG_DRAW_PAGE = 1;
	private static final int MSG_TURN_NEXT = 2;
	private static final int MSG_TURN_PREV = 3;
	private static final int MSG_JUMP = 4;
	private static final int MSG_SEARCH = 5;
	private static final int MSG_EFFECT = 6;
	private static final int MSG_MOVIE = 7;
	private static final int MSG_ORIENTATION = 8;
	private static final int INVALID_VALUE = -1;
	/**
	 * Both names sit under a view record's root folder. lvfOpen builds the archive path from the
	 * same name as the first, and hasRootFile looks for the second; its presence switches lvfOpen
	 * into plate (all-view) mode.
	 */
	public static final String ROOT_BVF_FILE = "bvmrf.bvf";
	public static final String ROOT_DAT_FILE = "xmdf_root.dat";
	/**
	 * Palette read by the color-theme switch in setupFontInfo. Theme n takes FG_COLOR_n and
	 * BG_COLOR_n, and themes 0 to 3 take LINK_COLOR_n. Theme 6 uses its own literal link color,
	 * while themes 4, 5 and 7 keep the method's initial link color, which equals LINK_COLOR_4 and
	 * LINK_COLOR_5. Any other theme value falls back to theme 0.
	 */
	public static final int FG_COLOR_0 = 0;
	public static final int FG_COLOR_1 = 7685398;
	public static final int FG_COLOR_2 = 0;
	public static final int FG_COLOR_3 = 4793600;
	public static final int FG_COLOR_4 = 1849643;
	public static final int FG_COLOR_5 = 1852280;
	public static final int FG_COLOR_6 = 5242997;
	public static final int FG_COLOR_7 = 16777215;
	public static final int BG_COLOR_0 = 16777215;
	public static final int BG_COLOR_1 = 16052972;
	public static final int BG_COLOR_2 = 15460574;
	public static final int BG_COLOR_3 = 14933970;
	public static final int BG_COLOR_4 = 14609637;
	public static final int BG_COLOR_5 = 13951473;
	public static final int BG_COLOR_6 = 16506109;
	public static final int BG_COLOR_7 = 0;
	public static final int LINK_COLOR_0 = 255;
	public static final int LINK_COLOR_1 = 255;
	public static final int LINK_COLOR_2 = 255;
	public static final int LINK_COLOR_3 = 255;
	public static final int LINK_COLOR_4 = 16711935;
	public static final int LINK_COLOR_5 = 16711935;
	/**
	 * One shared instance, where -1 by -1 is MATCH_PARENT. It is used for every child added in
	 * init and addPolygonView, so each layer covers the whole view.
	 */
	static final FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(-1, -1);
	ViewCallback settingChangeListener;
	ViewMoveListener viewMoveListener;
	BitmapListener loupeController;
	int displayState;
	/**
	 * Read by updateBinding only when bindingSetting is 0: false gives binding 1 and true gives
	 * binding 2.
	 */
	boolean isReverseBinding;
	boolean isLoaded;
	boolean isReleased;
	PagingEffect pagingEffect;
	private SearchResultListener dictSearchListener;
	MediaManager mediaManager;
	XmdfDrawView drawView;
	/**
	 * The paging effect. getEffectState 1 is what isBusy and canPlayMovie treat as no effect
	 * running; startRedraw sets 3, refresh sets 4, and finishPageChange sets 1 again. isBusy
	 * dereferences it without a null check, so it must be set before isBusy runs, as openPath does
	 * through setEffectView.
	 */
	RenderCallback effectView;
	MenuManager menuManager;
	/**
	 * Created in init and locked by changePage. turnPage unlocks it in its non-look-ahead
	 * branches, changePage unlocks it after a plate turn or a failure, and release hands it back
	 * to ObjectRegistry.
	 */
	RegistryHandle pageLock;
	/**
	 * Created lazily by playMovie and locked there each time a movie is queued.
	 */
	RegistryHandle movieLock;
	private Checkable daoListener;
	EffectIconView effectIconView;
	/**
	 * Jump targets queued by jumpByRate, moveTop (0) and moveEnd (-1) while not in lvf mode; -1 is
	 * the value jumpToBlock treats as the end of the book.
	 */
	Vector pendingJumps;
	BookMovieView movieView;
	TouchController gestureController;
	XmdfDictView dictView;
	String movieInfoText;
	/**
	 * Facade over the book core. Nearly every method dereferences it and release sets it to null,
	 * so no book method may run after close or getPosition.
	 */
	XmdfUIBase uiBase = null;
	LinkJumpHandler markerEventListener = null;
	/**
	 * Book position saved by startSearch. returnStartPos jumps back to it, and endSearch clears
	 * it.
	 */
	BookMark searchStartMark = null;
	/**
	 * Input and operation gate. While it is false, dispatchKeyEvent and dispatchTouchEvent pass
	 * only ACTION_UP events, isBusy reports busy, and canPlayMovie refuses. Turns, jumps and
	 * redraws set it false; finishPageChange, finishJump and the plate turn set it true again.
	 */
	boolean isReady = true;
	/**
	 * Either 1 or 2, set by updateBinding. With 1 the left side maps to the previous page and the
	 * right side to the next; with 2 the mapping is swapped (see isEnableTurnLeft and
	 * moveLeftView).
	 */
	int binding = 0;
	/**
	 * Holds plate (all-view) state: the plate page, its items and their polygons, plus the file
	 * name and password used later to open an item.
	 */
	BookAllViewInfo allViewInfo = new BookAllViewInfo(getContext());
	/**
	 * Index of the next plate item for drawItemRunnable; postDrawItem writes it before posting.
	 */
	int itemIndex = 0;
	BookItemPolygonView polygonView = null;
	/**
	 * showAllViewPage and openAllView clear it, and drawItem sets it once every plate item has
	 * been drawn. Until then onFling returns false, so flings are not consumed.
	 */
	boolean isAllViewReady = false;
	private boolean isAllViewTurning = false;
	FontInfoManager fontInfoManager = null;
	boolean isPaletShowNow = false;
	String filePath = null;
	/**
	 * Stays -1 until openPath or lvfOpen reads it. openBook turns on automatic center spread only
	 * for type 3 outside content mode 8.
	 */
	int effectType = -1;
	BookmarkRecord bookmarkRecord = null;
	/**
	 * View id taken from lvfOpen and copied into every record built by toBookmarkRecord and
	 * getCurrentPosition.
	 */
	int viewId = 0;
	/**
	 * True when the ContentType name is "application/x-zaurus-zbk" or "text/plain". Positions are
	 * then percentages from getCurrentRate instead of block numbers, getMaxPage is 100, and labels
	 * end in "%".
	 */
	boolean isRateMode = false;
	ContentEventListener contentEventListener = null;
	boolean isSearchHit = false;
	/**
	 * Multiplier that jumpToBlock applies to block numbers; getWeight always resets it to 1.
	 */
	int weight = 1;
	ImageTransitionEffect transitionEffect = null;
	MotionEvent pendingEvent = null;
	private ImageFadeEffect fadeEffect = null;
	private Bitmap directionBitmap = null;
	ScalableView scalableView = null;
	boolean isSearching = false;
	String searchText = null;
	boolean isEffectEnabled = false;
	PaletteControl selectPaletteListener = null;
	XmdfCharSelectView charSelectView = new XmdfCharSelectView(getContext());
	boolean isFirstDraw = true;
	OptionPanel textSearchEffectListener = null;
	private Rect windowRect = null;
	LookaheadListener lookaheadListener = null;
	TouchSelectController selectModeController = null;
	public boolean isSelectMode = false;
	boolean isLvf = false;
	/**
	 * A value of 0 lets the content decide through isReverseBinding; 1 or 2 fixes the binding.
	 * lvfOpen copies it from the view record. It also picks the flow-title flag in setupFontInfo
	 * and the key mapping in isPrevPageKey and isNextPageKey.
	 */
	int bindingSetting = 0;
	MovieInfo pendingMovie = null;
	String soundPath = null;
	String pendingSound = null;
	/**
	 * Mode 7 is the value restored after setMasked(false) has replayed or dropped pendingSound.
	 */
	int pendingSoundMode = 7;
	public Thread loadThread = null;
	public Thread drawThread = null;
	public FlagHolder loadTask = null;
	public FlagHolder drawTask = null;
	boolean isPageTurned = false;
	/**
	 * Makes the next non-look-ahead turn wait on a page-complete listener instead of simply
	 * resuming. startRedraw sets it, and so does a backward turn at a flow top after a key turn.
	 */
	boolean needsRedraw = false;
	boolean isReturningStart = false;
	boolean isFirstPage = true;
	boolean isBookmarkChanged = false;
	BookMarkListener bookMarkManagerListener = null;
	boolean isLvfOpened = false;
	private FrameLayout effectLayer = new FrameLayout(getContext());
	String password = null;
	/**
	 * 0 and 3 mean no requirement, 1 portrait and 2 landscape; checkOrientation treats -1 as
	 * undecided. checkRecommendSize sets it.
	 */
	int requiredOrientation = 0;
	/**
	 * Holds 1 (portrait) or 2 (landscape) from getDisplayOrientation. updateOrientation sets
	 * isOrientationChanged when a new reading differs from it.
	 */
	int currentOrientation = 0;
	boolean isOrientationChanged = false;
	/**
	 * Either 100 or 200, chosen by checkRecommendSize. resizeCanvas reapplies it to the rebuilt
	 * FontInfo while an orientation is required.
	 */
	private long magnifyRate = 0L;
	private FrameLayout maskLayout = null;
	boolean isMasked = false;
	BvaSession bvaSession = null;
	MotionEvent downEvent = null;
	boolean isLongPressed = false;
	int touchStartX = 0;
	int touchStartY = 0;
	int touchCount = 0;
	/**
	 * turnPage and finishPageChange compare it with 99; in turnPage that value drops a pending
	 * redraw.
	 */
	int turnState = 0;
	private BookmarkRecord searchReturnRecord = null;
	boolean isWaitingComplete = false;
	Throttle throttle = new Throttle(100);
	/**
	 * Last marked position. setMasked(false) passes these three values to
	 * BookmarkControl.updateIcon when the mask lifts.
	 */
	long markFlowId = 0L;
	long markStartOffset = 0L;
	long markEndOffset = 0L;
	/**
	 * Set when a redraw is requested while the menu is showing. onEndPalet and onHideMenu run the
	 * deferred startRedraw, and close, getPosition and restorePageView clear it.
	 */
	boolean isRedrawDeferred = false;
	private boolean isPaletShowing = false;
	/**
	 * Background color saved by turnPage before a forward look-ahead turn and used by
	 * requestBitmap for the backward layer. Its start value equals what getBackColor returns when
	 * no book is open.
	 */
	int savedBackColor = -16777216;
	private boolean isSearchPaletteShown = false;
	private boolean isSearchForward = true;
	boolean isPaused = false;
	private VibrationListenerImpl vibrationListener = null;
	private BackLightListenerImpl backLightListener = null;
	NaviMoveCompleteListener naviMoveCompleteListener = null;
	boolean isTrackballUsed = false;
	private boolean wasBookmarkIconShown = false;
	/**
	 * Each helper below is built once with this view. release sets many of them to null, so they
	 * must not fire after close.
	 */
	private Runnable drawItemRunnable = new XmdfViewRunnable(this);
	private Runnable directionRunnable = new FontDirectionToggler(this);
	CompleteListener viewCompleteListener = new CanvasCompleteListener(this);
	DialogInterface.OnClickListener nextViewDialogListener = new PageDownClickListener(this);
	DialogInterface.OnClickListener confirmDialogListener = new ConfirmSwitchClickListener(this);
	DialogInterface.OnClickListener cancelDialogListener = new ConfirmCancelClickListener(this);
	DialogInterface.OnClickListener prevViewDialogListener = new PageUpClickListener(this);
	private DialogInterface.OnClickListener openErrorDialogListener = new FinishAlertClickListener(this);
	private EffectListener firstSearchEffectListener = new XmdfEffectListener(this);
	private EffectListener nextSearchEffectListener = new ForwardFlowListener(this);
	private EffectListener prevSearchEffectListener = new BackwardFlowListener(this);
	private SearchBodyListener searchBodyListener = new SearchEndCompleteListener(this);
	private SearchBodyListener restartSearchBodyListener = new SearchEndCallback(this);
	private SearchBodyListener restartDivSearchListener = new SearchEndNotifier(this);
	private KeyControlListener keyControlListener = new EnterKeyHandler(this);
	CompleteListener reloadCompleteListener = new ReloadCompleteListener(this);
	private DialogInterface.OnClickListener markerErrorDialogListener = new NoOpDialogListener(this);
	OnXMDFSurfaceListener surfaceListener = new SurfaceListener(this);
	private View.OnKeyListener keyListener = new KeyHandler(this);
	private MediaControlCommandListener mediaCommandListener = new MediaCommandHandler(this);
	private ActionHandlerBase movieProgressListener = new MovieOpenTask(this);
	BookMovieEventListener viewActionListener = new ViewActionCallback(this);
	private ScrollUpdateListener scrollUpdateListener = new ScrollUpdateHandler(this);
	private XMDFDrawListener drawListener = new DrawListenerImpl(this);
	DialogInterface.OnClickListener alertDialogListener = new NoOpDialogListener(this);
	private SelectionListener selectModeListener = new MarkCallbackImpl(this);
	boolean ignoreFling = false;
	boolean isScrolling = false;
	boolean isMultiTouch = false;
	private View.OnTouchListener touchListener = new TouchHandler(this);
	private GestureCallback pageTurnListener = new TouchTurnHandler(this);
	private PageViewer gestureEventListener = new PageTurnHost(this);
	LoupeCallback loupeListener = new PaletViewHost(this);
	private MultiTouchListener touchEventListener = new PinchZoomHandler(this);
	private GestureDetector.SimpleOnGestureListener gestureListener = new XMDFViewGestureListener(this);
	EffectListener orientationEffectListener = new EffectEndCallback(this);
	EffectListener jumpEffectListener = new PageStackEffectCallback(this);
	EffectListener turnEffectListener = new EffectRedrawCallback(this);
	public Runnable jumpRunnable = new DeferredUpdateRunnable(this);
	private CompleteListener nextLookaheadCompleteListener = new PageDownCompleteListener(this);
	private CompleteListener prevLookaheadCompleteListener = new PageUpCompleteListener(this);
	CompleteListener resumeCompleteListener = new ZoomCompleteListener(this);
	CompleteListener redrawCompleteListener = new RedrawCompleteListener(this);
	CompleteListener moveCompleteListener = new FullCompleteStateHandler(this);
	private Refreshable indicatorUpdateListener = new RefreshCallbackImpl(this);
	Runnable delayedDrawRunnable = new DeferredRedrawRunnable(this);
	CompleteListener openCompleteListener = new FullCompleteListener(this);
	private ExceptionHandler pagingExceptionListener = new ExceptionReporter(this);
	private DictViewCallback dictViewEventListener = new BookMarkCallbackImpl(this);
	/**
	 * Handler bound to the thread that builds the view. postDrawItem posts drawItemRunnable to it
	 * with zero delay, so each plate item is drawn on a later turn of the message loop instead of
	 * inside the caller.
	 */
	Handler handler = new MessageHandler(this);
	// State read and written by the surface, completion, gesture and key helpers.
	boolean surfaceLocked = false;
	boolean surfaceReady = false;
	boolean movieReady = false;
	boolean useSizeInfo = true;
	int lastFlag = 0;
	int lastLeft = 0;
	int lastTop = 0;
	int lastFlagCopy = 0;
	boolean zoomEffectPending = false;
	EffectListener zoomEffectListener = null;
	boolean scaledViewShown = false;
	boolean flowTopRedraw = false;
	boolean fontSizeChanged = false;
	boolean pinchSnapshotPending = false;
	int completeState = 0;
	int pendingJumpTarget = 0;
	int pendingJumpOffset = 0;
	int pendingJumpOption = 0;
	boolean jumpStarted = false;
	boolean paletteRefreshPending = false;
	boolean lastKeepState = false;
	boolean moveNotified = false;
	boolean fullCompleteNotified = false;
	boolean notifyAllComplete = false;
	CompleteCallback completeCallback = null;
	int pageBindingState = 0;
	boolean isLandscapeView = false;
	boolean isDictMode = false;
	boolean isSearchActive = false;
	boolean dragTurnEnabled = true;
	int pageEffectOption = 0;
	boolean forceCenterSpread = false;
	Drawable textArea = null;
	boolean tapDisabled = false;
	boolean touchDown = false;
	boolean gestureEnabled = true;
	boolean keyBlocked = false;
	boolean swapArrowKeys = false;
	boolean isTouchPaused = false;
	String errorText = null;

	/**
	 * Both constructors run init, which wraps an OutOfMemoryError in XmdfException2 code 76426.
	 */
	public XMDFView(Context context) throws XmdfException2 {
		super(context);
		init();
	}

	public XMDFView(Context context, AttributeSet attrs) throws XmdfException2 {
		super(context, attrs);
		init();
	}

	/**
	 * The order matters. The app manager is initialized first, uiBase wraps drawView, and
	 * listeners are wired before the core starts. Children are added bottom to top: drawView,
	 * dictView, scalableView (hidden), charSelectView, effectLayer and effectIconView. maskLayout
	 * and polygonView are added later and so sit above them.
	 */
	private void init() throws XmdfException2 {
		try {
			int mode = ViewerUtil.MODE;
			XmdfAppManager.initializeAll(MEMORY_LIMIT, DeviceCompat.getModelGroupIndex(getContext()));
			drawView = new XmdfDrawView(getContext());
			fadeEffect = new ImageFadeEffect(effectLayer);
			uiBase = new XmdfUIBase(drawView, null);
			// contentEventListener is still null here, so initListeners skips the backlight
			// listener; setContentEventListener builds it later.
			initListeners();
			XmdfFontInfo.init(getContext());
			uiBase.initializeXmdfCore();
			uiBase.setXMDFDrawListener(drawListener);
			mediaManager = new MediaManager(getContext());
			fontInfoManager = new FontInfoManager(uiBase);
			menuManager = MenuManager.getInstance();
			addView(drawView, matchParentParams);
			dictView = new XmdfDictView(getContext());
			dictView.setOnXmdfDictViewEventListener(dictViewEventListener);
			uiBase.setXmdfDictSearchView(dictView);
			addView(dictView, matchParentParams);
			transitionEffect = new ImageTransitionEffect(this);
			scalableView = new ScalableView(getContext());
			scalableView.setVisibility(View.GONE);
			addView(scalableView, matchParentParams);
			addView(charSelectView, matchParentParams);
			addView(effectLayer, matchParentParams);
			// Seeds the orientation so that a later updateOrientation reports only a real change.
			currentOrientation = getDisplayOrientation();
			requiredOrientation = 0;
			isOrientationChanged = false;
			pageLock = ObjectRegistry.createHandle();
			effectIconView = new EffectIconView(getContext());
			addView(effectIconView, matchParentParams);
			return;
		} catch (OutOfMemoryError e) {
			throw new XmdfException2(76426, e);
		}
	}

	/**
	 * Both step the plate page with noImage true, so the new page is first drawn without images
	 * (see drawItem).
	 */
	final boolean prevPlatePage() {
		return decPlatePage(true);
	}

	final boolean nextPlatePage() {
		return incPlatePage(true);
	}

	private void addPolygonView() {
		polygonView = new BookItemPolygonView(getContext());
		addView(polygonView, matchParentParams);
	}

	private void removePolygonView() {
		removeView(polygonView);
		polygonView = null;
	}

	/**
	 * Ends the fade started by setDirection; the listener it passes receives this view.
	 */
	final void endDirectionEffect() {
		fadeEffect.end(new EffectListenerImpl(this));
	}

	/**
	 * Runs after the writing direction flips. It drops the fade, recomputes binding, and shows the
	 * vertical notice when the new direction flag is true, the horizontal one otherwise.
	 */
	final void onDirectionChanged() {
		fadeEffect.clear();
		updateBinding();
		if (uiBase.getFontInfo().getDirection()) {
			DialogUtils.showToastResId(getContext(), ResourceIds.NOTICE_VERTICAL);
		} else {
			DialogUtils.showToastResId(getContext(), ResourceIds.NOTICE_HORIZONTAL);
		}
	}

	/**
	 * Also drops a queued movie, so handleBookMovie has nothing to send.
	 */
	final void stopMovie() {
		if (movieView != null) {
			movieView.stopPlayback();
		}
		pendingMovie = null;
	}

	/**
	 * A movie may start only when all of these hold: none is shown or queued, the view is ready,
	 * the menu exists and is closed, the progress bar is hidden, and any effect view is idle
	 * (state 1). onShowMenu reuses this as its own gate.
	 */
	final boolean canPlayMovie() {
		return movieView == null && isReady && pendingMovie == null && menuManager != null && !menuManager.isShowing()
				&& contentEventListener != null && !contentEventListener.isProgressBarDisplayed()
				&& (effectView == null || effectView != null && effectView.getEffectState() == 1);
	}

	/**
	 * Gestures go through TouchController, which receives the page-turn, multi-touch and gesture
	 * listeners. Key, touch, size, media and scroll events from the core come back through the
	 * listeners set on uiBase. setVibration and setBacklight switch their static enable flags on.
	 */
	private void initListeners() {
		selectModeController = new TouchSelectController(uiBase, selectModeListener);
		gestureController = new TouchController(getContext(), gestureEventListener);
		gestureController.setTouchEventListener(touchEventListener);
		gestureController.setGestureEnabled(true);
		gestureController.setOnGestureListener((GestureDetector.OnGestureListener) gestureListener);
		gestureController.setPageTurnListener(pageTurnListener);
		uiBase.setOnKeyListener(keyListener);
		uiBase.setOnTouchListener(touchListener);
		vibrationListener = new VibrationListenerImpl((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE));
		uiBase.setVibrationListener(vibrationListener);
		setVibration(true);
		if (contentEventListener != null) {
			backLightListener = new BackLightListenerImpl(contentEventListener.getWindow(),
					contentEventListener.getWindow().getAttributes(), new Handler(), null);
			uiBase.setBackLightListener(backLightListener);
		}
		setBacklight(true);
		uiBase.setKeyControllerListener(keyControlListener);
		uiBase.setOnSizeChangedListener(surfaceListener);
		uiBase.setMediaControlCommandListener(mediaCommandListener);
		uiBase.setScrollUpdateListener(scrollUpdateListener);
		uiBase.setOutPutMediaFileDir(getContext().getFilesDir().getPath());
		charSelectView.setCharSelectListener(this);
	}

	/**
	 * True while any operation runs: the view is not ready, the effect view is not idle, the
	 * core's active status is non-zero, or an EffectController effect is running. effectView must
	 * already be set.
	 */
	final boolean isBusy() {
		return !isReady || effectView.getEffectState() != 1 || getActiveStatus() != 0 || EffectController.isEffecting();
	}

	/**
	 * Example: bindingSetting 0 with isReverseBinding false gives 1, while bindingSetting 2 gives
	 * 2 whatever the content says. The result is also cached in binding.
	 */
	final int updateBinding() {
		if (bindingSetting == 0) {
			if (!isReverseBinding) {
				binding = 1;
			} else {
				binding = 2;
			}
		} else {
			binding = bindingSetting;
		}
		return binding;
	}

	final Bitmap getViewBitmap() {
		return drawView.getBitmap();
	}

	final Bitmap getBackBitmap() {
		return uiBase.getBackBitmap();
	}

	final int getViewBackColor() {
		return getBackColor();
	}

	/**
	 * True only for an opened book. Content type 4 reverses only when bindingSetting is 2; other
	 * types reverse when updateBinding yields 2. Example: type 1, bindingSetting 0 and
	 * isReverseBinding true give binding 2, so the result is true.
	 */
	private boolean isReversePageDirection() {
		boolean reverse = true;
		if (getBookViewStatus() == XmdfViewer.STATUS_OPENED) {
			if (getContentsType() == 4) {
				if (bindingSetting != 2) {
					reverse = false;
				}
			} else if (updateBinding() == 1) {
				reverse = false;
			}
		} else {
			reverse = false;
		}
		return reverse;
	}

	/**
	 * With binding 1, left means previous and right means next. With binding 2 they swap, so
	 * turning left asks whether the next page can be turned.
	 */
	final boolean isEnableTurnLeft() {
		return binding == 1 ? uiBase.isEnableTurnPrevPage() : uiBase.isEnableTurnNextPage();
	}

	final boolean isEnableTurnRight() {
		return binding == 1 ? uiBase.isEnableTurnNextPage() : uiBase.isEnableTurnPrevPage();
	}

	final boolean isEnableTurnNextLine() {
		return uiBase.isEnableTurnNextLine();
	}

	final boolean isEnableTurnPrevLine() {
		return uiBase.isEnableTurnPrevLine();
	}

	private PointerStatusInfo getPointerStatus(Point point) {
		return uiBase.getPointerController().getPointerStatus(point);
	}

	// uses the midpoint of the first two pointers when several fingers touch
	private PointerStatusInfo getPointerStatus(MotionEvent event) {
		return getPointerStatus(event.getPointerCount() < 2 ? new Point((int) event.getX(), (int) event.getY())
				: new Point((int) ((event.getX(0) + event.getX(1)) / 2.0F),
				(int) ((event.getY(0) + event.getY(1)) / 2.0F)));
	}

	/**
	 * Carries the event's flow, offsets and text; the three other numeric fields are 0.
	 */
	XmdfMarkInfo toMarkInfo(EventExecInfo info) {
		return new XmdfMarkInfo(info.getFlowIndex(), info.getStartOffset(), info.getEndOffset(), 0, 0,
				info.getContentsString(), 0);
	}

	/**
	 * Redraws a plate page from scratch. It clears the ready flag and fills a throwaway FontInfo,
	 * which also refreshes currentOrientation. The plate orientation follows binding, the page's
	 * items are loaded from the database, and drawing restarts at item 0.
	 */
	private void showAllViewPage(int pageNo, boolean noImage) {
		isAllViewReady = false;
		setupFontInfo(new FontInfo());
		if (binding == 1) {
			allViewInfo.setOrientation(1);
		} else {
			allViewInfo.setOrientation(2);
		}
		allViewInfo.setNoneImageFlag(noImage);
		allViewInfo.getBookAllViewInfoFromDB(pageNo);
		itemIndex = 0;
		postDrawItem(itemIndex);
	}

	private void openAllView(String path, String password) {
		openAllView(path, password, 1, true);
	}

	/**
	 * Enters plate mode. It closes the current book, resets allViewInfo, loads plate page pageNo,
	 * and keeps the file and password for later item opens. It then opens the book at the first
	 * item's flow with the plate root, and schedules drawing from index 1, because ++itemIndex
	 * turns 0 into 1. With no plate or item the root is null and the flow is 0.
	 */
	private void openAllView(String filePath, String password, int pageNo, boolean noImage) {
		uiBase.bookClose();
		allViewInfo.init();
		allViewInfo.setAllView(true);
		isAllViewReady = false;
		FontInfo info = new FontInfo();
		setupFontInfo(info);
		this.filePath = filePath;
		if (binding == 1) {
			allViewInfo.setOrientation(1);
		} else {
			allViewInfo.setOrientation(2);
		}
		allViewInfo.setNoneImageFlag(noImage);
		allViewInfo.getBookAllViewInfoFromDB(pageNo);
		allViewInfo.setFilename(filePath);
		allViewInfo.setPassword(password);
		BookPlate bookPlate = allViewInfo.getBookPlate();
		String plateRoot = bookPlate != null ? bookPlate.getPlateRoot() : null;
		BookItem bookItem = allViewInfo.getBookItem(0);
		long flowId = bookItem != null ? bookItem.getFlowId() : 0L;
		BookMark mark = new BookMark();
		mark.setFlowID(flowId);
		mark.setNoneImageFlag(allViewInfo.getNoneImageFlag());
		itemIndex = 0;
		openBookItem(filePath, password, plateRoot, mark, info);
		postDrawItem(++itemIndex);
	}

	/**
	 * Records the display rect as windowRect before opening. The last argument, 16, differs from
	 * the 0 that openBook passes.
	 */
	private void openBookItem(String path, String password, String root, BookMark mark, FontInfo info) {
		windowRect = getDisplayRect();
		uiBase.bookOpen(path, password, root, mark, info, windowRect, 16);
	}

	private void jumpToBookMark(BookMark mark) {
		uiBase.jumpToBookMark(mark);
	}

	/**
	 * Fills info from settings in a fixed order, with later steps overriding earlier ones. The
	 * steps are: base layout; columns (65535 when multi-column, else 1); character size;
	 * flow-title flag (bindingSetting 2 gives 2, 1 gives 1, otherwise 3); direction, bold and
	 * ruby; magnify (mode 0 gives 100, 1 gives 200, others leave it untouched); colors by theme;
	 * and finally the dictionary and mode-8 overrides. It also refreshes currentOrientation.
	 */
	private void setupFontInfo(FontInfo info) {
		int linkColor = 16711935;
		this.currentOrientation = getDisplayOrientation();
		setFontInfoBase(info);
		if (SettingsManager.getInstance().getLayoutMode() == 0) {
			int orientation = this.currentOrientation;
		}
		if (SettingsManager.getInstance().isMultiColumn()) {
			info.setColumnSetting(65535);
		} else {
			info.setColumnSetting(1);
		}
		fontInfoManager.setCharSizeIndexFromDB(info);
		if (bindingSetting == 2) {
			info.setDispFlowTitleFlag(2);
		} else if (bindingSetting == 1) {
			info.setDispFlowTitleFlag(1);
		} else {
			info.setDispFlowTitleFlag(3);
		}
		info.setDirection(SettingsManager.getInstance().getDirection());
		info.setBoldFlag(SettingsManager.getInstance().getBoldFlag());
		info.setRubyFlag(SettingsManager.getInstance().getRubyFlag());
		if (SettingsManager.getInstance().getMagnifyMode() == 0) {
			info.setMagnifyRate(100L);
		} else if (SettingsManager.getInstance().getMagnifyMode() == 1) {
			info.setMagnifyRate(200L);
		}
		int foreground;
		int background;
		switch (SettingsManager.getInstance().getColorTheme()) {
			case 0:
				linkColor = LINK_COLOR_0;
				foreground = FG_COLOR_0;
				background = BG_COLOR_0;
				break;
			case 1:
				background = BG_COLOR_1;
				foreground = FG_COLOR_1;
				linkColor = LINK_COLOR_1;
				break;
			case 2:
				foreground = FG_COLOR_2;
				background = BG_COLOR_2;
				linkColor = LINK_COLOR_2;
				break;
			case 3:
				background = BG_COLOR_3;
				foreground = FG_COLOR_3;
				linkColor = LINK_COLOR_3;
				break;
			case 4:
				background = BG_COLOR_4;
				foreground = FG_COLOR_4;
				break;
			case 5:
				background = BG_COLOR_5;
				foreground = FG_COLOR_5;
				break;
			case 6:
				background = BG_COLOR_6;
				foreground = FG_COLOR_6;
				linkColor = 16711680;
				break;
			case 7:
				foreground = FG_COLOR_7;
				background = BG_COLOR_7;
				break;
			default:
				linkColor = LINK_COLOR_0;
				foreground = FG_COLOR_0;
				background = BG_COLOR_0;
				break;
		}
		// The value is compared with MIME type strings. Both dictionary types force horizontal
		// text and fixed colors in place of the theme.
		String mimeType = ContentType.getInstance().getFileName();
		if ("application/x-sharp-xmdf-dict".equals(mimeType) || "application/x-sharp-xmdf-litera-dict".equals(mimeType)) {
			info.setDirection(false);
			linkColor = 255;
			foreground = 0;
			background = 16777215;
		}
		info.setBackgroundColor(background);
		info.setForegroundColor(foreground);
		info.setLinkColor(linkColor);
		info.setTelopRate(FontInfoManager.getTelopRate(DeviceCompat.getXdpi(getContext())));
		info.setBaseFontSize(FontInfoManager.getDefaultBaseFontSize(getContext()));
		info.setDispFlowTitleFontSize(FontInfoManager.getDefaultFlowTitleFontSize(getContext()));
		// Mode 8 forces a horizontal single-column layout, and in rate mode it also clears the
		// KintouWarituke flag.
		if (8 == ContentType.getInstance().getMode()) {
			info.setDirection(false);
			info.setColumnSetting(1);
			if (isRateMode) {
				info.setKintouWaritukeFlag(false);
			}
		}
	}

	/**
	 * Hides the bookmark icon and switches the marker effect off before the effect starts.
	 */
	void startEffect(boolean next, int type) {
		hideBookmarkIcon();
		startMarkerEffect(false);
		effectView.startEffect(next, type);
	}

	/**
	 * Acts only while an orientation is required (not 0 or 3), creating the black mask lazily and
	 * invisible. Masking cancels functions, pauses media, hides the bookmark icon and disables
	 * vibration and backlight. Unmasking reverses these, plays a sound held in pendingSound once
	 * and resets it, then restores the bookmark icon at the last mark. An OutOfMemoryError is
	 * reported to onError as 76426.
	 */
	private void setMasked(boolean masked, boolean cancel) {
		try {
			if (requiredOrientation != 0 && requiredOrientation != 3) {
				if (maskLayout == null) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
					maskLayout = new FrameLayout(getContext());
					maskLayout.setLayoutParams(params);
					isMasked = false;
					maskLayout.setVisibility(View.INVISIBLE);
					maskLayout.setBackgroundColor(COLOR_BLACK);
					addView(maskLayout);
				}
				if (masked) {
					contentEventListener.functionCancel(isLvf, cancel);
					isMasked = true;
					maskLayout.setVisibility(View.VISIBLE);
					pauseMedia();
					hideBookmarkIcon();
					setVibration(false);
					setBacklight(false);
				} else {
					isMasked = false;
					maskLayout.setVisibility(View.INVISIBLE);
					restartMedia();
					if (pendingSound != null) {
						mediaCommandListener.playSound(pendingSound, 0L, pendingSoundMode, null);
					}
					pendingSound = null;
					pendingSoundMode = 7;
					setVibration(true);
					setBacklight(true);
					BookmarkControl.getInstance(getContext()).updateIcon(viewId, markFlowId, markStartOffset,
							markEndOffset, true);
				}
			}
		} catch (OutOfMemoryError e) {
			onError(new XmdfException2(76426, e));
		}
	}

	/**
	 * clearMode runs first and may show the bookmark icon, which is then hidden again. Mode 1
	 * selects, 2 drags a handle, 3 locks and 4 selects a range; any other value keeps the none
	 * state set by clearMode. It always returns true; isMarkVisible, hasMarkers, setCharSelectMode
	 * and setSearchMode pass 1 to 4.
	 */
	private boolean changeMode(byte mode) {
		clearMode();
		hideBookmarkIcon();
		switch (mode) {
			case 1:
				selectModeController.setStateSelecting();
				break;
			case 2:
				selectModeController.setStateHandleDrag();
				break;
			case 3:
				selectModeController.setStateLocked();
				break;
			case 4:
				selectModeController.setStateRange();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * False when no book is open or the core has no window rect; otherwise true when either side
	 * differs from the given size.
	 */
	boolean isWindowSizeChanged(int width, int height) {
		if (uiBase.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN) {
			Rect windowRect = uiBase.getWindowRect();
			if (windowRect != null && (windowRect.width() != width || windowRect.height() != height)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Presses at the point and returns true when the focused item under it has file kind 1 or 2.
	 * It returns false for a null point or a missing uiBase.
	 */
	boolean pressPointer(PointF touchPoint) {
		boolean isFile = false;
		if (touchPoint != null) {
			Point point = new Point((int) touchPoint.x, (int) touchPoint.y);
			if (uiBase != null) {
				uiBase.getPointerController().pressPointer(point);
				PointerStatusInfo info = getPointerStatus(point);
				if (info.getFocusedFileKind() == 2 || info.getFocusedFileKind() == 1) {
					isFile = true;
				}
			}
		}
		return isFile;
	}

	/**
	 * Only plate mode turns pages on flings. A fling right after ignoreFling was set is swallowed
	 * once, and a closing menu also swallows it. Before all plate items are drawn it returns false
	 * so the fling stays unconsumed, and a busy view drops it. Otherwise a negative velocityX goes
	 * to the previous plate page and a positive one to the next.
	 */
	boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
		boolean handled = true;
		if (ignoreFling) {
			ignoreFling = false;
		} else if (menuManager == null || !menuManager.isClosing()) {
			if (!isAllViewReady) {
				handled = false;
			} else if (!isBusy()) {
				if (velocityX < 0.0F) {
					if (allViewInfo.isEnableTurnPrevPage()) {
						prevPlatePage();
					}
				} else if (velocityX > 0.0F && allViewInfo.isEnableTurnNextPage()) {
					nextPlatePage();
				}
			}
		}
		return handled;
	}

	/**
	 * Compares the content's recommended rect with the display. Example on a 1080×1920 display:
	 * 500×900 fits twice in both directions, giving magnify 200; 600×1000 fits once, giving 100.
	 * 1200×800 does not fit, giving requiredOrientation 2 and, with showAlert, the mask plus alert
	 * 78004. A null or 0×0 rect counts as fitting and changes nothing.
	 */
	boolean checkRecommendSize(String path, String password, FontInfo info, boolean showAlert) {
		boolean fits = true;
		Rect recommendRect = null;
		ContentInfo contentInfo = uiBase.getContentInfo(path, password);
		if (contentInfo != null) {
			recommendRect = contentInfo.getRecommendRect();
		}
		if (recommendRect != null) {
			Rect displayRect = ViewerUtil.getDisplayRect(getContext(), true);
			float displayWidth = displayRect.width();
			float displayHeight = displayRect.height();
			float contentWidth = recommendRect.width();
			float contentHeight = recommendRect.height();
			if (contentWidth != 0.0F || contentHeight != 0.0F) {
				if (displayWidth >= contentWidth && displayHeight >= contentHeight) {
					if (displayWidth >= 2.0F * contentWidth && displayHeight >= contentHeight * 2.0F) {
						info.setMagnifyRate(200L);
						magnifyRate = 200L;
					} else {
						info.setMagnifyRate(100L);
						magnifyRate = 100L;
					}
					requiredOrientation = getDisplayOrientation();
					if (showAlert) {
						setMasked(false, false);
					}
				} else {
					int alertCode;
					if (displayWidth <= displayHeight) {
						alertCode = ALERT_LANDSCAPE_REQUIRED;
					} else {
						alertCode = ALERT_PORTRAIT_REQUIRED;
					}
					if (alertCode == ALERT_LANDSCAPE_REQUIRED) {
						requiredOrientation = 2;
					} else {
						requiredOrientation = 1;
					}
					if (showAlert) {
						setMasked(true, false);
						contentEventListener.onShowAlertDialog(alertCode, null, 1);
					}
					fits = false;
				}
			}
		}
		return fits;
	}

	/**
	 * The core's result codes: 1 means found and returns true; 2 shows the not-found notice and
	 * still returns true; anything else returns false. restart picks the shared restart listener,
	 * otherwise a new toast listener is built for index.
	 */
	boolean searchWithDiv(String text, boolean isSearchForward, int index, boolean restart) {
		boolean found = true;
		hideBookmarkIcon();
		this.isSearchForward = isSearchForward;
		int result = uiBase.searchBodyNextPrevWithDiv(text, isSearchForward, uiBase.getFontInfo().getRubyFlag(),
				restart ? restartDivSearchListener : createDivSearchListener(index));
		if (result == 2) {
			textSearchEffectListener.showNotFound(contentEventListener.getWindow().getContext(), null);
		} else {
			found = result == 1;
		}
		return found;
	}

	/**
	 * Uses the same codes as searchWithDiv, but a 2 returns true without any notice.
	 */
	private boolean searchBody(String text, boolean isSearchForward, boolean restart) {
		hideBookmarkIcon();
		this.isSearchForward = isSearchForward;
		int result = uiBase.searchBodyNextPrevWithDiv(text, isSearchForward, uiBase.getFontInfo().getRubyFlag(),
				restart ? restartSearchBodyListener : searchBodyListener);
		return result != 2 ? result == 1 : true;
	}

	/**
	 * The root data file's presence under the view's root folder marks plate content.
	 */
	private boolean hasRootFile(BvaSession session, Daotbl_viewid viewInfo) {
		return session != null && viewInfo != null
				&& session.findEntry(viewInfo.getCOLV_root_folder() + File.separator + "xmdf_root.dat") != null;
	}

	/**
	 * Skipped while masked or while an image is zoomed (mode 2). Layout check results 1 or 2 show
	 * a warning toast.
	 */
	final void checkLayoutSize() {
		if (!isMasked && scalableView.getMode() != 2) {
			int layoutSizeCheck = uiBase.getLayoutSizeCheck(windowRect);
			if (layoutSizeCheck == 1 || layoutSizeCheck == 2) {
				DialogUtils.showToastResId(getContext(), ResourceIds.NOTICE_LAYOUT_WARNING);
			}
		}
	}

	final void clearMovieOrientation() {
		if (contentEventListener != null) {
			contentEventListener.setBookMovieOrientation(false);
		}
		movieInfoText = null;
	}

	/**
	 * Pairs with restoreBookmarkIconState, which brings the icon back only if it was shown when
	 * this ran.
	 */
	final void saveBookmarkIconState() {
		wasBookmarkIconShown = BookmarkControl.getInstance(getContext().getApplicationContext()).isIconShown();
		hideBookmarkIcon();
	}

	final void restoreBookmarkIconState() {
		if (wasBookmarkIconShown) {
			BookmarkControl.getInstance(getContext().getApplicationContext()).showIcon();
		}
	}

	/**
	 * With binding 1 the left side leads to the previous view, with 2 to the next; moveRightView
	 * is the mirror.
	 */
	final void moveLeftView() {
		if (binding == 1) {
			movePrevView();
		} else {
			moveNextView();
		}
	}

	/**
	 * Before the book end it only shows a toast. At the end, with a palette shown and a next view,
	 * selection 0 first asks through dialog 78014, 1 moves at once, and other values do nothing.
	 * Without the palette it moves directly. With no next view or no viewMoveListener it shows the
	 * content-end screen.
	 */
	final void moveNextView() {
		if (!uiBase.isBookEnd()) {
			DialogUtils.showToastResId(getContext(), ResourceIds.NOTICE_NEXT);
		} else if (viewMoveListener != null) {
			if (isPaletShowNow) {
				if (viewMoveListener.hasNextView()) {
					int moveMode = selectPaletteListener.getSelectedIndex();
					if (moveMode == 0) {
						contentEventListener.onShowAlertDialog(78014, nextViewDialogListener, 1);
					} else if (moveMode == 1) {
						if (gestureEventListener != null) {
							gestureEventListener.onViewChange();
						}
						viewMoveListener.moveNextView();
					}
				} else if (contentEventListener != null) {
					contentEventListener.showContentEnd(naviMoveCompleteListener);
				}
			} else if (viewMoveListener.hasNextView()) {
				if (gestureEventListener != null) {
					gestureEventListener.onViewChange();
				}
				viewMoveListener.moveNextView();
			} else if (contentEventListener != null) {
				contentEventListener.showContentEnd(naviMoveCompleteListener);
			}
		} else if (contentEventListener != null) {
			contentEventListener.showContentEnd(naviMoveCompleteListener);
		}
	}

	/**
	 * Mirror of moveNextView, except that at the book top with no previous view it shows a toast
	 * instead of an end screen.
	 */
	final void movePrevView() {
		if (!uiBase.isBookTop()) {
			DialogUtils.showToastResId(getContext(), ResourceIds.NOTICE_PREV);
		} else if (viewMoveListener != null) {
			if (isPaletShowNow) {
				if (viewMoveListener.hasPrevView()) {
					int moveMode = selectPaletteListener.getSelectedIndex();
					if (moveMode == 0) {
						contentEventListener.onShowAlertDialog(78014, prevViewDialogListener, 1);
					} else if (moveMode == 1) {
						if (gestureEventListener != null) {
							gestureEventListener.onViewChange();
						}
						viewMoveListener.movePrevView();
					}
				} else {
					DialogUtils.showToastResId(getContext(), ResourceIds.NOTICE_PREV);
				}
			} else if (viewMoveListener.hasPrevView()) {
				if (gestureEventListener != null) {
					gestureEventListener.onViewChange();
				}
				viewMoveListener.movePrevView();
			} else {
				DialogUtils.showToastResId(getContext(), ResourceIds.NOTICE_PREV);
			}
		} else {
			DialogUtils.showToastResId(getContext(), ResourceIds.NOTICE_PREV);
		}
	}

	final void moveRightView() {
		if (binding == 1) {
			moveNextView();
		} else {
			movePrevView();
		}
	}

	final void hideBookmarkIcon() {
		BookmarkControl.getInstance(getContext()).hideIcon();
	}

	/**
	 * Skipped once an lvf view is open. While the menu is showing only the deferral flag is set;
	 * otherwise the look-ahead listener is dropped before redrawing.
	 */
	void requestRedraw() {
		if (!isLvf || !isLvfOpened) {
			if (menuManager.isShowing()) {
				isRedrawDeferred = true;
			} else {
				lookaheadListener = null;
				startRedraw();
			}
		}
	}

	final boolean isFlowTop() {
		return uiBase.isFlowTop();
	}

	final boolean isFlowEnd() {
		return uiBase.isFlowEnd();
	}

	/**
	 * Types 1 and 3 count as paged content, the only types for which turnPage uses look-ahead.
	 */
	final boolean isPageContent() {
		byte contentsType = getContentsType();
		return contentsType == 1 || contentsType == 3;
	}

	final int getActiveStatus() {
		return uiBase.getActiveStatus();
	}

	final byte getContentsType() {
		return uiBase.getContentsType();
	}

	final int getBookViewStatus() {
		return uiBase.getBookViewStatus();
	}

	private SurfaceView getSurfaceView() {
		return drawView.getSurfaceView();
	}

	/**
	 * Type 4 content always disables the palette. Other content enables it only when ready and
	 * otherwise leaves it as it is.
	 */
	final void updatePaletteState() {
		if (selectPaletteListener != null) {
			if (getContentsType() == 4) {
				selectPaletteListener.setEnabled(false);
			} else if (isReady) {
				selectPaletteListener.setEnabled(true);
			}
		}
	}

	final void setupAnyCharSelect() {
		if (contentEventListener != null) {
			contentEventListener.setupAnyCharSelect();
		}
	}

	/**
	 * Sets effect state 3 and waits on a forward page-complete listener. isReady stays false until
	 * finishPageChange or another completion path sets it again.
	 */
	final void startRedraw() {
		effectView.setEffectState((byte) 3);
		needsRedraw = true;
		isReady = false;
		isWaitingComplete = true;
		uiBase.setCompleteListener(createPageCompleteListener(true));
	}

	private void clearSearchMode() {
		uiBase.clearSearchBodyAndResultAndSelectMode();
	}

	/**
	 * lvf views take the label from viewMoveListener. Rate mode gives a label such as "37%", and
	 * otherwise the zero-based top block 4 shows as "5".
	 */
	private String getPageLabel() {
		return isLvf ? viewMoveListener.getPageLabel() : isRateMode ? Integer.toString(uiBase.getCurrentRate()) + "%"
				: Integer.toString(uiBase.getTopBlockNo() + 1);
	}

	/**
	 * Zero-based index: rate 37 gives 36 and top block 4 gives 4; lvf views always give 0.
	 */
	final int getCurrentPageIndex() {
		return !isLvf ? isRateMode ? uiBase.getCurrentRate() - 1 : uiBase.getTopBlockNo() : 0;
	}

	/**
	 * Returns 0 with no requirement or with a matching orientation. Example: requiredOrientation 2
	 * with currentOrientation 1 gives 78004.
	 */
	final int getOrientationAlert() {
		return requiredOrientation != 0 && requiredOrientation != 3 && requiredOrientation != currentOrientation
				? requiredOrientation == 2 ? ALERT_LANDSCAPE_REQUIRED : ALERT_PORTRAIT_REQUIRED : 0;
	}

	final void updateOrientation() {
		int orientation = getDisplayOrientation();
		isOrientationChanged = orientation != currentOrientation;
		currentOrientation = orientation;
	}

	/**
	 * Returns 0 when there is no requirement or the orientation is fine, and -1 when the
	 * requirement is still -1 or the display is wrong. A wrong display masks the view and alerts
	 * only after updateOrientation saw a change, so repeated calls do not repeat the alert. An
	 * exception goes to onError and the result is 0.
	 */
	final int checkOrientation() {
		int result = -1;
		if (requiredOrientation != 0 && requiredOrientation != 3) {
			if (requiredOrientation != -1) {
				try {
					int alertCode = getOrientationAlert();
					if (alertCode != 0) {
						if (isOrientationChanged) {
							setMasked(true, true);
							contentEventListener.onShowAlertDialog(alertCode, null, 1);
						}
						return result;
					}
				} catch (Exception e) {
					onError(e);
				}
				result = 0;
			}
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Does nothing without an open book. Otherwise the redraw starts and the running effect is
	 * stopped, its state moving from the 3 set by startRedraw to 4.
	 */
	public final void refresh() {
		boolean refreshed;
		if (uiBase.getBookViewStatus() == XmdfViewer.STATUS_NOT_OPEN) {
			refreshed = false;
		} else {
			uiBase.setForwardCanvas();
			startRedraw();
			if (effectView != null) {
				effectView.stopEffect();
				effectView.setEffectState((byte) 4);
			}
			refreshed = true;
		}
		// refreshed: whether the book view was open and redrawn.
	}

	// 2 when the display is landscape, 1 otherwise
	private int getDisplayOrientation() {
		Display defaultDisplay = ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		return defaultDisplay != null && defaultDisplay.getWidth() > defaultDisplay.getHeight() ? 2 : 1;
	}

	/**
	 * Passes showAlert false, so only requiredOrientation and magnifyRate are refreshed. The
	 * scratch FontInfo is discarded and the mask is left alone.
	 */
	private void recheckRecommendSize() {
		if (uiBase.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN && requiredOrientation != 0) {
			FontInfo info = new FontInfo();
			try {
				checkRecommendSize(filePath, password, info, false);
			} catch (XmdfException e) {
				onError(e);
			}
		}
	}

	/**
	 * getSecondView returns this view, so the saved text is this view's current bookmark. One
	 * record is reused, and returnSearchPoint consumes it.
	 */
	private void saveSearchReturnPoint() {
		if (searchReturnRecord == null) {
			searchReturnRecord = new BookmarkRecord();
		}
		searchReturnRecord.setBookMarkText(((ViewHost) getSecondView()).getBookMarkText());
	}

	private String getFocusedFilePath(MotionEvent event) {
		return getPointerStatus(event).getFocusedFilePath();
	}

	/**
	 * Builds a type-1 record at the current page label. The bookmark text is the current page's,
	 * while offsets, key, color and text come from info.
	 */
	BookmarkRecord toBookmarkRecord(XmdfMarkInfo info) {
		String bookMarkText = getBookMarkText();
		BookmarkRecord record = new BookmarkRecord();
		record.setMarkColor(info.getMarkColor());
		record.setBookMarkText(bookMarkText);
		record.setEndOffset(info.getEndOffset());
		record.setFlowKey(info.getFlowKey());
		record.setType(1);
		record.setMarker(info.getMarker());
		record.setLabel(getPageLabel());
		record.setPosition(info.getPosition());
		record.setStartOffset(info.getStartOffset());
		record.setViewId(viewId);
		return record;
	}

	/**
	 * True when contentType has bit 8 or bit 16 set. Example: 0x18 gives true, 0x04 gives false.
	 */
	private boolean hasImageContent(String path, String password) {
		ContentInfo contentInfo = uiBase.getContentInfo(path, password);
		if (contentInfo != null) {
			int contentType = contentInfo.getContentType();
			if ((contentType & 8) == 8 || (contentType & 0x10) == 16) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Besides hiding menu items for a masked view, it switches isRateMode on for zbk or plain-text
	 * content.
	 */
	private boolean prepareMaskedMenu(MenuItemBuilder menu) {
		menu.setVisible(0, false);
		menu.setVisible(1, false);
		menu.setVisible(11, false);
		menu.setVisible(23, false);
		String mimeType = ContentType.getInstance().getFileName();
		if (!mimeType.equals("application/x-zaurus-zbk") && !mimeType.equals("text/plain")) {
			menu.setVisible(10, false);
		} else {
			isRateMode = true;
		}
		if (uiBase.getBookViewStatus() == XmdfViewer.STATUS_OPENED) {
			menu.setVisible(2, false);
		}
		return true;
	}

	/**
	 * Any exception is printed and turned into null, which onMarkChanged reports with alert 78008.
	 */
	private XmdfMarkInfo setUserMark(XmdfMarkInfo info) {
		XmdfMarkInfo result;
		try {
			result = uiBase.setUserMark(info);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private void setSelectText(String text) {
		if (selectPaletteListener != null) {
			selectPaletteListener.setSelectText(text);
		}
	}

	/**
	 * Reads the focused image from the archive; a missing path or undecodable data returns false.
	 * The image grows from 10% to full size over 150 ms, centred on the touch point or the
	 * two-finger midpoint.
	 */
	boolean showImage(MotionEvent event) {
		Bitmap bitmap = loadBitmap(getFocusedFilePath(event));
		boolean shown;
		if (bitmap == null) {
			shown = false;
		} else {
			scalableView.setMode(event, 2);
			scalableView.setImageBitmap(bitmap);
			scalableView.setBackgroundColor(ScalableView.BACKGROUND_COLOR);
			scalableView.setVisibility(View.VISIBLE);
			scalableView.setScalableViewListener(new ActionHandler(this));
			PointF center;
			if (event.getPointerCount() > 1) {
				center = new PointF((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
			} else {
				center = new PointF(event.getX(), event.getY());
			}
			ScaleAnimation animation = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, center.x, center.y);
			animation.setDuration(150L);
			scalableView.startAnimation(animation);
			DialogUtils.showToastResId(getContext(), ResourceIds.NOTICE_IMAGE_ZOOM);
			shown = true;
		}
		return shown;
	}

	/**
	 * Both this and incPlatePage return false at the edge of the plate range and leave the page
	 * unchanged.
	 */
	private boolean decPlatePage(boolean noImage) {
		boolean changed;
		if (allViewInfo.decBookPlatePageNo()) {
			showAllViewPage(allViewInfo.getPlatePageNo(), noImage);
			changed = true;
		} else {
			changed = false;
		}
		return changed;
	}

	BookMark toBookMark(String text) {
		return Convert.stringToBookMark(text);
	}

	/**
	 * Leaves plate mode and opens the item's flow with the plate's file and password. An index
	 * with no item opens flow 0 with a null root.
	 */
	private void openItem(int index) throws XmdfException2 {
		uiBase.bookClose();
		allViewInfo.setAllView(false);
		String itemRoot = null;
		long flowId = 0L;
		BookItem bookItem = allViewInfo.getBookItem(index);
		if (bookItem != null) {
			flowId = bookItem.getFlowId();
			itemRoot = bookItem.getItemRoot();
		}
		BookMark mark = new BookMark();
		mark.setFlowID(flowId);
		openBook(allViewInfo.getFilename(), allViewInfo.getPassword(), itemRoot, mark);
	}

	/**
	 * Works only for content types 1 to 4, and only when the pointer status at the event point
	 * reports an event; it then releases the pointer and resumes the view.
	 */
	boolean releaseEventPointer(MotionEvent event) {
		boolean released = false;
		byte contentsType = uiBase.getContentsType();
		if (contentsType == 1 || contentsType == 2 || contentsType == 3 || contentsType == 4) {
			Point point = new Point((int) event.getX(), (int) event.getY());
			if (uiBase.getPointerController().getPointerStatus(point).getEvent()) {
				uiBase.releasePointer(point);
				uiBase.resumeBookView();
				released = true;
			}
		}
		return released;
	}

	private boolean incPlatePage(boolean noImage) {
		boolean changed;
		if (allViewInfo.incBookPlatePageNo()) {
			showAllViewPage(allViewInfo.getPlatePageNo(), noImage);
			changed = true;
		} else {
			changed = false;
		}
		return changed;
	}

	/**
	 * polygonView must exist. Its polygon is cleared and the view removed before the item opens,
	 * and allViewInfo is reset only after the redraw has been requested.
	 */
	void selectItem(int index) throws XmdfException2 {
		polygonView.clear();
		removePolygonView();
		openItem(index);
		startRedraw();
		allViewInfo.init();
	}

	/**
	 * Gathers turn availability for the view-info bar, where a move into another view counts at
	 * the book top or end. When the direction is not reversed the pair is swapped, so the first
	 * flag passed is next and the second is previous. When reversed, the first is previous and the
	 * second next. Search is disabled once the search page end has been drawn.
	 */
	void openViewInfo(boolean show) {
		boolean enabled = true;
		if (contentEventListener != null && uiBase != null && getBookViewStatus() == XmdfViewer.STATUS_OPENED) {
			boolean prevEnabled;
			boolean nextEnabled;
			if (getContentsType() == 4) {
				prevEnabled = isEnableTurnPrevLine();
				nextEnabled = isEnableTurnNextLine();
			} else {
				prevEnabled = uiBase.isEnableTurnPrevPage();
				nextEnabled = uiBase.isEnableTurnNextPage();
			}
			if (gestureController != null) {
				if (uiBase.isBookTop()) {
					prevEnabled |= gestureController.canMoveView(false);
				}
				if (uiBase.isBookEnd()) {
					nextEnabled |= gestureController.canMoveView(true);
				}
			}
			boolean otherEnabled;
			if (isReversePageDirection()) {
				otherEnabled = nextEnabled;
			} else {
				otherEnabled = prevEnabled;
				prevEnabled = nextEnabled;
			}
			boolean searchEnabled = uiBase.getIsDrawnSearchPageEnd() ? false : enabled;
			contentEventListener.openViewInfo(prevEnabled, otherEnabled, searchEnabled, isReversePageDirection(), show);
		}
	}

	private void jumpToItem(int index) {
		BookItem bookItem = allViewInfo.getBookItem(index);
		long flowId = bookItem != null ? bookItem.getFlowId() : 0L;
		BookMark mark = new BookMark();
		mark.setFlowID(flowId);
		mark.setNoneImageFlag(allViewInfo.getNoneImageFlag());
		jumpToBookMark(mark);
	}

	/**
	 * Forward: for a turnable next page of paged content with look-ahead ready, the background is
	 * saved, the paused core draws to the back canvas, page-down is pressed with 65536, and
	 * nextLookaheadCompleteListener waits while pageLock stays held. Otherwise turnState 99 drops
	 * a pending redraw; a pending redraw waits on a page-complete listener, or else the view
	 * resumes at once, and pageLock is unlocked either way. Backward works the same with page-up,
	 * after forcing a redraw when a key turn left the view at a flow top.
	 */
	private void turnPage(boolean next) {
		if (drawView != null) {
			isReady = false;
			int flowTop = isFlowTop() ? 1 : 0;
			if (next) {
				isPageTurned = false;
				if (uiBase.isEnableTurnNextPage() && isPageContent() && uiBase.getCanNextLookAhead()) {
					savedBackColor = getViewBackColor();
					uiBase.setBackCanvas();
					uiBase.pauseBookView();
					uiBase.getKeyController().pressPageDownKey(false, true, 65536);
					isReady = false;
					isWaitingComplete = true;
					uiBase.setCompleteListener(nextLookaheadCompleteListener);
				} else {
					if (turnState == 99) {
						needsRedraw = false;
					}
					if (needsRedraw) {
						needsRedraw = false;
						isReady = false;
						isWaitingComplete = true;
						uiBase.setCompleteListener(createPageCompleteListener(false));
					} else {
						isReady = true;
						uiBase.resumeBookView();
						isWaitingComplete = true;
						uiBase.setCompleteListener(resumeCompleteListener);
					}
					pageLock.unlock();
				}
			} else {
				if (isPageTurned && flowTop != 0) {
					effectView.setEffectState((byte) 1);
					needsRedraw = true;
				}
				isPageTurned = false;
				if (uiBase.isEnableTurnPrevPage() && isPageContent() && uiBase.getCanPrevLookAhead()) {
					uiBase.setBackCanvas();
					uiBase.pauseBookView();
					uiBase.getKeyController().pressPageUpKey(false, true, 65536);
					isReady = false;
					isWaitingComplete = true;
					uiBase.setCompleteListener(prevLookaheadCompleteListener);
				} else {
					if (turnState == 99) {
						needsRedraw = false;
					}
					if (needsRedraw) {
						needsRedraw = false;
						isReady = false;
						isWaitingComplete = true;
						uiBase.setCompleteListener(createPageCompleteListener(true));
					} else {
						isReady = true;
						uiBase.resumeBookView();
						isWaitingComplete = true;
						uiBase.setCompleteListener(resumeCompleteListener);
					}
					pageLock.unlock();
				}
			}
		}
	}

	/**
	 * Each call jumps to one item and posts the next, and while busy it reposts the same index.
	 * Example with three items and noImage on: 0, 1 and 2 run, 3 is out of range, the flag is
	 * cleared, and 0, 1 and 2 run again with images. The next 3 marks plate mode ready and draws
	 * the current item's polygon, unless a plate turn just started, which skips it once.
	 */
	void drawItem(int index) {
		if (allViewInfo.getBookItem() != null && index >= 0 && index < allViewInfo.getBookItem().length) {
			if (isBusy()) {
				postDrawItem(index);
			} else {
				jumpToItem(index);
				postDrawItem(index + 1);
			}
		} else if (allViewInfo.getNoneImageFlag()) {
			allViewInfo.setNoneImageFlag(false);
			itemIndex = 0;
			postDrawItem(itemIndex);
		} else {
			isAllViewReady = true;
			if (!isAllViewTurning) {
				BookItem currentBookItem = allViewInfo.getCurrentBookItem();
				if (polygonView != null && currentBookItem != null) {
					polygonView.drawPolygon(currentBookItem.getXPoints(), currentBookItem.getYPoints());
				}
			} else {
				isAllViewTurning = false;
			}
		}
	}

	/**
	 * isAllViewTurning becomes true only when a page actually changed, so the next drawItem pass
	 * skips one polygon draw. isReady ends true on every path.
	 */
	private void turnPlatePage(boolean next) {
		isReady = false;
		isAllViewTurning = false;
		if (next) {
			if (allViewInfo.isEnableTurnNextPage()) {
				isAllViewTurning = true;
				incPlatePage(false);
			} else {
				isReady = true;
			}
		} else if (allViewInfo.isEnableTurnPrevPage()) {
			isAllViewTurning = true;
			decPlatePage(false);
		} else {
			isReady = true;
		}
		isReady = true;
	}

	/**
	 * Posting with zero delay lets each item draw after the current message returns.
	 */
	private void postDrawItem(int itemIndex) {
		this.itemIndex = itemIndex;
		handler.postDelayed(drawItemRunnable, 0L);
	}

	/**
	 * Sets isPageTurned so that a following backward turn at a flow top forces a redraw in
	 * turnPage.
	 */
	private void pressPageKey(boolean next) {
		if (next) {
			uiBase.getKeyController().pressPageDownKey(false, true);
		} else {
			uiBase.getKeyController().pressPageUpKey(false, true);
		}
		isReady = false;
		isPageTurned = true;
		needsRedraw = false;
		isWaitingComplete = true;
		uiBase.setCompleteListener(createPageCompleteListener(next));
	}

	private SearchBodyListener createDivSearchListener(int index) {
		return new SearchResultToastListener(this, index);
	}

	/**
	 * Steps the plate page number and waits on a page-complete listener for the same direction.
	 */
	private void turnPlate(boolean next) {
		isReady = false;
		if (next) {
			allViewInfo.incBookPlatePageNo();
		} else {
			allViewInfo.decBookPlatePageNo();
		}
		isWaitingComplete = true;
		uiBase.setCompleteListener(createPageCompleteListener(next));
	}

	/**
	 * Acts only while the palette is shown.
	 */
	void startMarkerEffect(boolean on) {
		if (isPaletShowNow && on) {
			contentEventListener.startMakerOnEffect(true);
		} else if (isPaletShowNow && !on) {
			contentEventListener.startMakerOnEffect(false);
		}
	}

	/**
	 * Binding 1: only DPAD_LEFT is previous, and RIGHT or CENTER is next (isBindingNextKey).
	 * Binding 2: LEFT or CENTER is previous, and only RIGHT is next.
	 */
	private boolean isBindingPrevKey(int keyCode) {
		boolean matches = true;
		if (binding == 1) {
			if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
				matches = false;
			}
		} else if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
			matches = false;
		}
		return matches;
	}

	CompleteListener createPageCompleteListener(boolean next) {
		return new PageCompleteListener(this, next);
	}

	private boolean isBindingNextKey(int keyCode) {
		boolean matches = false;
		if (binding == 1) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				matches = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			matches = true;
		}
		return matches;
	}

	/**
	 * Depends on bindingSetting rather than binding. With 2, RIGHT is previous and LEFT or CENTER
	 * is next; otherwise LEFT is previous and RIGHT or CENTER is next.
	 */
	final boolean isPrevPageKey(int keyCode) {
		boolean matches = true;
		if (bindingSetting == 2) {
			if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
				matches = false;
			}
		} else if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
			matches = false;
		}
		return matches;
	}

	final boolean isNextPageKey(int keyCode) {
		boolean matches = false;
		if (bindingSetting == 2) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				matches = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			matches = true;
		}
		return matches;
	}

	final boolean isUpKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_UP;
	}

	final boolean isDownKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
	}

	/** Hides the status bar while a page turn runs (false) and shows it again afterwards. */
	final void setSystemUIVisibility(boolean visible) {
		setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	final void suspendDrawing() {
		isRedrawDeferred = true;
	}

	final void refreshView() {
		invalidate();
	}

	/**
	 * Scrolls the drawing view back to its origin and invalidates.
	 */
	final void resetTransform(boolean flexScroll) {
		drawView.scrollTo(0, 0);
		refreshView();
	}

	/**
	 * Clears the deferral flag first; the argument is passed on to changePage as the direction.
	 */
	final void restorePageView(boolean flexScroll) {
		isRedrawDeferred = false;
		changePage(flexScroll);
	}

	final int getAnimationState() {
		return transitionEffect != null && transitionEffect.isRunning() ? 1 : 0;
	}

	/** Posts the queued jump (message 8 takes the newest queued rate). */
	final void updateZoomState() {
		if (pendingJumps != null && !pendingJumps.isEmpty() && handler != null) {
			handler.sendEmptyMessage(8);
		}
	}

	/** Starts the movie that playMovie queued, once the page is drawn. */
	final void handleBookMovie(boolean force) {
		if (pendingMovie != null && handler != null && (force || movieView == null)) {
			handler.sendEmptyMessage(MSG_MOVIE);
		}
	}

	/**
	 * Goes through jumpToBlock, so a target of -1 reaches the end of the book.
	 */
	final void startJump(int target, int offset, int option) throws XmdfException2 {
		jumpToBlock(target);
	}

	/**
	 * Restores input and tells the navigation host that the move is done.
	 */
	final void finishJump() {
		isReady = true;
		if (naviMoveCompleteListener != null) {
			naviMoveCompleteListener.onMoveComplete();
		}
	}

	/** Ends the page change that the page-complete listener left pending. */
	final void finishPageChange(boolean keepState) {
		isReady = true;
		isWaitingComplete = false;
		effectView.setEffectState((byte) 1);
		// keepState true leaves the bookmark icon hidden.
		if (!keepState) {
			showBookMarkIcon();
		}
		// A resize that came while the page change was pending (turnState 99) is applied now.
		if (turnState == 99) {
			isWaitingComplete = true;
			uiBase.setCompleteListener(reloadCompleteListener);
		}
	}

	/**
	 * Clears the deferral flag before ending the page change.
	 */
	final void finishPendingDraw(boolean keepState, boolean notify) {
		isRedrawDeferred = false;
		finishPageChange(keepState);
	}

	final void updateDictView(boolean redraw) {
		if (dictView != null && redraw) {
			dictView.refreshSearch();
		}
	}

	/** Fills the paging effect's next or previous page from the look-ahead bitmap. */
	final void requestBitmap(boolean isForward) throws XmdfException2 {
		Bitmap bitmap = gestureEventListener.getLookAheadBitmap(isForward);
		if (isForward) {
			effectView.drawBitmapAt(bitmap, getViewBackColor());
		} else {
			effectView.drawBitmapLayer(bitmap, savedBackColor);
		}
	}

	/**
	 * -1 jumps to the end. Otherwise the forward canvas is chosen and the core jumps. Rate mode
	 * takes position as a percent, so 12 means 12%; otherwise the block is weight × position, and
	 * weight 1 gives block 12. A core failure becomes XmdfException2 76101. The redraw then
	 * follows the same rules as requestRedraw.
	 */
	final void jumpToBlock(int position) throws XmdfException2 {
		if (position == -1) {
			jumpToEnd();
		} else {
			try {
				hideBookmarkIcon();
				uiBase.setForwardCanvas();
				if (isRateMode) {
					uiBase.getPageController().jumpByRate(position);
				} else {
					uiBase.getPageController().jumpByBlockNo(weight * position);
				}
			} catch (Exception e) {
				throw new XmdfException2(76101, e);
			}
			uiBase.setCompleteListener(moveCompleteListener);
			if (!isLvf || !isLvfOpened) {
				if (menuManager.isShowing()) {
					isRedrawDeferred = true;
				} else {
					lookaheadListener = null;
					startRedraw();
				}
			}
		}
	}

	/**
	 * Uses no view state. It sets fixed pitch and margin tables, and an empty font name unless a
	 * non-zero font id matches a list position, with the last match winning. The vibration flag
	 * comes from settings.
	 */
	public static void setFontInfoBase(FontInfo info) {
		LtxCharPitchDataInfo charPitchData = new LtxCharPitchDataInfo(new int[]{0}, 0);
		LtxLinePitchSizeInfo linePitchSize = new LtxLinePitchSizeInfo(0, 0, 130, 250);
		LtxLinePitchDataInfo linePitchData = new LtxLinePitchDataInfo(new LtxLinePitchSizeInfo[]{linePitchSize}, 0,
				100, 50);
		LtxMarginSizeInfo marginSize = new LtxMarginSizeInfo(7);
		LtxMarginDataInfo marginData = new LtxMarginDataInfo(new LtxMarginSizeInfo[]{marginSize}, 0);
		info.setLtxCharPitchDataInfo(charPitchData);
		info.setLtxLinePitchDataInfo(linePitchData);
		info.setLtxMarginDataInfo(marginData);
		info.setFontName("");
		List list = SettingsManager.getInstance().getFontList();
		int fontId = SettingsManager.getInstance().getFontId();
		if (fontId != 0 && list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (((SettingItem) list.get(i)).getPosition() == fontId) {
					info.setFontName(((SettingItem) list.get(i)).getSummary());
				}
			}
		}
		if (SettingsManager.getInstance().isHardwareVibration()) {
			info.setHardwareVibrationFlag(true);
		} else {
			info.setHardwareVibrationFlag(false);
		}
	}

	/**
	 * Same sequence as jumpToBlock, aimed at the top of the book.
	 */
	public void jumpToTop() {
		hideBookmarkIcon();
		uiBase.setForwardCanvas();
		uiBase.getPageController().jumpToTop();
		uiBase.setCompleteListener(moveCompleteListener);
		if (!isLvf || !isLvfOpened) {
			if (menuManager.isShowing()) {
				isRedrawDeferred = true;
			} else {
				lookaheadListener = null;
				startRedraw();
			}
		}
	}

	public boolean hasForwardPage() {
		return uiBase.getPageController().hasForwardPage();
	}

	public boolean hasBackwardPage() {
		return uiBase.getPageController().hasBackwardPage();
	}

	/**
	 * Tears the view down in place. It resets child views and frees core memory. Handler runnables
	 * and messages 1 to 8 are removed before the handler is dropped, so nothing queued runs
	 * afterwards. Nearly every reference is then set to null and the locks go back to
	 * ObjectRegistry, so the view cannot be reused.
	 */
	public void release() {
		if (charSelectView != null) {
			charSelectView.reset();
			charSelectView.removeAllViews();
		}
		charSelectView = null;
		if (movieView != null) {
			movieView.clear();
		}
		if (dictView != null) {
			dictView.resetSearch();
			dictView = null;
		}
		movieView = null;
		if (bookMarkManagerListener != null) {
			bookMarkManagerListener.setBookmarkEnabled(false);
		}
		drawView = null;
		if (polygonView != null) {
			polygonView.removeCallbacks(null);
		}
		polygonView = null;
		if (scalableView != null) {
			scalableView.setImageBitmap(null);
			scalableView.recycleBitmap();
			scalableView.removeCallbacks(null);
		}
		scalableView = null;
		effectLayer = null;
		pagingEffect = null;
		if (uiBase != null) {
			uiBase.releaseMemory();
		}
		uiBase = null;
		mediaManager.releaseMemory();
		mediaManager = null;
		searchStartMark = null;
		effectView = null;
		menuManager = null;
		allViewInfo = null;
		if (handler != null) {
			handler.removeCallbacks(drawItemRunnable);
			handler.removeCallbacks(jumpRunnable);
			handler.removeCallbacks(delayedDrawRunnable);
			handler.removeCallbacks(directionRunnable);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
			handler.removeMessages(4);
			handler.removeMessages(5);
			handler.removeMessages(6);
			handler.removeMessages(7);
			handler.removeMessages(8);
		}
		handler = null;
		drawItemRunnable = null;
		jumpRunnable = null;
		delayedDrawRunnable = null;
		directionRunnable = null;
		fontInfoManager = null;
		filePath = null;
		loupeController = null;
		bookmarkRecord = null;
		if (transitionEffect != null) {
			transitionEffect.release();
		}
		transitionEffect = null;
		pendingEvent = null;
		fadeEffect = null;
		searchText = null;
		windowRect = null;
		selectModeController = null;
		if (pendingJumps != null) {
			pendingJumps.clear();
		}
		pendingJumps = null;
		if (directionBitmap != null) {
			directionBitmap.recycle();
		}
		directionBitmap = null;
		settingChangeListener = null;
		viewMoveListener = null;
		contentEventListener = null;
		markerEventListener = null;
		dictSearchListener = null;
		selectPaletteListener = null;
		textSearchEffectListener = null;
		viewActionListener = null;
		selectModeListener = null;
		touchEventListener = null;
		gestureEventListener = null;
		if (gestureController != null) {
			gestureController.destroy();
			gestureController = null;
		}
		drawListener = null;
		firstSearchEffectListener = null;
		orientationEffectListener = null;
		keyControlListener = null;
		mediaCommandListener = null;
		nextSearchEffectListener = null;
		touchListener = null;
		keyListener = null;
		surfaceListener = null;
		nextViewDialogListener = null;
		prevViewDialogListener = null;
		prevSearchEffectListener = null;
		nextLookaheadCompleteListener = null;
		prevLookaheadCompleteListener = null;
		redrawCompleteListener = null;
		indicatorUpdateListener = null;
		scrollUpdateListener = null;
		resumeCompleteListener = null;
		filePath = null;
		password = null;
		if (maskLayout != null) {
			maskLayout.removeAllViews();
		}
		maskLayout = null;
		isMasked = false;
		ObjectRegistry.releaseHandle(pageLock);
		pageLock = null;
		ObjectRegistry.releaseHandle(movieLock);
		openCompleteListener = null;
		bvaSession = null;
		isBookmarkChanged = false;
		daoListener = null;
		vibrationListener = null;
		backLightListener = null;
	}

	/**
	 * One-shot: the saved record is cleared before the jump.
	 */
	public void returnSearchPoint() {
		if (searchReturnRecord != null) {
			BookMark mark = toBookMark(searchReturnRecord.getBookMarkText());
			searchReturnRecord = null;
			uiBase.getPageController().jumpToBookMark(mark);
		}
	}

	/**
	 * Returns 0 when the movie is queued and -1 otherwise, with the BVA session opening lazily on
	 * the current file. An empty entry gives alert 73008. An uncached movie that is too large
	 * gives 79003. One without enough free space gives 78021 with the shortfall rounded away from
	 * zero to one decimal; free space -1.23 passes 1.3. A queued movie is stored, movieLock is
	 * taken, and the progress bar shows with the movie open task.
	 */
	public int playMovie(MovieInfo pendingMovie, long position, int command, MovieControlCommandInfo info) {
		int result = -1;
		if (canPlayMovie() && !TextUtils.isEmpty(pendingMovie.getPath())) {
			if (bvaSession == null) {
				bvaSession = new BvaSession(getContext().getContentResolver());
				bvaSession.open(filePath, DeviceCompat.getModelGroupIndex(getContext()));
			}
			int size = bvaSession.getFileSize(pendingMovie.getPath());
			if (size <= 0) {
				clearMovieOrientation();
				contentEventListener.onShowAlertDialog(73008, null, 1);
			} else {
				if (!MovieCache.exists(bvaSession, pendingMovie.getPath())) {
					// movies larger than 200 MB are refused
					if (size > 209715200) {
						clearMovieOrientation();
						contentEventListener.onShowAlertDialog(79003, null, 1);
						return result;
					}
					double freeSpace = ViewerUtil.getFreeSpace(size);
					if (freeSpace < 0.0) {
						clearMovieOrientation();
						contentEventListener.onShowAlertDialog(78021, null, 1,
								Double.valueOf(-ViewerUtil.round(freeSpace, 1, RoundingMode.UP)));
						return result;
					}
				}
				this.pendingMovie = pendingMovie;
				if (movieLock == null) {
					movieLock = ObjectRegistry.createHandle();
				}
				movieLock.lock();
				contentEventListener.onShowProgressBar(movieProgressListener);
				result = 0;
			}
		}
		return result;
	}

	@Override
	public void onOpen() {
		// Drops both selection rects and any handle drag in progress.
		if (selectModeController != null) {
			selectModeController.setStartRect((Rect) null);
			selectModeController.setEndRect((Rect) null);
			selectModeController.clearStartDragging();
			selectModeController.clearEndDragging();
		}
	}

	@Override
	public void onIndexChanged(int color) {
		selectModeController.setSelectColor(color);
	}

	/**
	 * Handles an orientation or size change. It hides and cancels the selection, resizes an active
	 * movie, finishes a pending orientation effect with -1, and refreshes the recommended-size
	 * check.
	 */
	@Override
	public void onLayout(int orientation, int width, int height) {
		selectModeListener.onSelectVisibleChanged(false);
		if (selectModeController != null) {
			selectModeController.cancelSelection();
		}
		if (movieView != null && movieView.isActive()) {
			movieView.onDisplaySizeChanged(orientation, width, height);
		}
		if (pendingEvent != null) {
			orientationEffectListener.onEffectEnd(-1);
		}
		recheckRecommendSize();
	}

	/**
	 * Without a content listener the error is rethrown unchecked, keeping the original cause and
	 * stack trace.
	 */
	@Override
	public void onError(Exception e) {
		if (contentEventListener == null) {
			RuntimeException wrapped = new RuntimeException();
			wrapped.initCause(e);
			wrapped.setStackTrace(e.getStackTrace());
			throw wrapped;
		}
		contentEventListener.onViewerException(e);
	}

	/**
	 * lvf views take the search panel from viewMoveListener. Text longer than 20 characters shows
	 * toast 78018 and is cut to its first 20, so 25 characters become 20. A failure is passed to
	 * the content listener.
	 */
	@Override
	public void onPathChanged(String text) {
		try {
			if (contentEventListener != null) {
				contentEventListener.startSearchBody();
				if (isLvf && viewMoveListener != null) {
					textSearchEffectListener = viewMoveListener.getTextSearchEffectListener();
				}
			}
			if (textSearchEffectListener != null) {
				if (text.length() > 20) {
					contentEventListener.onShowAlertToast(78018);
					text = text.substring(0, 20);
				}
				textSearchEffectListener.startSearch(text);
			}
		} catch (Exception e) {
			contentEventListener.onViewerException(e);
		}
	}

	/**
	 * Builds FontInfo from settings, applies content-specific overrides and the recommended-size
	 * check, then opens the book with flag 0 at mark.
	 */
	public void openBook(String filePath, String password, String itemRoot, BookMark mark) throws XmdfException2 {
		try {
			if (effectType == 3 && 8 != ContentType.getInstance().getMode()) {
				uiBase.setIsEnableAutoSetColumnCenterSpread(true);
			} else {
				uiBase.setIsEnableAutoSetColumnCenterSpread(false);
			}
			FontInfo info = new FontInfo();
			this.filePath = filePath;
			this.password = password;
			setupFontInfo(info);
			// A mode-10 book whose simple info has ID "DICTSMPL" and an ID type starting with it
			// gets fixed colors and horizontal text.
			if (ContentType.getInstance().getMode() == 10) {
				SimpleBookInfo simpleBookInfo = uiBase.getSimpleBookInfo(filePath);
				if (simpleBookInfo != null && "DICTSMPL".equals(simpleBookInfo.getID())
						&& simpleBookInfo.getIDType() != null && simpleBookInfo.getIDType().startsWith("DICTSMPL")) {
					info.setBackgroundColor(16777215);
					info.setForegroundColor(0);
					info.setLinkColor(255);
					info.setDirection(false);
				}
			}
			// Image content outside rate mode resets the screen orientation and checks the
			// recommended size with alerts, which may mask the view.
			if (!isRateMode && hasImageContent(filePath, password)) {
				ScreenUtil.resetOrientation();
				checkRecommendSize(filePath, password, info, true);
			}
			windowRect = getDisplayRect();
			if (dictView != null) {
				dictView.setTitle(ContentType.getInstance().getFolderPath());
			}
			uiBase.bookOpen(filePath, password, itemRoot, mark, info, windowRect, 0);
			this.filePath = filePath;
		} catch (XmdfException e) {
			// Core codes map as follows: -11 becomes XmdfException2 71003, -12 shows dialog 79012,
			// -13 shows dialog 79016, and any other code becomes 71009 with the viewer code. Other
			// exceptions become 71009 "90011". Both dialogs close through openErrorDialogListener.
			String viewerErrCode = XmdfUIBase.getViewerErrCode(e);
			if (e.getCode() == -11) {
				throw new XmdfException2(71003, e);
			}
			if (e.getCode() == -12) {
				contentEventListener.onShowAlertDialog(79012, openErrorDialogListener, 1);
			} else {
				if (e.getCode() != -13) {
					throw new XmdfException2(71009, viewerErrCode, e);
				}
				contentEventListener.onShowAlertDialog(79016, openErrorDialogListener, 1);
			}
		} catch (Exception e) {
			throw new XmdfException2(71009, "90011", e);
		}
	}

	/**
	 * Rejects an unsupported character code set with 71009 "90076". It then builds the paging
	 * effect, records movie info, sets rate mode, opens the book without a password, checks the
	 * layout, and starts an autoplay movie.
	 */
	@Override
	public void openPath(String path, BookmarkRecord bookmarkRecord) throws XmdfException2 {
		if (contentEventListener != null) {
			contentEventListener.loadOpeningViewerOrientation();
		}
		SimpleBookInfo simpleBookInfo = uiBase.getSimpleBookInfo(path);
		if (simpleBookInfo != null && !ViewerUtil.isSupportedCcs(simpleBookInfo.getDefaultCcs())) {
			throw new XmdfException2(71009, "90076");
		}
		effectType = SettingsManager.getInstance().getEffectType();
		gestureController.setEffectType(effectType);
		pagingEffect = new PagingEffect(this, this);
		setEffectView(pagingEffect);
		pagingEffect.setErrorReporter(pagingExceptionListener);
		isEffectEnabled = true;
		zoomEffectPending = true;
		zoomEffectListener = turnEffectListener;
		MovieInfo movie;
		if (bookmarkRecord != null) {
			bookmarkRecord.prepareMovieInfo();
			movie = bookmarkRecord.getMovieInfo();
			if (movie != null) {
				movieInfoText = movie.toString();
			}
		} else {
			movie = null;
		}
		this.bookmarkRecord = bookmarkRecord;
		BookMark mark = bookmarkRecord != null ? toBookMark(this.bookmarkRecord.getBookMarkText()) : null;
		String mimeType = ContentType.getInstance().getFileName();
		if (mimeType.equals("application/x-zaurus-zbk") || mimeType.equals("text/plain")) {
			isRateMode = true;
		}
		openBook(path, null, null, mark);
		checkLayoutSize();
		if (movie != null && movie.isAutoPlay()) {
			playMovie(movie, 0L, 0, null);
		}
	}

	@Override
	public void onMarkChanged(XmdfMarkInfo info, byte mode) {
		if (info != null) {
			try {
				info.setMarkColor(uiBase.getMarkColor());
				// Mode 1 saves the selection as a user mark through markerEventListener. A failed
				// addMarker throws 76320 and a full database throws 79006, both caught below.
				// Alert 78008 shows when saving fails, when the mark has no text, or when the core
				// moved its offsets. The mode returns to 1 afterwards.
				if (mode == 1) {
					if (markerEventListener != null) {
						XmdfMarkInfo savedInfo = setUserMark(info);
						if (savedInfo != null) {
							savedInfo.setPosition(uiBase.getTopBlockNo());
							if (savedInfo.getMarker() != null) {
								try {
									if (!markerEventListener.addMarker(toBookmarkRecord(savedInfo))) {
										throw new XmdfException2(76320, markerErrorDialogListener);
									}
								} catch (SQLiteFullException e) {
									throw new XmdfException2(79006, e);
								}
							}
							if (savedInfo.getMarker() == null) {
								contentEventListener.onShowAlertDialog(78008, null, 1);
							} else if (info.getStartOffset() != savedInfo.getStartOffset()
									|| info.getEndOffset() != savedInfo.getEndOffset()) {
								contentEventListener.onShowAlertDialog(78008, null, 1);
							}
						} else {
							contentEventListener.onShowAlertDialog(78008, null, 1);
						}
					}
					isMarkVisible();
				} else if (mode == 3) {
					if (dictSearchListener != null) {
						if (selectModeController.getState() == 4 && info.getMarker().length() > 20) {
							String text = info.getMarker().substring(0, 20);
							contentEventListener.onShowAlertDialog(78012, new SearchDialogClickListener(this, text), 1);
							setSelectText(text);
						} else {
							String marker = info.getMarker();
							setSelectText(marker);
							if (isDictSearching()) {
								requestSearch(marker);
							} else {
								contentEventListener.searchBySearchManager(marker);
							}
						}
					}
					setCharSelectMode();
				}
			} catch (Exception e) {
				contentEventListener.onViewerException(e);
			}
		}
	}

	@Override
	public void addMenu(MenuItemBuilder menu) {
		if (isMasked) {
			menu.setVisible(3, false);
		}
	}

	public void showCurrentPlate(boolean noImage) {
		showAllViewPage(allViewInfo.getPlatePageNo(), noImage);
	}

	/**
	 * Jumps to the mark rather than storing it; the result is true unless the core throws.
	 */
	@Override
	public boolean addMarker(XmdfMarkInfo info) {
		boolean jumped = false;
		try {
			uiBase.markJump(info);
			jumped = true;
		} catch (Exception e) {}
		return jumped;
	}

	/**
	 * Jumps to the record and always returns false. When toBookMark returns null it goes to the
	 * top instead. dictView must still exist when a mark is found.
	 */
	@Override
	public boolean isSamePosition(BookmarkRecord bookmarkRecord) {
		uiBase.setForwardCanvas();
		this.bookmarkRecord = bookmarkRecord;
		BookMark mark = toBookMark(bookmarkRecord.getBookMarkText());
		if (mark != null) {
			dictView.handleListEvent(bookmarkRecord, mark);
			uiBase.jumpToBookMark(mark);
		} else {
			uiBase.getPageController().jumpToTop();
		}
		startRedraw();
		return false;
	}

	/**
	 * Reads the whole entry into one array of getFileSize bytes and decodes it as RGB_565. It
	 * returns null for an empty path, a size of 0 or less, a failed read, or undecodable data. An
	 * OutOfMemoryError is rethrown.
	 */
	Bitmap loadBitmap(String path) {
		Bitmap bitmap = null;
		if (path != null && !path.equals("")) {
			if (bvaSession == null) {
				bvaSession = new BvaSession(getContext().getContentResolver());
				bvaSession.open(filePath, DeviceCompat.getModelGroupIndex(getContext()));
			}
			int size = bvaSession.getFileSize(path);
			if (size > 0) {
				byte[] data = new byte[size];
				if (bvaSession.read(path, 0, size, data) > 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					try {
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					} catch (OutOfMemoryError e) {
						if (0 != 0) {
							((Bitmap) null).recycle();
						}
						throw e;
					}
				}
			}
		}
		return bitmap;
	}

	@Override
	public void onClose() {
		if (contentEventListener != null) {
			contentEventListener.endAnyCharSelect();
		}
	}

	public void showPlate(int pageNo) {
		showAllViewPage(pageNo, true);
	}

	/**
	 * The page lock is released on failure here, and after a plate turn. Otherwise turnPage releases it.
	 */
	public void changePage(boolean next) {
		if (allViewInfo != null) {
			try {
				// Catches any Throwable, so a failed turn reaches onError as 76426 for
				// OutOfMemoryError and 70006 for anything else.
				pageLock.lock();
				if (allViewInfo.isAllView()) {
					turnPlatePage(next);
					pageLock.unlock();
				} else {
					turnPage(next);
				}
			} catch (OutOfMemoryError e) {
				pageLock.unlock();
				onError(new XmdfException2(76426, e));
			} catch (Throwable e) {
				pageLock.unlock();
				onError(new XmdfException2(70006, e));
			}
		}
	}

	/**
	 * Returns false, changing nothing, while the new size does not yet match drawView. Example:
	 * with windowRect 1080×1920, a new size of 1920×1080, and drawView already 1920×1080,
	 * windowRect is updated, the core reloads, and the rebuilt FontInfo is applied with the new
	 * rect. The same size reapplies only the FontInfo. Exceptions go to onError. It returns true
	 * when a book is open.
	 */
	public boolean resizeCanvas(int width, int height, int pixelFormat) {
		Rect rect = new Rect(0, 0, width, height);
		int changed = 0;
		try {
			Rect newRect;
			if (uiBase.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN) {
				if (windowRect == null) {
					rect.set(new Rect(0, 0, width, height));
					newRect = null;
					changed = 1;
				} else if (windowRect.width() != width || windowRect.height() != height) {
					newRect = new Rect(0, 0, width, height);
					rect.set(newRect);
					changed = 1;
				} else {
					newRect = null;
					changed = 0;
				}
			} else {
				newRect = null;
				changed = 0;
			}
			if (rect.width() != drawView.getWidth() || rect.height() != drawView.getHeight()) {
				return false;
			}
			if (newRect != null) {
				windowRect.set(newRect);
			}
			uiBase.reloadCanvasSize();
		} catch (Exception e) {
			onError(e);
		}
		boolean resized;
		if (uiBase.getBookViewStatus() == XmdfViewer.STATUS_NOT_OPEN) {
			resized = false;
		} else {
			isRateMode = false;
			String mimeType = ContentType.getInstance().getFileName();
			if (mimeType.equals("application/x-zaurus-zbk") || mimeType.equals("text/plain")) {
				isRateMode = true;
			}
			if (SettingsManager.getInstance().getLayoutMode() == 0) {}
			FontInfo info = new FontInfo();
			if (SettingsManager.getInstance().isMultiColumn()) {
				info.setColumnSetting(65535);
			} else {
				info.setColumnSetting(1);
			}
			if (8 == ContentType.getInstance().getMode()) {
				info.setColumnSetting(1);
			}
			if (requiredOrientation != 0 && magnifyRate != 0L) {
				info.setMagnifyRate(magnifyRate);
			}
			if (changed == 0) {
				uiBase.setFontInfo(info);
			} else {
				uiBase.SetFontWindowRect(info, rect);
			}
			resized = true;
		}
		return resized;
	}

	@Override
	public void beforeChangeView() {}

	/**
	 * Stops playback, and paints the canvas black while masked.
	 */
	@Override
	public void beforeCloseAnimation() {
		if (movieView != null) {
			movieView.stopPlayback();
		}
		if (isMasked) {
			fillCanvas(COLOR_BLACK);
		}
	}

	public void fillCanvas(int color) {
		uiBase.drawFillForwardCanvas(color);
		uiBase.drawForwardCanvas();
	}

	/** The marker palette's pen mode: markers are made by selecting on the page. */
	@Override
	public void enablePenMode() {
		isMarkVisible();
	}

	/** The marker palette's loupe mode: markers are still made in marker mode, through the loupe. */
	@Override
	public void enableLoupeMode() {
		isMarkVisible();
	}

	@Override
	public boolean isMarkVisible() {
		return changeMode((byte) 1);
	}

	/**
	 * Acts only while a search is running. With a hit, both lvf and non-lvf views search again
	 * with restart in the direction opposite isSearchForward. Without a hit, a non-lvf view
	 * redraws, finishes the transition and ends the panel search. lvf views fill the background
	 * first. It returns whether the search had a hit.
	 */
	@Override
	public boolean cancelSearch(int type) {
		boolean result = false;
		if (uiBase.isSearching()) {
			if (isLvf) {
				uiBase.drawFillForwardCanvas(getBackColor());
			}
			uiBase.clearSearchBody();
			uiBase.startSearchBody();
			if (isLvf) {
				if (isSearchHit) {
					String text = this.searchText;
					if (!isSearchForward) {
						result = true;
					}
					searchBody(text, result, true);
				}
			} else if (isSearchHit) {
				searchWithDiv(this.searchText, !isSearchForward, 0, true);
			} else {
				uiBase.redraw();
				transitionEffect.finish();
				textSearchEffectListener.endSearch();
			}
			result = isSearchHit;
		}
		return result;
	}

	/**
	 * Shows the bookmark icon only when leaving a state other than none.
	 */
	@Override
	public boolean clearMode() {
		if (selectModeController.getState() != 0) {
			showBookMarkIcon();
		}
		isSelectMode = false;
		selectModeController.setStateNone();
		return true;
	}

	/**
	 * Captures the position, with movie info appended when a movie is unfinished or was recorded,
	 * then clears the movie and destroys the core. It next destroys the app manager, releases the
	 * draw view, finishes gestures, and calls release. It returns null when no book was open.
	 */
	@Override
	public PageTitleInfo close() {
		isRedrawDeferred = false;
		clearSearchMode();
		PageTitleInfo bookMark;
		if (uiBase.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN) {
			try {
				bookMark = movieView != null && !movieView.isFinished()
						? new PageTitleInfo(getBookMarkText() + movieView.getInfoText(), getCurrentRate())
						: movieView == null && movieInfoText != null
						? new PageTitleInfo(getBookMarkText() + movieInfoText, getCurrentRate())
						: getViewBookMarkData();
			} catch (Exception e) {
				onError(e);
				bookMark = null;
			}
			if (movieView != null) {
				movieView.clear();
				movieView = null;
			}
			uiBase.destroyAll();
		} else {
			bookMark = null;
		}
		XmdfAppManager.destroyAll();
		drawView.releaseAll();
		gestureController.finish();
		release();
		return bookMark;
	}

	@Override
	public void configOrientationChanged(int orientation, int width, int height) {
		onLayout(orientation, width, height);
	}

	@Override
	public boolean hasMarkers() {
		return changeMode((byte) 2);
	}

	/**
	 * While a dictionary search is active it receives every key. When the view is not ready only
	 * ACTION_UP passes, and other keys are consumed. Releasing BACK while an image is zoomed
	 * dismisses the zoom.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		if (dictSearchListener != null && dictSearchListener.isSearchActive()) {
			handled = dictSearchListener.dispatchKey(event);
		} else if (isReady || event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && scalableView.getMode() == 2) {
				scalableView.dismiss();
			} else {
				handled = super.dispatchKeyEvent(event);
			}
		}
		return handled;
	}

	/**
	 * Action 1 is ACTION_UP. While not ready, other events are consumed, and an active dictionary
	 * search makes every event return false.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return isReady || event.getAction() == 1
				? dictSearchListener != null && dictSearchListener.isSearchActive() ? false : super.dispatchTouchEvent(event)
				: true;
	}

	/**
	 * Trackball events that ViewerUtil rejects are consumed; accepted ones set isTrackballUsed
	 * first.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		boolean handled = true;
		if (ViewerUtil.isTrackballEnabled(event)) {
			isTrackballUsed = true;
			handled = super.dispatchTrackballEvent(event);
		}
		return handled;
	}

	@Override
	public void drawFillBackColor() {
		fillCanvas(getViewBackColor());
	}

	@Override
	public boolean isMarkMode() {
		return isMarkVisible();
	}

	/**
	 * Redraws only when a hit was shown, since that is the case where the page shows search marks.
	 */
	@Override
	public void endSearch() {
		if (uiBase.getBookViewStatus() == XmdfViewer.STATUS_NOT_OPEN) {
			isSearchHit = false;
			isReturningStart = false;
			isSearching = false;
			searchStartMark = null;
		} else {
			uiBase.clearSearchBody();
			if (isSearchHit) {
				isSearchHit = false;
				isReturningStart = false;
				startRedraw();
			}
			isSearching = false;
			searchStartMark = null;
		}
	}

	@Override
	public void endSearchPalette() {
		isSearchPaletteShown = false;
		showBookMarkIcon();
	}

	@Override
	public boolean clearMarkers() {
		clearMode();
		isSelectMode = true;
		return true;
	}

	@Override
	public boolean firstTextSearch(String text) throws XmdfException2 {
		return firstTextSearch(text, false);
	}

	/**
	 * Without viewMoveListener the search runs from the transition effect's listener, and true
	 * means only that it started.
	 */
	@Override
	public boolean firstTextSearch(String searchText, boolean force) throws XmdfException2 {
		boolean started = false;
		this.searchText = searchText;
		isSearchHit = false;
		if (uiBase.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN) {
			isSearching = true;
			saveSearchReturnPoint();
			if (viewMoveListener == null) {
				transitionEffect.start(getViewBitmap(), firstSearchEffectListener, true);
				started = true;
			} else {
				started = searchBody(this.searchText, true, false);
			}
		}
		return started;
	}

	/**
	 * Raises the stored font size index by one and redraws; hide lowers it the same way.
	 */
	@Override
	public void show() {
		uiBase.setForwardCanvas();
		fontInfoManager.getFontSizeFromDB();
		fontInfoManager.incFontIndex();
		fontInfoManager.setFontSizeToDB();
		if (settingChangeListener != null) {
			settingChangeListener.onViewClick(this);
		}
		startRedraw();
	}

	/**
	 * Returns -16777216 when no book is open, otherwise the current background color.
	 */
	@Override
	public int getBackColor() {
		return uiBase.getBookViewStatus() == XmdfViewer.STATUS_NOT_OPEN ? -16777216 : uiBase.getFontInfo().getBackgroundColor();
	}

	/**
	 * bindingSetting wins when non-zero. Otherwise type 4 content gives 1 and other types give
	 * binding; bindingSetting 0 with type 4 gives 1.
	 */
	@Override
	public int getBindind() {
		return bindingSetting == 0 ? getContentsType() != 4 ? binding : 1 : bindingSetting;
	}

	@Override
	public String getBookMarkText() {
		return Convert.bookMarkToString(uiBase.getBookMark());
	}

	@Override
	public int getCurrentRate() {
		return isRateMode ? uiBase.getCurrentRate() : uiBase.getTopBlockNo();
	}

	@Override
	public Bitmap getEffectBitmap() {
		return getViewBitmap();
	}

	@Override
	public String getLabel(int position) {
		return isRateMode ? Integer.toString(position) + "%" : Integer.toString(position + 1);
	}

	@Override
	public String getLinkString(int position) {
		return null;
	}

	/**
	 * Highest zero-based page. Example: 120 blocks give 119, and missing content info gives -1;
	 * rate mode gives 100.
	 */
	@Override
	public int getMaxPage() {
		int maxPage;
		if (isRateMode) {
			maxPage = 100;
		} else {
			maxPage = 0;
			ContentInfo contentInfo = uiBase.getContentInfo(filePath, null);
			if (contentInfo != null) {
				maxPage = contentInfo.getAllBlockNum();
			}
			maxPage--;
		}
		return maxPage;
	}

	@Override
	public ArrayList getTableList() {
		return null;
	}

	@Override
	public PageTitleInfo getViewBookMarkData() {
		return new PageTitleInfo(getBookMarkText(), getCurrentRate());
	}

	/**
	 * Keeps jumpToBlock's block multiplier at 1.
	 */
	@Override
	public int getWeight() {
		weight = 1;
		return 1;
	}

	/**
	 * Same teardown as close, but it returns a position record, closes the BVA session and
	 * releases the effect view, with null checks on the released parts.
	 */
	@Override
	public BookmarkRecord getPosition() {
		isRedrawDeferred = false;
		clearSearchMode();
		BookmarkRecord record;
		if (uiBase.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN) {
			record = null;
			try {
				record = getCurrentPosition();
				if (movieView != null && !movieView.isFinished()) {
					record.setBookMarkText(record.getBookMarkText() + movieView.getInfoText());
				} else if (movieView == null && movieInfoText != null) {
					record.setBookMarkText(record.getBookMarkText() + movieInfoText);
				}
				if (movieView != null) {
					movieView.clear();
					movieView = null;
				}
			} catch (Exception e) {
				onError(e);
			}
			uiBase.destroyAll();
		} else {
			record = null;
		}
		XmdfAppManager.destroyAll();
		if (bvaSession != null) {
			bvaSession.close();
			bvaSession = null;
		}
		if (effectView != null) {
			effectView.release();
		}
		if (drawView != null) {
			drawView.releaseAll();
		}
		if (gestureController != null) {
			gestureController.finish();
		}
		release();
		return record;
	}

	@Override
	public void hide() {
		uiBase.setForwardCanvas();
		fontInfoManager.getFontSizeFromDB();
		fontInfoManager.decFontIndex();
		fontInfoManager.setFontSizeToDB();
		if (settingChangeListener != null) {
			settingChangeListener.onViewClick(this);
		}
		startRedraw();
	}

	@Override
	public boolean isCharSelect() {
		byte contentsType = getContentsType();
		return contentsType != 2 && contentsType != 4;
	}

	@Override
	public boolean isDisableDictionaryPage() {
		return getContentsType() == 2;
	}

	@Override
	public boolean isDispContents() {
		return uiBase.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN && !isMasked;
	}

	@Override
	public boolean isEnableForceOrientationLock(int orientation) {
		return orientation == 0 && movieInfoText != null;
	}

	@Override
	public boolean isNowEffecting() {
		return transitionEffect == null ? false : transitionEffect.isRunning();
	}

	@Override
	public boolean isOnPageFinished() {
		return !uiBase.isSearching();
	}

	@Override
	public boolean isRemoveJumpEffectBgImmediately() {
		return isLvf;
	}

	@Override
	public View getFirstView() {
		return this;
	}

	@Override
	public void jump(BookmarkRecord record) {
		if (record != null) {
			isSamePosition(record);
		}
	}

	/**
	 * lvf views cancel a pending jumpRunnable and jump at once. Others queue the rate and start
	 * the transition only if none is running, so rates arriving during the effect just queue.
	 */
	@Override
	public void jumpByRate(int rate) throws XmdfException2 {
		if (isLvf) {
			if (handler != null) {
				handler.removeCallbacks(jumpRunnable);
			}
			jumpToBlock(rate);
		} else {
			if (pendingJumps == null) {
				pendingJumps = new Vector<>();
			}
			pendingJumps.add(Integer.valueOf(rate));
			if (!transitionEffect.isRunning()) {
				transitionEffect.start(getViewBitmap(), new PageJumpEffectCallback(this, rate), true);
			}
		}
	}

	@Override
	public boolean jumpTable(int index) {
		return false;
	}

	@Override
	public boolean jumpToNextTopPage() {
		return true;
	}

	@Override
	public boolean jumpToPrevEndPage() {
		return true;
	}

	@Override
	public View getSecondView() {
		return this;
	}

	/**
	 * Requires OPENED status, which is stricter than the not-open checks used elsewhere.
	 */
	@Override
	public BookmarkRecord getCurrentPosition() {
		BookmarkRecord record;
		if (uiBase.getBookViewStatus() != XmdfViewer.STATUS_OPENED) {
			record = null;
		} else {
			record = new BookmarkRecord();
			String bookMarkText = getBookMarkText();
			record.setLabel(getPageLabel());
			record.setBookMarkText(bookMarkText);
			if (isRateMode) {
				record.setPosition(uiBase.getCurrentRate());
			} else {
				record.setPosition(uiBase.getTopBlockNo());
			}
			record.setViewId(viewId);
		}
		return record;
	}

	/**
	 * Opens a view inside a BVA archive. The effect type comes from the view record, falling back
	 * to settings when it is 0. Binding and view id also come from the record, and effects are off
	 * when isFlagF is true. With a root data file the book opens in plate mode with a polygon
	 * overlay. Otherwise it opens at the content item's bookmark through the versioned archive
	 * path. Any exception becomes XmdfException2 71009 "90012".
	 */
	@Override
	public void lvfOpen(ViewState openInfo) throws XmdfException2 {
		try {
			BookMark mark = null;
			isLvf = true;
			String bvfPath = openInfo.getViewId().getCOLV_root_folder() + File.separator + "bvmrf.bvf";
			effectType = openInfo.getViewId().getCOLV_effect();
			if (effectType == 0) {
				effectType = SettingsManager.getInstance().getEffectType();
			}
			bvaSession = openInfo.getManager();
			gestureController.setEffectType(effectType);
			bindingSetting = openInfo.getViewId().getCOLV_binding();
			isEffectEnabled = !openInfo.isFlagF();
			viewId = openInfo.getViewId().getCOLV_view_id();
			isLvfOpened = true;
			if (hasRootFile(bvaSession, openInfo.getViewId())) {
				allViewInfo.setAllView(true);
				uiBase.setArchiveHeap(bvaSession.getHeap(), bvfPath);
				openAllView(bvaSession.getFilePath(), (String) null);
				addPolygonView();
			} else {
				movieInfoText = null;
				bookmarkRecord = openInfo.getContentItem();
				MovieInfo movie;
				if (bookmarkRecord != null) {
					bookmarkRecord.prepareMovieInfo();
					movie = bookmarkRecord.getMovieInfo();
					if (movie != null) {
						movieInfoText = movie.toString();
					}
					mark = toBookMark(bookmarkRecord.getBookMarkText());
				} else {
					movie = null;
				}
				String version = openInfo.getViewId().getCOLV_version();
				String archivePath = bvfPath + "?" + (version == null ? "bvf_flow:3.00D" : version);
				uiBase.setArchiveHeap(bvaSession.getHeap(), archivePath);
				if (openInfo.getContentItem() != null && openInfo.getContentItem().isChecked()) {
					if (mark == null) {
						mark = new BookMark();
					}
					// Flow id and offset are both set to 4294967294 when the content item is
					// checked.
					mark.setFlowID(4294967294L);
					mark.setOffset(4294967294L);
				}
				openBook(bvaSession.getFilePath(), null, archivePath, mark);
				// Open types 4, 5 and 7 skip the layout check.
				int openType = openInfo.getPosition();
				if (openType != 4 && openType != 5 && openType != 7) {
					checkLayoutSize();
				}
				if (movie != null && movie.isAutoPlay()) {
					playMovie(movie, 0L, 0, null);
				}
			}
			return;
		} catch (Exception e) {
			throw new XmdfException2(71009, "90012", e);
		}
	}

	@Override
	public boolean isShowing() {
		return fontInfoManager.isIncFontIndex();
	}

	@Override
	public void moveEnd() throws XmdfException2 {
		if (isLvf) {
			if (handler != null) {
				handler.removeCallbacks(jumpRunnable);
			}
			jumpToEnd();
		} else {
			if (pendingJumps == null) {
				pendingJumps = new Vector<>();
			}
			pendingJumps.add(Integer.valueOf(-1));
			if (!transitionEffect.isRunning()) {
				transitionEffect.start(getViewBitmap(), new PageRefreshAltCallback(this), true);
			}
		}
	}

	/**
	 * Type 4 content scrolls one line with flag 16, while other types turn a page and redraw. If
	 * nothing can move before the book end it shows a toast and reports completion. At the end,
	 * outside lvf, the content-end screen shows; in lvf it returns false.
	 */
	@Override
	public boolean moveNext() {
		boolean moved = true;
		if (getContentsType() != 4 && uiBase.isEnableTurnNextPage()) {
			uiBase.getKeyController().pressPageDownKey(false, true);
			uiBase.setCompleteListener(moveCompleteListener);
			requestRedraw();
		} else if (getContentsType() == 4 && uiBase.isEnableTurnNextLine()) {
			uiBase.getKeyController().pressDownKey(false, true, 16);
			uiBase.setCompleteListener(moveCompleteListener);
		} else if (!uiBase.isBookEnd()) {
			DialogUtils.showToastResId(getContext(), ResourceIds.NOTICE_NEXT);
			naviMoveCompleteListener.onMoveComplete();
		} else if (!isLvf) {
			if (contentEventListener != null) {
				contentEventListener.showContentEnd(naviMoveCompleteListener);
			}
		} else {
			moved = false;
		}
		return moved;
	}

	/**
	 * Mirror of moveNext, except that at the top it returns false in lvf and otherwise shows a
	 * toast and reports completion.
	 */
	@Override
	public boolean movePrev() {
		boolean moved = true;
		if (getContentsType() != 4 && uiBase.isEnableTurnPrevPage()) {
			uiBase.getKeyController().pressPageUpKey(false, true);
			uiBase.setCompleteListener(moveCompleteListener);
			requestRedraw();
		} else if (getContentsType() == 4 && uiBase.isEnableTurnPrevLine()) {
			uiBase.getKeyController().pressUpKey(false, true, 16);
			uiBase.setCompleteListener(moveCompleteListener);
		} else if (uiBase.isBookTop() && isLvf) {
			moved = false;
		} else {
			DialogUtils.showToastResId(getContext(), ResourceIds.NOTICE_PREV);
			naviMoveCompleteListener.onMoveComplete();
		}
		return moved;
	}

	/**
	 * lvf views jump at once; others queue 0 behind the transition effect, like jumpByRate.
	 */
	@Override
	public void moveTop() throws XmdfException2 {
		if (isLvf) {
			if (handler != null) {
				handler.removeCallbacks(jumpRunnable);
			}
			jumpToTop();
		} else {
			if (pendingJumps == null) {
				pendingJumps = new Vector<>();
			}
			pendingJumps.add(Integer.valueOf(0));
			if (!transitionEffect.isRunning()) {
				transitionEffect.start(getViewBitmap(), new PageRefreshCallback(this), true);
			}
		}
	}

	@Override
	public XmdfSoundHost getEffectView() {
		return null;
	}

	@Override
	public void naviActivated(NaviPalet palet) {}

	@Override
	public void naviFinished(NaviFinishedListener info) {}

	@Override
	public boolean nextTextSearch(String text) throws XmdfException2 {
		return nextTextSearch(text, false);
	}

	/**
	 * Refused while masked. Without viewMoveListener the search runs from the transition effect's
	 * listener.
	 */
	@Override
	public boolean nextTextSearch(String searchText, boolean force) throws XmdfException2 {
		boolean started = false;
		this.searchText = searchText;
		if (uiBase.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN && !isMasked) {
			isSearching = true;
			saveSearchReturnPoint();
			if (viewMoveListener == null) {
				transitionEffect.start(getViewBitmap(), nextSearchEffectListener, true);
				started = true;
			} else {
				started = searchBody(this.searchText, true, false);
			}
		}
		return started;
	}

	@Override
	public boolean isEnabled() {
		return fontInfoManager.isDecFontIndex();
	}

	/**
	 * Replays a redraw that was deferred while the palette or menu was up.
	 */
	@Override
	public void onEndPalet(boolean changed) {
		isPaletShowing = false;
		if (isRedrawDeferred) {
			isRedrawDeferred = false;
			lookaheadListener = null;
			startRedraw();
		}
	}

	/**
	 * Replays a deferred redraw only when no palette is showing, and cancels a dictionary list
	 * search either way.
	 */
	@Override
	public void onHideMenu() {
		if (isRedrawDeferred && !isPaletShowing) {
			isRedrawDeferred = false;
			startRedraw();
		}
		if (dictView != null) {
			dictView.cancelListSearch();
		}
	}

	/**
	 * Stops and clears any movie, hides the progress bar, and stops sound and background music.
	 */
	@Override
	public void onPause() {
		stopMovie();
		if (movieView != null) {
			movieView.clear();
		}
		if (contentEventListener != null) {
			contentEventListener.dismissProgressBar();
		}
		if (mediaManager != null) {
			mediaManager.stopSound();
			mediaManager.stopBgm();
		}
		isPaused = true;
	}

	/**
	 * Stops the backlight first, then sets item visibility in layers: a base set, limits for an
	 * unopened book or for type 4 content, and extra hiding while masked. prepareMaskedMenu takes
	 * over for a masked view. Plate mode shows item 0.
	 */
	@Override
	public boolean onPrepareOptionMenu(MenuItemBuilder menu) {
		boolean defaultVisible = false;
		boolean result = true;
		stopBacklight();
		menu.setVisible(12, true);
		menu.setVisible(3, true);
		menu.setVisible(22, true);
		menu.setVisible(11, getContentsType() != 2);
		menu.setVisible(24, true);
		if (uiBase.getBookViewStatus() == XmdfViewer.STATUS_NOT_OPEN) {
			menu.setVisible(12, false);
			menu.setVisible(3, false);
			menu.setVisible(22, true);
			menu.setVisible(20, false);
			menu.setVisible(24, true);
		} else if (getContentsType() != 4) {
			menu.setVisible(20, true);
			if (!uiBase.getBookConfig().isDirectionAvailable()) {
				menu.setVisible(20, false);
			}
		}
		if (isMasked) {
			menu.setVisible(12, false);
			menu.setVisible(3, false);
			menu.setVisible(20, false);
		}
		if (isMasked) {
			result = prepareMaskedMenu(menu);
		} else if (allViewInfo.isAllView()) {
			menu.setVisible(0, true);
		} else {
			if (uiBase.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN) {
				menu.setVisible(0, true);
			}
			byte contentsType = getContentsType();
			if ((contentsType == 1 || contentsType == 3) && !isRateMode) {
				menu.setVisible(10, true);
			}
			// A count of 1 shows item 2 unless the content is type 2 or comic-only, and a count
			// above 1 shows it unless the content is type 2. A count of 0 or less hides it.
			// Without daoListener the single-count rule applies.
			if (daoListener != null) {
				int count = daoListener.getValue();
				if (count == 1) {
					menu.setVisible(2, getContentsType() != 2 && !uiBase.isComicOnly() ? true : defaultVisible);
				} else if (count > 1) {
					menu.setVisible(2, getContentsType() != 2 ? true : defaultVisible);
				} else {
					menu.setVisible(2, false);
				}
			} else {
				menu.setVisible(2, getContentsType() != 2 && !uiBase.isComicOnly() ? true : defaultVisible);
			}
		}
		return result;
	}

	@Override
	public void onResume() {
		isPaused = false;
	}

	/**
	 * True only when a movie could start, the core is idle, and no image zoom is up. A zoom that
	 * was just dismissed consumes one request.
	 */
	@Override
	public boolean onShowMenu() {
		boolean canShow = false;
		if (canPlayMovie() && getActiveStatus() == 0) {
			if (dictView != null) {
				dictView.showIfReady();
			}
			if (!scalableView.consumeDismissState() && scalableView.getMode() != 2) {
				canShow = true;
			}
		}
		return canShow;
	}

	@Override
	public void onStartPalet() {
		isPaletShowing = true;
	}

	@Override
	public void onThumbnailOpen() {}

	/**
	 * Full display size anchored at the origin.
	 */
	public Rect getDisplayRect() {
		Rect rect = new Rect();
		Display defaultDisplay = ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		rect.set(0, 0, defaultDisplay.getWidth(), defaultDisplay.getHeight());
		return rect;
	}

	@Override
	public boolean prevTextSearch(String text) throws XmdfException2 {
		return prevTextSearch(text, false);
	}

	/**
	 * Saves a return point only when no search is under way yet.
	 */
	@Override
	public boolean prevTextSearch(String searchText, boolean force) throws XmdfException2 {
		boolean started = false;
		this.searchText = searchText;
		if (uiBase.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN && !isMasked) {
			if (viewMoveListener == null) {
				transitionEffect.start(getViewBitmap(), prevSearchEffectListener, true);
				started = true;
			} else {
				hideBookmarkIcon();
				if (viewMoveListener.isSearchStarted()) {
					isSearching = true;
				}
				if (!isSearching) {
					saveSearchReturnPoint();
				}
				isSearching = true;
				started = searchBody(this.searchText, false, false);
			}
		}
		return started;
	}

	public void showCurrentPlate() {
		showAllViewPage(allViewInfo.getPlatePageNo(), true);
	}

	public BookAllViewInfo getAllViewInfo() {
		return allViewInfo;
	}

	@Override
	public void removeCharSelDecideViewAndChangePoint() {
		charSelectView.clearHandles();
	}

	@Override
	public void requestSearch(String text) {
		if (dictSearchListener != null) {
			dictSearchListener.showSearchResult(text);
		}
	}

	/**
	 * lvf views with no saved start mark begin a new search here; otherwise they clear the search,
	 * jump back to the mark, and restart.
	 */
	@Override
	public void returnStartPos() throws XmdfException2 {
		isReturningStart = true;
		if (viewMoveListener == null) {
			transitionEffect.start(getViewBitmap(), new SearchRestartListener(this), true);
		} else if (searchStartMark == null) {
			startSearch();
		} else {
			hideBookmarkIcon();
			uiBase.clearSearchBody();
			uiBase.jumpToBookMark(searchStartMark);
			uiBase.startSearchBody();
		}
	}

	public boolean isAllView() {
		return allViewInfo.isAllView();
	}

	public void setAllView(boolean allView) {
		allViewInfo.setAllView(allView);
	}

	/**
	 * The enable flag is static in BackLightListenerImpl; disabling also stops the current
	 * backlight listener.
	 */
	public void setBacklight(boolean enable) {
		if (!enable) {
			stopBacklight();
		}
		BackLightListenerImpl.setEnable(enable);
	}

	public void setBookItemPolygonView(BookItemPolygonView polygonView) {
		this.polygonView = polygonView;
	}

	@Override
	public void setBookMarkManagerListener(BookMarkListener bookMarkManagerListener) {
		this.bookMarkManagerListener = bookMarkManagerListener;
	}

	@Override
	public boolean setCharSelectMode() {
		return changeMode((byte) 3);
	}

	/**
	 * Builds the backlight listener from the host window, registers the indicator listener, and
	 * hands the listener to the media manager and gestures. Errors go to onError.
	 */
	@Override
	public void setContentEventListener(ContentEventListener contentEventListener) {
		try {
			this.contentEventListener = contentEventListener;
			if (this.contentEventListener != null) {
				backLightListener = new BackLightListenerImpl(this.contentEventListener.getWindow(),
						this.contentEventListener.getWindow().getAttributes(), new Handler(), null);
				uiBase.setBackLightListener(backLightListener);
				uiBase.updateListener();
				uiBase.setUpdateIndicatorListener(indicatorUpdateListener);
				mediaManager.setContentEventListener(this.contentEventListener);
				if (gestureController != null) {
					gestureController.setContentEventListener(contentEventListener);
				}
			}
			setBacklight(true);
		} catch (Exception e) {
			onError(e);
		}
	}

	public void setDaoListener(Checkable daoListener) {
		this.daoListener = daoListener;
	}

	@Override
	public void setDictSearchListener(SearchResultListener dictSearchListener) {
		this.dictSearchListener = dictSearchListener;
	}

	/**
	 * Returns the opposite of the current direction but does not apply it here. A copy of the
	 * current bitmap feeds the fade, and directionRunnable is posted to do the change later, with
	 * isReady false until then.
	 */
	@Override
	public boolean setDirection() {
		boolean direction = false;
		try {
			isReady = false;
			direction = !uiBase.getFontInfo().getDirection();
			directionBitmap = Bitmap.createBitmap(getViewBitmap());
			fadeEffect.start(directionBitmap);
			handler.post(directionRunnable);
		} catch (OutOfMemoryError e) {
			onError(new XmdfException2(76426, e));
		}
		return direction;
	}

	/**
	 * Also hands the effect view and drawing surface to the gesture controller.
	 */
	@Override
	public void setEffectView(RenderCallback effectView) {
		this.effectView = effectView;
		gestureController.setEffectView(effectView, this, getSurfaceView());
	}

	@Override
	public void setISelectPaletteListener(PaletteControl selectPaletteListener) {
		this.selectPaletteListener = selectPaletteListener;
	}

	@Override
	public LoupeCallback setIXELoupe(BitmapListener loupeController) {
		this.loupeController = loupeController;
		return loupeListener;
	}

	@Override
	public void setLoadCompleteListener(PageLoadListener listener) {}

	@Override
	public void setLookaheadCompleteListener(LookaheadListener lookaheadListener) {
		this.lookaheadListener = lookaheadListener;
	}

	@Override
	public void setMarkColor(int color) {
		uiBase.setMarkColor(color);
	}

	@Override
	public void setMarkerEventListener(LinkJumpHandler listener) {
		markerEventListener = listener;
	}

	@Override
	public void setNaviListener(NaviListener listener) {}

	@Override
	public void setNaviMoveCompleteListener(NaviMoveCompleteListener listener) {
		naviMoveCompleteListener = listener;
	}

	@Override
	public void setPageCacheListener(SettingToggle listener) {}

	@Override
	public void setPaletShowNowListener(boolean isPaletShowNow) {
		this.isPaletShowNow = isPaletShowNow;
	}

	@Override
	public void setSettingChangeListener(ViewCallback settingChangeListener) {
		this.settingChangeListener = settingChangeListener;
	}

	@Override
	public void setTextSearchEffectListener(OptionPanel textSearchEffectListener) {
		this.textSearchEffectListener = textSearchEffectListener;
	}

	/**
	 * A device without a vibrator forces the static flag off; disabling also stops the current
	 * vibration.
	 */
	public void setVibration(boolean enable) {
		if (DeviceCompat.hasVibrator()) {
			if (!enable) {
				stopVibration();
			}
		} else {
			enable = false;
		}
		VibrationListenerImpl.setEnable(enable);
	}

	@Override
	public void setViewFocus() {
		drawView.setFocusable(true);
		requestFocus();
	}

	@Override
	public void setViewMoveListener(ViewMoveListener viewMoveListener) {
		this.viewMoveListener = viewMoveListener;
		gestureController.setViewMoveListener(this.viewMoveListener);
	}

	@Override
	public void setVisiblePalette(boolean visible) {
		if (selectPaletteListener != null) {
			selectPaletteListener.setVisiblePalette(visible);
		}
	}

	/**
	 * Shows the icon only when the effect is not in state 2, no search palette is up, and the view
	 * is not masked.
	 */
	@Override
	public void showBookMarkIcon() {
		if (uiBase != null && (effectView == null || effectView.getEffectState() != 2) && !isSearchPaletteShown
				&& !isMasked) {
			BookmarkControl.getInstance(getContext()).showIcon();
		}
	}

	/**
	 * Saves the current position as the start mark before the core starts searching.
	 */
	@Override
	public void startSearch() {
		if (uiBase.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN) {
			searchStartMark = uiBase.getBookMark();
			uiBase.startSearchBody();
		}
	}

	@Override
	public void startSearchPalette() {
		isSearchPaletteShown = true;
		hideBookmarkIcon();
	}

	public boolean isDictSearching() {
		return dictSearchListener != null ? dictSearchListener.hasDictionary() : false;
	}

	public boolean setSearchMode() {
		return changeMode((byte) 4);
	}

	public void pauseMedia() {
		mediaManager.pause();
	}

	public void restartMedia() {
		mediaManager.restart();
	}

	public void stopVibration() {
		if (vibrationListener != null) {
			vibrationListener.stop(null);
		}
	}

	public void stopBacklight() {
		if (backLightListener != null) {
			backLightListener.stop(null);
		}
	}

	/**
	 * Same sequence as jumpToTop, aimed at the end of the book.
	 */
	public void jumpToEnd() {
		hideBookmarkIcon();
		uiBase.setForwardCanvas();
		uiBase.getPageController().jumpToEnd();
		uiBase.setCompleteListener(moveCompleteListener);
		if (!isLvf || !isLvfOpened) {
			if (menuManager.isShowing()) {
				isRedrawDeferred = true;
			} else {
				lookaheadListener = null;
				startRedraw();
			}
		}
	}
}
