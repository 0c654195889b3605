/*
 * Hosts a book reader inside a WebView. It opens a content package through a BvaSession and copies
 * the package's root database out to disk to read the ordered list of view entries. For the
 * current entry it builds one child view (XMDF, HTML, big image or a type from ViewTypeTable)
 * inside contentLayout and keeps it in viewCache. Most navigation, menu, lifecycle and search
 * calls go to that child, which getSecondView returns. Global page numbers come from walking
 * viewIdEntries in order and dividing each entry's volume by a per-type scale from viewTypeSizes.
 * View loading and search steps run through two handlers, and getPosition destroys the WebView and
 * releases nearly all state, which ends the instance's use.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.bsfw.cmc.manager.DataBuffer;
import jp.co.welrirel.bsfw.cmc.manager.ManagerBridge;
import jp.co.welrirel.util.AnimationIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.db.ListCache;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoFactory;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_bigimage;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_thumbnail;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.exception.ExceptionHandler;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.BookMarkListener;
import jp.co.welrirel.xmdf.xmdfng.listener.CallButtonListener;
import jp.co.welrirel.xmdf.xmdfng.listener.Checkable;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.EffectableSurfaceFactory;
import jp.co.welrirel.xmdf.xmdfng.listener.LookaheadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviControl;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviFinishedListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviMoveCompleteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.OptionPanel;
import jp.co.welrirel.xmdf.xmdfng.listener.Pausable;
import jp.co.welrirel.xmdf.xmdfng.listener.PageLoadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.Resumable;
import jp.co.welrirel.xmdf.xmdfng.listener.SettingToggle;
import jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemBuilder;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.NaviPalet;
import jp.co.welrirel.xmdf.xmdfng.ui.view.BigImageView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.HtmlWebView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.PagingEffect;
import jp.co.welrirel.xmdf.xmdfng.ui.view.EffectableSurfaceView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XMDFView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfSoundHost;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ImageTransitionEffect;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;
import jp.co.welrirel.xmdf.xmdfng.util.ViewCache;
import jp.co.welrirel.xmdf.xmdfng.util.ViewStubs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;
import jp.co.welrirel.xmdf.xmdfng.util.validation.BigImageValidator;
import jp.co.welrirel.xmdf.xmdfng.util.validation.ContentListValidator;
import jp.co.welrirel.xmdf.xmdfng.util.validation.ViewIdValidator;

/**
 * Serves both as the container of the child views and as the TextSearcher and NaviControl its
 * owner calls. Many of these interface methods cast getSecondView without a null check, so they
 * expect a child view to be open.
 */
public class BaseWebView extends WebView implements TextSearcher, ViewEventListener, Pausable, Resumable, NaviControl {
    /**
     * Same file name that loadHtmlSettingFlag reads as a literal; it only checks whether the file
     * is present.
     */
    private static final String SETTINGS_FILE_NAME = "gpviewer.settings";
    /**
     * View type codes as stored in an entry's view column. Codes 0, 1 and 2 get dedicated child
     * classes in openViewEntry, and code 4 is built as an XMDF view and shares its scale. Any
     * other code is created and checked through ViewTypeTable.
     */
    public static final int VIEW_TYPE_XMDF = 0;
    private static final String PERCENT_PREFIX = "%";
    private static final String ROTATE_KEY = "rotate";
    private static final String ZOOM_KEY = "zoom";
    private static final String TOUCH_EVENT_KEY = "touch_event";
    private static final String GESTURE_EVENT_KEY = "gesture_event";
    private static final String TURN_PAGE_KEY = "turn_page";
    private static final String RELOAD_ON_ROTATE_KEY = "reload_on_rotate";
    private static final String OMF_KEY = "omf";
    public static final int VIEW_TYPE_HTML = 1;
    public static final int VIEW_TYPE_BIG_IMAGE = 2;
    public static final int VIEW_TYPE_FOUR = 4;
    /**
     * Same file name that loadHtmlSettings reads as a literal; its key=value lines switch
     * ViewerOption flags that are passed to HTML children.
     */
    public static final String HTML_SETTINGS_FILE_NAME = "html2.settings";
    public static final String VIEWPORT_SETTING_KEY = "viewport";
    /**
     * Search modes 1 to 3 double as message ids. handlePendingEffect sends searchMode itself, and
     * the values equal MSG_OPEN_VIEW, MSG_RETURN_START and MSG_SEARCH_FORWARD. Those are the
     * messages startFirstSearch, startNextSearch and startPrevSearch send after a miss, so
     * renumbering either set breaks the resume step.
     */
    private static final int SEARCH_MODE_FIRST = 1;
    private static final int SEARCH_MODE_NEXT = SEARCH_MODE_FIRST + 1;
    private static final int SEARCH_MODE_PREV = SEARCH_MODE_NEXT + 1;
    /**
     * Message ids run from 1 to 11 without gaps. cancelPendingMessages removes each one by name,
     * so any new id has to be added there as well.
     */
    private static final int MSG_OPEN_VIEW = 1;
    private static final int MSG_RETURN_START = MSG_OPEN_VIEW + 1;
    private static final int MSG_SEARCH_FORWARD = MSG_RETURN_START + 1;
    private static final int MSG_SEARCH_BACKWARD = MSG_SEARCH_FORWARD + 1;
    private static final int MSG_SEARCH_NEXT = MSG_SEARCH_BACKWARD + 1;
    private static final int MSG_SEARCH_PREV = MSG_SEARCH_NEXT + 1;
    private static final int MSG_SEARCH_FIRST = MSG_SEARCH_PREV + 1;
    private static final int MSG_JUMP_TOP = MSG_SEARCH_FIRST + 1;
    private static final int MSG_JUMP_RATE = MSG_JUMP_TOP + 1;
    private static final int MSG_JUMP_END = MSG_JUMP_RATE + 1;
    private static final int MSG_CANCEL_SEARCH = MSG_JUMP_END + 1;
    /**
     * Move kinds passed to createJumpTask by moveTop, moveEnd, jumpByRate and the chapter jumps.
     * handleMoveMessage switches on the same values, which it reads from the moveType entry of its
     * parameter map.
     */
    private static final int MOVE_NONE = 0;
    private static final int MOVE_TOP = 100;
    private static final int MOVE_RATE = 200;
    private static final int MOVE_END = 300;
    /**
     * Built-in view types handed to ViewTypeTable.appendViewTypes. The result, viewTypeDisplayIds,
     * is the list of keys that loadViewTypeSizes fills in viewTypeSizes.
     */
    private static final int[] VIEW_TYPES = new int[]{
        VIEW_TYPE_XMDF, VIEW_TYPE_HTML, VIEW_TYPE_BIG_IMAGE,
    };
    private static final int[] viewTypeDisplayIds = ViewTypeTable.appendViewTypes(VIEW_TYPES);
    private String contentRootPath;
    FrameLayout contentLayout;
    /**
     * Rows of the view table ordered by view_id. Their order defines the global page order, and
     * every offset walk in this class (labels, rates, jumps, totals) iterates them front to back.
     */
    ArrayList viewIdEntries;
    /**
     * Lazily loaded lists that stay cached until releaseViews clears and nulls them;
     * tableListCache holds the captions derived from contentListCache.
     */
    private ArrayList contentListCache;
    private ArrayList tableListCache;
    private ArrayList thumbnailListCache;
    /**
     * Background color handed to the page-link jump effect. It is refreshed from the current child
     * before each jump.
     */
    private int backColor;
    private ArrayList viewIdCache;
    private ContentListValidator pageHelper;
    private BigImageValidator bigImageHelper;
    BvaSession contentManager;
    PagingEffect pagingEffect;
    BookmarkRecord initialBookmark;
    /**
     * Handle created in initialize. It is closed at the start of every loadViewWithMap and
     * released to ObjectRegistry in releaseViews.
     */
    RegistryHandle resourceHolder;
    private Context context;
    private Vector pendingViews;
    /**
     * Number of search hits completed since the last first search. A value of 0 makes the
     * running-out toast use code 78015 instead of the direction-specific one.
     */
    int searchRound;
    BookmarkRecord currentPosition;
    /**
     * Sentinel id (-1) meaning no view is open. openViewEntry does not copy it into
     * previousViewId.
     */
    private final int noViewId;
    /**
     * Id of the view whose child is in viewCache and returned by getSecondView; it is set before
     * the child is created.
     */
    int currentViewId;
    /**
     * Id of the view that was current before the latest open. removeCurrentView removes the child
     * stored under this id.
     */
    int previousViewId;
    private ViewIdValidator viewIdRecorder;
    /**
     * Maps view ids to their child views and to the database file copied for them; getPosition
     * closes the views and deletes the files.
     */
    ViewCache viewCache;
    /**
     * Holds the parameters of the load that loadViewWithMap queues, so the view is built later
     * rather than in the caller's frame.
     */
    JumpParams viewLoader;
    /**
     * Cached sum of scaled volumes; 0 means not yet computed, and countTotalPages then sums the
     * entries.
     */
    int totalPageCount;
    /**
     * View type to Integer divisor from ViewerUtil.getDisplayRotationKind. Each volume is divided
     * by it to get the page count that the offset walks use.
     */
    HashMap viewTypeSizes;
    ContentEventListener contentEventListener;
    ImageTransitionEffect effectController;
    /**
     * True until the first child view opens; passed into that view's ViewState and then cleared.
     */
    private boolean firstOpen;
    String searchText;
    /**
     * Reader position captured by startSearch. returnStartPos reopens it, and getPosition returns
     * it instead of the current position while search UI is active.
     */
    BookmarkRecord lastBookmark;
    /**
     * Page and locator of the latest search hit, or of the start position right after startSearch.
     * restoreBookmarkPosition reopens it when a search is cancelled.
     */
    BookmarkRecord searchStartBookmark;
    OptionPanel textSearchEffectListener;
    private NaviListener naviListener;
    NaviFinishedListener naviTarget;
    int searchIndex;
    /**
     * Set by returnStartPos. While it is true, the next startNextSearch restarts through
     * firstTextSearch, and firstTextSearch keeps searchRound instead of zeroing it.
     * advanceSearchRound clears it after each hit.
     */
    boolean searchFromStart;
    boolean returningToStart;
    boolean searchPending;
    /**
     * Queue for the search and jump steps identified by the MSG_* ids. It is separate from
     * handler, which receives the view-load message and posted runnables, so removing an id on one
     * leaves the other untouched.
     */
    ViewerCommandHandler messageHandler;
    private BookMarkListener bookMarkManagerListener;
    /**
     * Whether the child shows its call button; pause toggles it and onPrepareOptionMenu picks the
     * title of menu item 23 from it.
     */
    private boolean showCallButton;
    private ImageView blankCover;
    ImageView blankCoverFront;
    /**
     * Bitmap drawn into blankCover around view changes; effectBitmapViewId records which view it
     * was last restored for.
     */
    Bitmap effectBitmap;
    int effectBitmapViewId;
    /**
     * Enables menu item 23 in onPrepareOptionMenu.
     */
    boolean canUndo;
    /**
     * While set, startNextSearch or startPrevSearch only shows a running-out toast and refreshes
     * the panel. clearSearchFlags, startFirstSearch, returnStartPos and endSearch reset them.
     */
    boolean alertShownForward;
    boolean alertShownBackward;
    /**
     * Search step under way: SEARCH_MODE_FIRST, NEXT or PREV. handlePendingEffect also uses it
     * directly as a message id.
     */
    private int searchMode;
    /**
     * Chooses the fallback in cancelSearch and handlePendingEffect. FIRST returns to the start
     * position, and NEXT and PREV restore searchStartBookmark.
     */
    int navigationMode;
    /**
     * Set by cancelSearch and cleared by the public first, next and prev search entry points.
     * cancelSearch returns early while it is set, so a second cancel does nothing.
     */
    boolean searchCancelled;
    /**
     * One-shot flag. The next start*Search call clears it instead of setting searchMode, and the
     * first search also skips clearing the alert flags.
     */
    boolean skipSearchMode;
    /**
     * Runnable that releaseViews removes from handler before dropping it.
     */
    Runnable pendingRunnable;
    /**
     * Single ViewJumpTask reused by createJumpTask, so a new jump overwrites the parameters of any
     * earlier one.
     */
    private ViewJumpTask pageJumpEffect;
    NaviMoveCompleteListener naviMoveCompleteListener;
    /**
     * Entrance mode of the latest load. updateBackground maps 0 to black, 1 to white and any other
     * value to the open child's back color.
     */
    int backgroundMode;
    boolean htmlSettingsLoaded;
    /**
     * Set by advanceSearchRound when the child holding a hit has not finished loading its page.
     * handlePendingEffect later completes or redirects that step.
     */
    private boolean effectPending;
    /**
     * HTML options read from html2.settings. They are passed to each HtmlWebView, and a missing
     * rotation option locks the reader to portrait.
     */
    EnumSet htmlSettings;
    /**
     * Orientation requested by isEnableForceOrientationLock while no child existed. openViewEntry
     * checks it against the new child and resets it to -1.
     */
    private int forcedOrientation;
    ViewMoveListener viewMoveListener;
    private XmdfSoundHost paletteNaviHolder;
    private ViewCallback settingChangeListener;
    LookaheadListener lookaheadListener;
    private DialogInterface.OnClickListener dialogClickListener;
    private ExceptionHandler contentManagerConnector;
    private Checkable daoListener;
    SettingToggle pageCacheListener;
    public PageLoadListener viewEventListener;
    ExceptionHandler effectEventListener;
    Handler handler;

    /**
     * Builds the WebView on the application context. initialize stores the caller's context
     * separately in context, which is used to create HtmlWebView children.
     */
    public BaseWebView(Context context) {
        super(context.getApplicationContext());
        this.noViewId = -1;
        this.currentViewId = this.noViewId;
        this.previousViewId = this.noViewId;
        this.viewIdRecorder = new ViewIdValidator();
        this.viewCache = new ViewCache();
        this.viewLoader = new JumpParams(this);
        this.totalPageCount = 0;
        this.viewTypeSizes = new HashMap();
        this.contentEventListener = null;
        this.effectController = null;
        this.firstOpen = true;
        this.searchText = null;
        this.lastBookmark = null;
        this.searchStartBookmark = null;
        this.textSearchEffectListener = null;
        this.naviListener = null;
        this.naviTarget = null;
        this.searchIndex = -1;
        this.searchFromStart = false;
        this.returningToStart = false;
        this.searchPending = false;
        this.messageHandler = new ViewerCommandHandler(this);
        this.bookMarkManagerListener = null;
        this.showCallButton = true;
        this.blankCover = null;
        this.blankCoverFront = null;
        this.effectBitmap = null;
        this.effectBitmapViewId = -1;
        this.canUndo = false;
        this.alertShownForward = false;
        this.alertShownBackward = false;
        // Search starts in NEXT mode and navigation in FIRST mode until a search call changes
        // them.
        this.searchMode = SEARCH_MODE_NEXT;
        this.navigationMode = SEARCH_MODE_FIRST;
        this.searchCancelled = false;
        this.skipSearchMode = false;
        this.pendingRunnable = null;
        this.pageJumpEffect = null;
        this.naviMoveCompleteListener = null;
        this.backgroundMode = 0;
        this.htmlSettingsLoaded = false;
        this.effectPending = false;
        this.htmlSettings = EnumSet.noneOf(ViewerOption.class);
        this.forcedOrientation = -1;
        // Each adapter below receives this instance. openViewEntry attaches them to child views,
        // initialize hands effectEventListener to PagingEffect, and handler drives the deferred
        // loads.
        this.viewMoveListener = new BaseWebViewCallbacks(this);
        this.paletteNaviHolder = new ViewerHostAdapter(this);
        this.settingChangeListener = new PageWeightCollector(this);
        this.lookaheadListener = new LookaheadStateListener(this);
        this.dialogClickListener = new AlertDismissListener(this);
        this.contentManagerConnector = new RecoveryErrorHandler(this);
        this.daoListener = new ViewIdItemCounter(this);
        this.pageCacheListener = new PageSlotController(this);
        this.viewEventListener = new ViewerStateListener(this);
        this.effectEventListener = new ViewerErrorHandler(this);
        this.handler = new ViewerMessageHandler(this);
        // initialize runs last because it passes effectEventListener to PagingEffect and needs the
        // fields above to be set.
        initialize(context);
    }

    /**
     * Creates two full-size overlays with a white background (-1), both hidden. blankCover, whose
     * image is centered, is the one showCover and updateBackground work on. Adding blankCover
     * first places blankCoverFront above it in the FrameLayout. If contentLayout is still null,
     * the overlays are created but not attached.
     */
    private void initCoverViews() {
        this.blankCover = new OverlayImageView(this, getContext());
        this.blankCover.setBackgroundColor(-1);
        this.blankCover.setVisibility(View.GONE);
        this.blankCover.setScaleType(ImageView.ScaleType.CENTER);
        this.blankCoverFront = new PlainImageView(this, getContext());
        this.blankCoverFront.setBackgroundColor(-1);
        this.blankCoverFront.setVisibility(View.GONE);
        if (this.contentLayout != null) {
            // -1 in these layout params is MATCH_PARENT in both directions.
            this.contentLayout.addView(this.blankCover, new FrameLayout.LayoutParams(-1, -1));
            this.contentLayout.addView(this.blankCoverFront, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    /**
     * Puts a still-valid effect bitmap back on blankCover and records the current view as its
     * owner. A null or recycled bitmap leaves the cover unchanged.
     */
    private void restoreCoverBitmap() {
        if (this.effectBitmap != null && !this.effectBitmap.isRecycled()) {
            this.effectBitmapViewId = this.currentViewId;
            this.blankCover.setImageBitmap(this.effectBitmap);
        }
    }

    /**
     * Detaches the bitmap from blankCover before recycling it, so the ImageView never holds a
     * recycled bitmap. effectBitmap is then null, so a second call does nothing.
     */
    final void recycleCoverBitmap() {
        if (this.effectBitmap != null) {
            if (this.blankCover != null) {
                this.blankCover.setImageBitmap(null);
            }
            this.effectBitmap.recycle();
            this.effectBitmap = null;
        }
    }

    /**
     * Every path through this method throws. The session is created if absent and opened if
     * getState reports -1, then getMaxSize picks the error and detail codes. A value not listed
     * falls to the default after a warning. openPath calls it only after the content could not be
     * listed or opened.
     */
    private void openContentOrThrow() throws XmdfException2 {
        if (this.contentManager == null) {
            this.contentManager = new BvaSession(this.getContext().getContentResolver());
        }
        if (this.contentManager.getState() == -1) {
            this.contentManager.open(this.contentRootPath, DeviceCompat.getModelGroupIndex(getContext()));
        }
        switch (this.contentManager.getMaxSize()) {
            case -22:
                throw new XmdfException2(79016);
            case -21:
                throw new XmdfException2(79012, "90104");
            case -20:
                throw new XmdfException2(71004, "90103");
            case -19:
                throw new XmdfException2(71004, "90102");
            case -1:
                throw new XmdfException2(71004, "90101");
            default:
                Logger.warn("cmc open error:");
                throw new XmdfException2(71004, "90001");
        }
    }

    /**
     * Takes the child's own current rate and labels it through getLabelOfRate, which first
     * converts the rate to a global offset with getVolumeOffset.
     */
    final String getCurrentRateText() {
        return this.getLabelOfRate(((NaviControl) this.getSecondView()).getCurrentRate());
    }

    /**
     * Reads the content list once, ordered by content_list_id through the SQL cast, and validates
     * it before returning. Later calls return the cached list. Any failure in loading or
     * validation is wrapped as code 70003.
     */
    private ArrayList loadContentList() throws XmdfException2 {
        ArrayList ret;
        if (this.contentListCache == null) {
            try {
                this.contentListCache = (new Daotbl_contentlist(this.getContext())).selectAll("CAST(content_list_id AS INTERGER)");
                this.getPageHelper().validate(this.contentListCache);
                ret = this.contentListCache;
            } catch (Exception e) {
                throw new XmdfException2(70003, e);
            }
        } else {
            ret = this.contentListCache;
        }
        return ret;
    }

    /**
     * Same lazy caching as loadContentList, with an empty order argument and no validation;
     * hasThumbnails only uses its size.
     */
    private ArrayList loadThumbnailList() throws XmdfException2 {
        ArrayList ret;
        if (this.thumbnailListCache == null) {
            try {
                this.thumbnailListCache = (new Daotbl_thumbnail(this.getContext())).selectAll("");
                ret = this.thumbnailListCache;
            } catch (Exception e) {
                throw new XmdfException2(70003, e);
            }
        } else {
            ret = this.thumbnailListCache;
        }
        return ret;
    }

    /**
     * For each key in viewTypeDisplayIds, stores the value ViewerUtil.getDisplayRotationKind gives
     * for the default display. Keys already present are kept, so a repeat call, such as the one in
     * naviActivated, only adds missing types and never replaces earlier values.
     */
    private void loadViewTypeSizes() {
        Display display = ((WindowManager)this.getContext().getSystemService("window")).getDefaultDisplay();
        for (int i = 0; i < viewTypeDisplayIds.length; ++i) {
            int viewType = viewTypeDisplayIds[i];
            if (!this.viewTypeSizes.containsKey(viewType)) {
                this.viewTypeSizes.put(viewType, ViewerUtil.getDisplayRotationKind(display, viewType));
            }
        }
    }

    /**
     * Records where the latest hit is, as the child's bookmark text plus currentViewId. The record
     * object is created once and then overwritten in place.
     */
    final void saveBookmarkText() {
        if (this.searchStartBookmark == null) {
            this.searchStartBookmark = new BookmarkRecord();
        }
        this.searchStartBookmark.setLocator(((ViewHost) this.getSecondView()).getBookMarkText());
        this.searchStartBookmark.setPage(this.currentViewId);
    }

    /**
     * After a hit, clears the running-out alert of the opposite direction. A first or next hit
     * re-allows backward search, and a prev hit re-allows forward search. Any other mode is
     * treated like next.
     */
    final void clearSearchFlags() {
        switch (this.searchMode) {
            case SEARCH_MODE_FIRST:
            case SEARCH_MODE_NEXT:
                this.alertShownBackward = false;
                break;
            case SEARCH_MODE_PREV:
                this.alertShownForward = false;
                break;
            default:
                this.alertShownBackward = false;
        }
    }

    /**
     * Removes only message ids 1 to 3, the continue-search messages, then returns to the start
     * position and posts DelayedFinishTask on handler. A failure in returnStartPos is reported
     * through the listener rather than thrown. Always returns true.
     */
    private boolean restartFromStart() {
        this.messageHandler.removeMessages(MSG_OPEN_VIEW);
        this.messageHandler.removeMessages(MSG_RETURN_START);
        this.messageHandler.removeMessages(MSG_SEARCH_FORWARD);
        try {
            this.returnStartPos();
        } catch (Exception e) {
            this.contentEventListener.onViewerException(new XmdfException2(76506, e));
        }
        this.handler.post(new DelayedFinishTask(this));
        return true;
    }

    /**
     * Returns true when it had to open searchStartBookmark's page with entrance mode 5, and false
     * when that page is already current, in which case only the child and the panel are restored.
     * Callers queue MSG_CANCEL_SEARCH only on true. searchStartBookmark must be set, which
     * saveBookmarkText does when a search starts.
     */
    private boolean restoreBookmarkPosition() throws XmdfException2 {
        boolean posChanged;
        if (this.currentViewId != this.searchStartBookmark.getPage()) {
            this.openPage(this.searchStartBookmark.getPage(), this.searchStartBookmark, 5);
            posChanged = true;
        } else {
            this.showViewAgain();
            this.textSearchEffectListener.refreshPanel();
            posChanged = false;
        }
        return posChanged;
    }

    /**
     * Shows the option panel with the owner window's context, unless the search was cancelled. It
     * then starts a white color-in transition over contentLayout, which showViewAgain ends once a
     * result is reached.
     */
    private void prepareTextSearch() throws XmdfException2 {
        if (this.textSearchEffectListener != null && !this.searchCancelled) {
            this.textSearchEffectListener.showWithContext(this.contentEventListener.getWindow().getContext(), null);
        }
        this.effectController.showColorIn(this.contentLayout, -1);
    }

    /**
     * Undoes prepareTextSearch: it clears effectPending, hides the panel and stops the transition
     * at once. It makes the current child visible again, since openViewEntry leaves it INVISIBLE
     * while the transition is showing. It then lifts blankCover above it unless the child is the
     * cover itself.
     */
    final void showViewAgain() {
        this.effectPending = false;
        this.cancelSearchEffect();
        this.effectController.endNow();
        if (this.getSecondView() != null) {
            this.getSecondView().setVisibility(View.VISIBLE);
        }
        if (this.blankCover != null && this.getSecondView() != this.blankCover) {
            this.blankCover.bringToFront();
        }
    }

    final void cancelSearchEffect() {
        if (this.textSearchEffectListener != null) {
            this.textSearchEffectListener.hide();
        }
    }

    /**
     * Finds the entry before the view that contains the current global rate. With view rates 4, 4
     * and 4 and a rate of 5, the running sums are 4 and then 8; 5 < 8 happens at the second view,
     * so the first is returned. A rate past the last sum gives null.
     */
    final Daotbl_viewid findPreviousChapterView() {
        int sizeRate = this.getCurrentRate();
        Daotbl_viewid view = null;
        // A current rate of 0, including the case where no child is open, yields null without
        // walking the list.
        if (sizeRate != 0) {
            Daotbl_viewid prev = null;
            int wsum = 0;
            Iterator iterator = this.viewIdEntries.iterator();

            while (iterator.hasNext()) {
                Daotbl_viewid v = (Daotbl_viewid) iterator.next();
                // prev starts as the first entry, so when the rate lies inside the first counted
                // view, that view itself is returned.
                if (prev == null) {
                    prev = v;
                }
                // Entries with zero volume add nothing and are never returned, except as the
                // initial prev.
                if (v.getCOLV_volume_num() < 1) {
                    continue;
                }
                wsum += v.getCOLV_volume_num() / this.getViewScale(v);
                if (sizeRate < wsum) {
                    view = prev;
                    break;
                }

                prev = v;
            }
        }

        return view;
    }

    // Returns the first view whose first page lies after the current position.
    final Daotbl_viewid findNextTopView() {
        int sizeRate = this.getCurrentRate();
        int wsum = 0;
        Iterator iterator = this.viewIdEntries.iterator();

        while (iterator.hasNext()) {
            Daotbl_viewid view = (Daotbl_viewid) iterator.next();
            if (view.getCOLV_volume_num() < 1) {
                continue;
            }

            int nextSum = view.getCOLV_volume_num() / this.getViewScale(view) + wsum;
            // The test compares against wsum, this view's start, not nextSum. With rates 4, 4 and
            // 4 and sizeRate 5, the starts are 0, 4 and 8, and the third view is returned because
            // 5 < 8. Null when no view starts after the position.
            if (sizeRate < wsum) {
                return view;
            }

            wsum = nextSum;
        }

        return null;
    }

    /**
     * Validators are created on first use and then reused.
     */
    private ContentListValidator getPageHelper() {
        if (this.pageHelper == null) {
            this.pageHelper = new ContentListValidator();
        }

        return this.pageHelper;
    }

    private BigImageValidator getBigImageHelper() {
        if (this.bigImageHelper == null) {
            this.bigImageHelper = new BigImageValidator();
        }

        return this.bigImageHelper;
    }

    /**
     * Builds the list of view ids once from viewIdEntries and reuses it afterwards. The validators
     * and containsViewId check ids against this list.
     */
    private ArrayList getViewIdCache() {
        if (this.viewIdCache == null) {
            this.viewIdCache = new ArrayList();
            Iterator iterator = this.viewIdEntries.iterator();

            while (iterator.hasNext()) {
                Daotbl_viewid cur = (Daotbl_viewid) iterator.next();
                this.viewIdCache.add(cur.getCOLV_view_id());
            }
        }

        return this.viewIdCache;
    }

    /**
     * Removes every MSG_* id from messageHandler, leaving handler untouched. It does nothing once
     * releaseViews has nulled messageHandler.
     */
    private void cancelPendingMessages() {
        if (this.messageHandler != null) {
            this.messageHandler.removeMessages(MSG_OPEN_VIEW);
            this.messageHandler.removeMessages(MSG_RETURN_START);
            this.messageHandler.removeMessages(MSG_SEARCH_FORWARD);
            this.messageHandler.removeMessages(MSG_SEARCH_NEXT);
            this.messageHandler.removeMessages(MSG_SEARCH_BACKWARD);
            this.messageHandler.removeMessages(MSG_SEARCH_PREV);
            this.messageHandler.removeMessages(MSG_SEARCH_FIRST);
            this.messageHandler.removeMessages(MSG_JUMP_TOP);
            this.messageHandler.removeMessages(MSG_JUMP_RATE);
            this.messageHandler.removeMessages(MSG_JUMP_END);
            this.messageHandler.removeMessages(MSG_CANCEL_SEARCH);
        }

    }

    /**
     * Removes the effect surface found by pagingEffect, if any. It reads pagingEffect without a
     * null check, so releaseViews calls it before nulling that field.
     */
    private void removeEffectSurface() {
        if (this.contentLayout != null) {
            EffectableSurfaceView surfaceView = this.pagingEffect.findSurfaceView(this.contentLayout);
            if (surfaceView != null) {
                this.contentLayout.removeView(surfaceView);
            }
        }

    }

    /**
     * Tears down what was built since initialize. It detaches listeners, recycles the cover
     * bitmap, clears and nulls the caches, cancels queued messages and callbacks on both handlers,
     * releases the effects, stops SoundPlayer and frees the registry handle. Steps that read a
     * field run before that field is nulled.
     */
    private void releaseViews() {
        this.removeEffectSurface();
        // viewCache is still set at this point, so the listener is also cleared on the current
        // child.
        this.setNaviMoveCompleteListener(null);
        if (this.contentLayout != null) {
            if (this.blankCover != null) {
                this.blankCover.setVisibility(View.GONE);
            }

            this.contentLayout.clearAnimation();
        }

        this.recycleCoverBitmap();
        this.blankCover = null;
        this.contentLayout = null;
        if (this.viewIdEntries != null) {
            this.viewIdEntries.clear();
        }

        this.viewIdEntries = null;
        if (this.contentListCache != null) {
            this.contentListCache.clear();
        }

        this.contentListCache = null;
        if (this.tableListCache != null) {
            this.tableListCache.clear();
        }

        this.tableListCache = null;
        if (this.thumbnailListCache != null) {
            this.thumbnailListCache.clear();
        }

        this.thumbnailListCache = null;
        if (this.viewTypeSizes != null) {
            this.viewTypeSizes.clear();
        }

        this.viewTypeSizes = null;
        if (this.pendingViews != null) {
            this.pendingViews.clear();
        }

        this.pendingViews = null;
        this.viewCache = null;
        if (this.messageHandler != null) {
            this.cancelPendingMessages();
        }

        this.messageHandler = null;
        this.contentManager = null;
        this.initialBookmark = null;
        this.lastBookmark = null;
        if (this.pagingEffect != null) {
            // Pairs with the pauseRender call that openViewEntry makes when the paging effect is
            // hidden.
            this.pagingEffect.resumeRender();
        }

        this.pagingEffect = null;
        if (this.effectController != null) {
            this.effectController.release();
        }

        this.effectController = null;
        this.contentRootPath = null;
        this.searchText = null;
        this.contentEventListener = null;
        if (this.handler != null) {
            if (this.pendingRunnable != null) {
                this.handler.removeCallbacks(this.pendingRunnable);
            }

            this.handler.removeMessages(MSG_RETURN_START);
            this.handler.removeMessages(MSG_OPEN_VIEW);
            this.handler.removeMessages(MSG_SEARCH_FORWARD);
            this.handler = null;
        }

        if (this.viewLoader != null) {
            this.viewLoader.reset();
        }

        this.viewLoader = null;
        this.pendingRunnable = null;
        this.pageCacheListener = null;
        if (this.textSearchEffectListener != null) {
            this.textSearchEffectListener.hide();
        }

        this.textSearchEffectListener = null;
        this.daoListener = null;
        this.pageJumpEffect = null;
        this.forcedOrientation = -1;
        this.context = null;
        SoundPlayer.stop();
        ObjectRegistry.releaseHandle(this.resourceHolder);
    }

    /**
     * Pushes showCallButton to the current child when it implements CallButtonListener; it runs
     * after each open and after each toggle in pause.
     */
    private void updateCallButtonState() {
        View view = this.getSecondView();
        if (view != null && view instanceof CallButtonListener) {
            ((CallButtonListener) view).setShowCallButton(this.showCallButton);
        }

    }

    /**
     * Sums each entry's volume divided by its scale; for example, volumes 10 and 6 with scale 2
     * give 5 + 3 = 8. A nonzero totalPageCount is returned as it is, so the sum is computed only
     * while the cache is 0. This method never stores the sum.
     */
    private int countTotalPages(ArrayList entries) {
        int result = this.totalPageCount;
        if (result == 0) {
            Iterator iterator = entries.iterator();

            while (iterator.hasNext()) {
                Daotbl_viewid cur = (Daotbl_viewid) iterator.next();
                result += cur.getCOLV_volume_num() / this.getViewScale(cur);
            }
        }

        return result;
    }

    /**
     * Copies a database out of the content into the app's database directory and returns its path.
     * The default is the root database kjroot.db, used for the view table. A big image entry reads
     * BigImage.db under its root folder and stores it as BigImage<view id>.db, so each such view
     * gets its own copy.
     */
    private String prepareDatabaseFile(Daotbl_viewid info, boolean read) throws IOException {
        String dbFile = "kjroot.db";
        String dstDbFile = "kjroot.db";
        if (info != null && info.getCOLV_view() != VIEW_TYPE_XMDF && info.getCOLV_view() == VIEW_TYPE_BIG_IMAGE) {
            dbFile = info.getCOLV_root_folder() + '/' + "BigImage.db";
            dstDbFile = "BigImage" + info.getCOLV_view_id() + ".db";
        }

        DataBuffer dbBuffer = this.contentManager.readFile(dbFile);
        File dbStorage = this.getContext().getDatabasePath(dstDbFile);
        // Both callers pass read as true, so the file is rewritten from the content on every call.
        // An existing copy is kept only when read is false.
        if (!dbStorage.exists() || read) {
            FileOutputStream fos = new FileOutputStream(dbStorage);
            fos.write(dbBuffer.getData());
            fos.close();
        }

        // Discarding releases the session's buffer for the file once its bytes are written.
        this.contentManager.discard(dbFile);
        return dbStorage.getPath();
    }

    /**
     * Linear search of viewIdEntries. The first entry with the id wins, and null is returned for
     * an unknown id or when the list is not loaded.
     */
    Daotbl_viewid findViewIdEntry(int viewId) {
        if (this.viewIdEntries != null) {
            Iterator iterator = this.viewIdEntries.iterator();

            Daotbl_viewid viewIdInfo;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                viewIdInfo = (Daotbl_viewid) iterator.next();
            } while (viewIdInfo.getCOLV_view_id() != viewId);

            return viewIdInfo;
        } else {
            return null;
        }
    }

    /**
     * Returns the neighbour of the entry with viewId in list order. For entries 1, 2 and 3, viewId
     * 2 gives 3 forward and 1 backward. The last id forward, the first id backward, or an unknown
     * id gives null.
     */
    private Daotbl_viewid findEntryAfterId(int viewId, boolean forward) {
        if (this.viewIdEntries != null) {
            Daotbl_viewid prev = null;
            boolean matchNext = false;
            Iterator iterator = this.viewIdEntries.iterator();

            while (iterator.hasNext()) {
                Daotbl_viewid cur = (Daotbl_viewid) iterator.next();
                if (matchNext) {
                    return cur;
                }

                if (cur.getCOLV_view_id() == viewId) {
                    if (forward) {
                        matchNext = true;
                    } else {
                        return prev;
                    }
                } else {
                    prev = cur;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Builds a bookmark of type 4 for viewId, or returns null if the id is unknown. With paging
     * set, the index is 0, the record is marked checked and no locator is set. Otherwise the index
     * is rate and the locator is % followed by the rate, so rate 30 gives %30.
     */
    BookmarkRecord createPageBookmark(int viewId, int rate, boolean paging) {
        BookmarkRecord bookMark = new BookmarkRecord();
        Daotbl_viewid viewIdInfo = this.findViewIdEntry(viewId);
        if (viewIdInfo == null) {
            return null;
        } else {
            bookMark.setPage(viewId);
            bookMark.setType(4);
            bookMark.setPosition(0);
            bookMark.setColor(0);
            bookMark.setOffset(0);
            bookMark.setIndex(paging ? 0 : rate);
            bookMark.setTitle(null);
            bookMark.setChecked(paging);
            if (!paging) {
                bookMark.setLocator("%" + rate);
            }

            bookMark.setFlags(0);
            bookMark.setSequence(0);
            return bookMark;
        }
    }

    /**
     * Converts a child's page info into a bookmark record; null input gives null.
     */
    private BookmarkRecord toBookmarkRecord(PageTitleInfo source) {
        if (source == null) {
            return null;
        } else {
            BookmarkRecord dest = new BookmarkRecord();
            // The page is always currentViewId, so the source must come from the current child.
            // The title is the label of the source index, through getLabelOfRate.
            dest.setPage(this.currentViewId);
            dest.setPosition(0);
            dest.setColor(0);
            dest.setOffset(0);
            dest.setIndex(source.getIndex());
            dest.setTitle(this.getLabelOfRate(source.getIndex()));
            dest.setLocator(source.getTitle());
            dest.setFlags(0);
            dest.setSequence(0);
            return dest;
        }
    }

    /**
     * Reuses the single pageJumpEffect and only updates its parameters, so callers get the same
     * object each time.
     */
    private ViewJumpTask createJumpTask(Daotbl_viewid openView, boolean isAnotherView, int moveType) {
        if (this.pageJumpEffect == null) {
            this.pageJumpEffect = new ViewJumpTask(this, openView, isAnotherView, moveType);
        } else {
            this.pageJumpEffect.setParams(openView, isAnotherView, moveType);
        }

        return this.pageJumpEffect;
    }

    /**
     * Keeps the information map that entrance mode 4 needs; loadView always passes null.
     */
    private void loadViewAt(int openViewId, BookmarkRecord position, int entranceMode, HashMap information) {
        this.loadViewWithMap(openViewId, position, entranceMode, information);
    }

    /**
     * Replaces the current child with a new one for viewInfo. First it shifts the ids, detaches
     * and removes the outgoing child and checks the data file. Then it creates the child by type,
     * wires the listeners, opens it with a ViewState, and adds it and any effect surface to
     * contentLayout. Creation failures restore currentViewId and throw with a type-specific code.
     */
    final void openViewEntry(int openViewId, BookmarkRecord position, int entranceMode, Daotbl_viewid viewInfo, HashMap information) throws XmdfException2 {
        // On the very first open, previousViewId stays at noViewId, so no outgoing child is looked
        // up.
        if (this.currentViewId != this.noViewId) {
            this.previousViewId = this.currentViewId;
        }

        this.currentViewId = openViewId;
        this.currentPosition = position;
        // The outgoing child loses its navigation listener and receives beforeChangeView before
        // removeCurrentView takes it out of the layout and cache.
        View view = this.viewCache.getView(this.previousViewId);
        if (view != null) {
            if (view instanceof NaviControl) {
                ((NaviControl) view).setNaviMoveCompleteListener(null);
            }

            ((ViewHost) view).beforeChangeView();
        }

        this.removeCurrentView();
        this.pageCacheListener.setVisible(true);
        this.pageCacheListener.setVisible(false);
        this.contentEventListener.onDismissRecommendDialog();

        // A missing or empty data file for the entry stops the open before any child is created.
        try {
            if (!this.hasDataFile(viewInfo)) {
                throw new XmdfException2(71006, "90006");
            }
        } catch (Exception e) {
            throw new XmdfException2(71006, "90007", e);
        }

        ListCache dbAdapter = null;
        String dbPath;
        View object;
        // Type 4 entries are built as XMDFView, just like type 0.
        if (viewInfo.getCOLV_view() == VIEW_TYPE_XMDF || viewInfo.getCOLV_view() == VIEW_TYPE_FOUR) {
            try {
                object = new XMDFView(this.getContext());
                // createXmdfDbHandle returns null, so XMDF and type 4 children receive a null
                // database adapter in their ViewState.
                dbAdapter = this.createXmdfDbHandle();
                ((XMDFView) object).setDaoListener(this.daoListener);
                dbPath = null;
            } catch (Exception e) {
                // Each failure branch restores currentViewId only. The outgoing child has already
                // been removed, and previousViewId is left as it is.
                this.currentViewId = this.previousViewId;
                throw new XmdfException2(71009, "90013", e);
            }
        } else if (viewInfo.getCOLV_view() == VIEW_TYPE_HTML) {
            try {
                // HTML children use the caller's context stored in initialize, not the application
                // context the WebView was built on.
                object = new HtmlWebView(this.context);
                ((HtmlWebView) object).setHtmlSettingsParameter(this.htmlSettings);
                this.contentEventListener.onOpenHtmlWebView();
                dbPath = null;
            } catch (Exception e) {
                this.currentViewId = this.previousViewId;
                throw new XmdfException2(71010, "90059", e);
            }
        } else if (viewInfo.getCOLV_view() == VIEW_TYPE_BIG_IMAGE) {
            try {
                object = new BigImageView(this.getContext());
                // prepareDatabaseFile must run before loadBigImageDbHandle. That method opens the
                // same BigImage<id>.db name and finds the entry through currentViewId, which was
                // already set above.
                dbPath = this.prepareDatabaseFile(viewInfo, true);
                dbAdapter = this.loadBigImageDbHandle();
                this.getBigImageHelper().validate(dbAdapter.getList(Daotbl_bigimage.getTableNameCst()));
                ((BigImageView) object).setDaoListener(this.daoListener);
            } catch (Exception e) {
                this.currentViewId = this.previousViewId;
                throw new XmdfException2(71012, "90029", e);
            }
        } else {
            try {
                // Other types come from ViewTypeTable. A thrown error is reported as 90000, and a
                // null result as 71010.
                object = ViewTypeTable.createView(viewInfo.getCOLV_view(), this.getContext());
            } catch (Exception e) {
                this.currentViewId = this.previousViewId;
                throw new XmdfException2(90000, e);
            }

            if (object == null) {
                this.currentViewId = this.previousViewId;
                throw new XmdfException2(71010);
            }
            dbPath = null;
        }

        // While the image transition is showing, the new child stays invisible until showViewAgain
        // reveals it.
        if (this.effectController.isShowing()) {
            object.setVisibility(View.INVISIBLE);
        }

        if (object != null) {
            // From here getSecondView returns the new child. The copied database path is kept with
            // it, and it is null for all but big image views.
            this.viewCache.putView(this.currentViewId, object);
            this.viewCache.addFile(this.currentViewId, dbPath);
            // Only entrance mode 4 hands the information map to the lookahead listener, registers
            // that listener, and reattaches naviMoveCompleteListener to the new child.
            if (entranceMode == 4) {
                this.lookaheadListener.onLookaheadDone(information);
                ((ViewHost) object).setLookaheadCompleteListener(this.lookaheadListener);
                if (object instanceof NaviControl && this.naviMoveCompleteListener != null) {
                    ((NaviControl) object).setNaviMoveCompleteListener(this.naviMoveCompleteListener);
                }
            }

            if (object instanceof ViewHost) {
                ((ViewHost) object).setPageCacheListener(this.pageCacheListener);
            }

            if (this.contentEventListener != null) {
                ((ViewHost) object).setContentEventListener(this.contentEventListener);
            }

            if (this.bookMarkManagerListener != null) {
                ((ViewHost) object).setBookMarkManagerListener(this.bookMarkManagerListener);
            }

            // All listeners are set before lvfOpen, so the child can use them while it opens.
            ViewState viewState = new ViewState(this.contentManager, viewInfo, dbAdapter, entranceMode, position, this.firstOpen, this.htmlSettingsLoaded);
            ((ViewHost) object).setViewMoveListener(this.viewMoveListener);
            ((NaviControl) object).setSettingChangeListener(this.settingChangeListener);
            ((ViewHost) object).lvfOpen(viewState);
            // An orientation lock requested while no child existed is released if the new child
            // cannot keep it, and the request is cleared either way.
            if (this.forcedOrientation != -1 && !((ViewHost) object).isEnableForceOrientationLock(this.forcedOrientation)) {
                this.contentEventListener.unLockForceOrientation(this.forcedOrientation);
            }

            this.forcedOrientation = -1;
            this.firstOpen = false;
            ((ViewHost) object).setEffectView(this.pagingEffect);
            ((ViewHost) object).setViewFocus();
            // Entrance mode 5, which the search paths use, starts the search palette and search in
            // the new child as soon as it shows contents.
            if (((ViewHost) object).isDispContents() && entranceMode == 5) {
                ((TextSearcher) object).startSearchPalette();
                ((TextSearcher) object).startSearch();
            }

            this.updateCallButtonState();
        }

        // With the paging effect hidden, the effect is stopped, the child is added and rendering
        // is paused. Otherwise the child is added and blankCover is lifted above it, unless the
        // image transition is showing.
        if (this.pagingEffect.isHidden()) {
            this.pagingEffect.stop();
            this.contentLayout.addView(object);
            this.pagingEffect.pauseRender();
        } else {
            this.contentLayout.addView(object);
            if (this.blankCover != null && !this.effectController.isShowing()) {
                this.blankCover.bringToFront();
            }
        }

        // Children that can drive the effect share one surface inserted at index 0, below the
        // other children, and an existing surface is reused. For any other child type the surface
        // is removed.
        if (object instanceof EffectableSurfaceFactory) {
            EffectableSurfaceView surfaceView = this.pagingEffect.findSurfaceView(this.contentLayout);
            if (surfaceView == null) {
                surfaceView = ((EffectableSurfaceFactory) object).createEffectableSurfaceView(this.pagingEffect, this.getContext());
                this.contentLayout.addView(surfaceView, 0);
            }

            ((EffectableSurfaceFactory) object).setINonExtendSurfaceView(this.pagingEffect, object, surfaceView);
        } else {
            this.removeEffectSurface();
        }

        // Entrance mode 0 with a child not yet showing contents sets the close exit animation as
        // the pending transition.
        if (entranceMode == 0 && this.getSecondView() instanceof ViewHost && !((ViewHost) this.getSecondView()).isDispContents()) {
            this.contentEventListener.doOverridePendingTransition(0, AnimationIds.view_close_exit);
        }

        this.contentEventListener.changeDictionaryWindowByNewView();
    }

    /**
     * Creates the session, the paging and transition effects and the scale table, and stores the
     * caller's context. PagingEffect receives contentLayout as it is at this moment; getFirstView
     * is what creates that layout.
     */
    private void initialize(Context context) {
        this.contentManager = new BvaSession(this.getContext().getContentResolver());
        WindowManager windowManager = (WindowManager) this.getContext().getSystemService("window");
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        this.pagingEffect = new PagingEffect(this, this.contentLayout);
        this.pagingEffect.setErrorReporter(this.effectEventListener);
        this.effectController = new ImageTransitionEffect(this);
        this.context = context;
        this.loadViewTypeSizes();
        this.resourceHolder = ObjectRegistry.createHandle();
    }

    /**
     * Sets blankCover's color from backgroundMode: 0 is opaque black, 1 is white, and any other
     * mode uses the open child's back color, or white without one. It then asks viewMoveListener
     * to set cover visibility to 8, which is View.GONE.
     */
    private void updateBackground(View openView) {
        if (this.backgroundMode == 0) {
            this.blankCover.setBackgroundColor(-16777216);
        } else if (this.backgroundMode != 1) {
            if (openView != null) {
                this.blankCover.setBackgroundColor(((ViewHost) openView).getBackColor());
            } else {
                this.blankCover.setBackgroundColor(-1);
            }
        } else {
            this.blankCover.setBackgroundColor(-1);
        }

        this.blankCover.requestLayout();
        if (this.viewMoveListener != null) {
            this.viewMoveListener.setCoverVisibility(8);
        }

    }

    /**
     * Carries out a jump whose parameters arrive as a map. For a jump within the current child, it
     * calls moveTop, moveEnd or jumpByRate on it by moveType and hides the cover. For a jump to
     * another view, naviListener is notified instead. Any exception, including one from unboxing a
     * missing key, is reported through onViewerException.
     */
    void handleMoveMessage(HashMap params) {
        if (this.contentManager != null && params != null) {
            try {
                View jumpView = this.getSecondView();
                if (jumpView != null) {
                    boolean anotherView = (Boolean) params.get("isAnotherViewJump");
                    if (jumpView instanceof NaviControl && !anotherView) {
                        int moveType = (Integer) params.get("moveType");
                        int rate;
                        switch (moveType) {
                            case MOVE_END:
                                ((NaviControl) jumpView).moveEnd();
                                break;
                            case MOVE_TOP:
                                ((NaviControl) jumpView).moveTop();
                                break;
                            case MOVE_RATE:
                                rate = (Integer) params.get("rate");
                                ((NaviControl) jumpView).jumpByRate(rate);
                        }
                    }

                    if (anotherView) {
                        if (this.naviListener != null) {
                            this.naviListener.onNavigate();
                        }
                    } else {
                        this.showCover(8, false);
                    }

                    // XMDF children take the immediate removal of the jump effect background;
                    // every other child takes the normal one.
                    if (jumpView instanceof XMDFView) {
                        this.contentEventListener.removePageLinkJumpEffectBgImmediately();
                    } else {
                        this.contentEventListener.removePageLinkJumpEffectBg();
                    }
                }
            } catch (Exception e) {
                this.contentEventListener.onViewerException(e);
            }

        }
    }

    /**
     * Starts the page-link jump with the current backColor, so callers refresh backColor first.
     */
    private void startPageLinkJump(JumpEffectListener listener) {
        this.contentEventListener.startPageLinkJumpEffect(this.backColor, listener);
    }

    /**
     * Accepts only the kvf: content type with a version of at most 1.1. For kvf:1.0, the prefix is
     * kvf: and the version is 1.0, so the result is true. kvf:2.0 or any other prefix is logged
     * and rejected, and an empty string is rejected at once.
     */
    private boolean isCTypeSupported(String cType) {
        if (cType.equals("")) {
            Logger.info("c-type:null");
            return false;
        } else {
            // Without a colon, indexOf gives -1, so the prefix is empty and the whole string
            // becomes the version; the empty-prefix branch then rejects it.
            String ctypeString = cType.substring(0, cType.indexOf(":") + 1);
            String ctypeVersion = cType.substring(cType.indexOf(":") + 1, cType.length());
            if (!ctypeString.equals("") && !ctypeVersion.equals("")) {
                if (ctypeString.equals("kvf:")) {
                    // A version that is not a number makes parseFloat throw, and the exception
                    // leaves this method.
                    if (Float.parseFloat(ctypeVersion) <= 1.1F) {
                        return true;
                    }

                    Logger.info("c-type:" + cType);
                } else {
                    Logger.info("c-type:" + cType);
                }

                return false;
            } else {
                Logger.info("c-ctypestring:" + ctypeString + "ctypeversion:" + ctypeVersion);
                return false;
            }
        }
    }

    /**
     * Starts a new search. It clears the from-start flags and, unless skipSearchMode is set, both
     * alerts, and enters FIRST mode. On a hit in the current child the round is completed. On a
     * miss MSG_OPEN_VIEW is queued so messageHandler continues elsewhere. Errors are reported, and
     * the result is always true.
     */
    private boolean startFirstSearch(String text, boolean forward) {
        boolean result = true;
        this.searchFromStart = false;
        this.returningToStart = false;
        if (this.skipSearchMode) {
            this.skipSearchMode = false;
        } else {
            this.alertShownForward = false;
            this.alertShownBackward = false;
            this.searchMode = SEARCH_MODE_FIRST;
        }

        this.searchText = text;

        try {
            this.prepareTextSearch();
            if (((TextSearcher) this.getSecondView()).firstTextSearch(this.searchText, forward)) {
                this.advanceSearchRound(true);
            } else {
                this.sendMessageId(MSG_OPEN_VIEW);
            }
        } catch (Exception e) {
            this.contentEventListener.onViewerException(new XmdfException2(76506, e));
        }

        return result;
    }

    /**
     * A missing child counts as not finished, which makes advanceSearchRound defer the step.
     */
    private boolean isPageFinished(TextSearcher view) {
        return view == null ? false : view.isOnPageFinished();
    }

    // Checks that the main data file of the view exists in the content.
    private boolean hasDataFile(Daotbl_viewid viewInfo) {
        // Each known type has one file that must exist under the entry's root folder: the XMDF
        // body, the HTML file named by the resource (path stripped to its last segment) or
        // BigImage.db. A null entry gives false.
        boolean result = false;
        if (viewInfo != null) {
            String root = viewInfo.getCOLV_root_folder() + File.separator;
            String filePath;
            switch (viewInfo.getCOLV_view()) {
                case VIEW_TYPE_XMDF:
                    filePath = root + "bvmrf.bvf";
                    break;
                case VIEW_TYPE_HTML:
                    String htmlFile = this.getResources().getString(ResourceIds.html_view_file);
                    htmlFile = htmlFile.substring(htmlFile.lastIndexOf(File.separator) + 1);
                    filePath = root + htmlFile;
                    break;
                case VIEW_TYPE_BIG_IMAGE:
                    filePath = root + "BigImage.db";
                    break;
                default:
                    String addPath = ViewTypeTable.getViewName(viewInfo.getCOLV_view());
                    // A custom type without a file name in ViewTypeTable passes without any file
                    // check.
                    if (TextUtils.isEmpty(addPath)) {
                        return true;
                    }
                    filePath = root + addPath;
            }

            // A length of 0 or a negative value from the session counts as missing.
            result = this.contentManager.getLength(filePath) > 0;
        }
        return result;
    }

    /**
     * Walks from the current view in the given direction and skips entries isViewSupported
     * rejects: big image, type 4 and custom types without the flag. It returns the first supported
     * entry, or null at the end of the list, and opens nothing.
     */
    Daotbl_viewid findViewToShow(boolean forward) {
        int viewId = this.currentViewId;

        while (true) {
            Daotbl_viewid viewIdInfo = this.findEntryAfterId(viewId, forward);
            if (viewIdInfo == null) {
                return null;
            }

            if (this.isViewSupported(viewIdInfo)) {
                return viewIdInfo;
            }

            viewId = viewIdInfo.getCOLV_view_id();
        }
    }

    /**
     * Loads a view without a lookahead information map.
     */
    final void loadView(int openViewId, BookmarkRecord position, int entranceMode) {
        this.loadViewWithMap(openViewId, position, entranceMode, null);
    }

    /**
     * Prepares a view load and defers the actual open. The id falls back to the first view when it
     * is unknown or not accepted by the validator. An invalid effect is reset to 1 and an invalid
     * binding to 0. The parameters are stored in viewLoader, and a single MSG_RETURN_START is
     * queued on handler.
     */
    private void loadViewWithMap(int openViewId, BookmarkRecord position, int entranceMode, HashMap information) {
        // Closes the registry handle before every load.
        this.resourceHolder.close();
        Daotbl_viewid viewIdInfo = this.findViewIdEntry(openViewId);
        if (viewIdInfo == null) {
            openViewId = this.getFirstViewId();
            viewIdInfo = this.findViewIdEntry(openViewId);
        }

        if (!this.viewIdRecorder.accepts(this.getViewIdCache(), viewIdInfo)) {
            openViewId = this.getFirstViewId();
            viewIdInfo = this.findViewIdEntry(openViewId);
        }

        if (!this.viewIdRecorder.isValidEffect(viewIdInfo)) {
            viewIdInfo.setCOLV_effect(1);
        }

        if (!this.viewIdRecorder.isValidPosition(viewIdInfo.getCOLV_binding())) {
            viewIdInfo.setCOLV_binding(0);
        }

        // While the paging effect is not locked, the page cache listener is locked and set to
        // auto-hide for the load.
        if (!this.pagingEffect.isLocked()) {
            this.pageCacheListener.setLocked(true);
            this.pageCacheListener.setAutoHide(true);
        }

        // The entrance mode also selects the cover's background in updateBackground. Without a
        // current child, only mode 0 updates it, to black.
        this.backgroundMode = entranceMode;
        View view = this.viewCache.getView(this.currentViewId);
        if (view != null) {
            this.updateBackground(view);
        } else if (this.backgroundMode == 0) {
            this.updateBackground(null);
        }

        // With the paging effect hidden, the cover is hidden (8, View.GONE). Otherwise it is shown
        // (0, View.VISIBLE) on top while the new view loads.
        if (this.pagingEffect.isHidden()) {
            this.showCover(8, false);
        } else {
            this.showCover(0, true);
        }

        if (this.effectController.isShowing()) {
            this.effectController.bringImageToFront();
        }

        this.viewLoader.set(openViewId, position, entranceMode, viewIdInfo, information);
        // Removing first keeps at most one pending load message, so only the parameters of the
        // latest call in viewLoader are used.
        this.handler.removeMessages(MSG_RETURN_START);
        this.handler.sendEmptyMessage(MSG_RETURN_START);
        this.contentEventListener.changeDictionaryWindowByOldView();
    }

    /**
     * Changes blankCover's visibility only when it differs from the current state, and takes the
     * current child's back color when making it visible. A hide also hides the ViewStubs stub,
     * even when the visibility was already the requested value.
     */
    void showCover(int visibility, boolean front) {
        if (this.blankCover.getVisibility() != visibility) {
            View openView = this.viewCache.getView(this.currentViewId);
            if (openView != null && visibility == 0) {
                int backColor = ((ViewHost) openView).getBackColor();
                this.blankCover.setBackgroundColor(backColor);
            }

            this.blankCover.setVisibility(visibility);
        }

        if (front) {
            this.blankCover.bringToFront();
        }

        if (visibility != 0) {
            ViewStubs.hideStub();
        }

    }

    /**
     * Disables menu item 24 when any HTML view exists and rotation is not enabled, the same
     * condition that checkPortraitLock uses.
     */
    private void addMenuItems(MenuItemBuilder menu) {
        Iterator iterator = this.viewIdEntries.iterator();

        while (iterator.hasNext()) {
            Daotbl_viewid view = (Daotbl_viewid) iterator.next();
            if (view.getCOLV_view() == VIEW_TYPE_HTML && !this.htmlSettings.contains(ViewerOption.rotation)) {
                menu.setItemEnabled(24, false);
            }
        }

    }

    /**
     * Looks up the entry for openViewId and answers by its type: XMDF is true, and HTML, big image
     * and type 4 are false. Other types defer to ViewTypeTable.isViewEnabled with the view id. An
     * unknown id or an unloaded list gives false.
     */
    boolean isSingleViewType(int openViewId) {
        if (this.viewIdEntries != null) {
            Daotbl_viewid viewIdInfo = null;
            Iterator iterator = this.viewIdEntries.iterator();

            while (iterator.hasNext()) {
                Daotbl_viewid cur = (Daotbl_viewid) iterator.next();
                if (cur.getCOLV_view_id() == openViewId) {
                    viewIdInfo = cur;
                    break;
                }
            }

            if (viewIdInfo == null) {
                return false;
            } else {
                switch (viewIdInfo.getCOLV_view()) {
                    case VIEW_TYPE_XMDF:
                        return true;
                    case VIEW_TYPE_HTML:
                    case VIEW_TYPE_BIG_IMAGE:
                    case VIEW_TYPE_FOUR:
                        return false;
                    default:
                        return ViewTypeTable.isViewEnabled(openViewId);
                }
            }
        } else {
            return false;
        }
    }

    boolean startFirstSearchDefault(String text) {
        return this.startFirstSearch(text, false);
    }

    /**
     * Continues the search forward from the current hit. If the forward alert is already set, it
     * only shows a toast: 78015 when no hit has been found in this search, otherwise 78009. On a
     * hit, the round is completed. On a miss, MSG_RETURN_START is queued so messageHandler
     * continues in another view.
     */
    boolean startNextSearch(String text, boolean backward) {
        this.searchText = text;

        try {
            if (this.alertShownForward) {
                int msgIdToast = 78009;
                if (this.searchRound == 0) {
                    msgIdToast = 78015;
                }

                this.contentEventListener.onShowAlertToast(msgIdToast);
                this.textSearchEffectListener.refreshPanel();
                return true;
            }

            if (this.skipSearchMode) {
                this.skipSearchMode = false;
            } else {
                this.searchMode = SEARCH_MODE_NEXT;
            }

            // After returnStartPos, the next search restarts as a first search. Returning here
            // skips the reset below, so searchFromStart stays true and firstTextSearch keeps
            // searchRound.
            if (this.searchFromStart) {
                this.firstTextSearch(text, backward);
                return true;
            }

            this.prepareTextSearch();
            if (((TextSearcher) this.getSecondView()).nextTextSearch(this.searchText, backward)) {
                this.searchMode = SEARCH_MODE_NEXT;
                this.advanceSearchRound(false);
            } else {
                this.sendMessageId(MSG_RETURN_START);
            }
        } catch (Exception e) {
            this.contentEventListener.onViewerException(new XmdfException2(76506, e));
        }

        // Each completed next step ends with the from-start restart disarmed.
        this.searchFromStart = false;
        return true;
    }

    /**
     * Decides which entries the view-to-view walks may stop at. XMDF and HTML are accepted, big
     * image and type 4 are skipped, and custom types depend on ViewTypeTable.isFlagSet with the
     * type code. A null entry is rejected.
     */
    private boolean isViewSupported(Daotbl_viewid viewIdInfo) {
        if (viewIdInfo != null) {
            int viewId = viewIdInfo.getCOLV_view();
            switch (viewId) {
                case VIEW_TYPE_XMDF:
                case VIEW_TYPE_HTML:
                    return true;
                case VIEW_TYPE_BIG_IMAGE:
                case VIEW_TYPE_FOUR:
                    return false;
                default:
                    return ViewTypeTable.isFlagSet(viewId);
            }
        } else {
            return false;
        }
    }

    /**
     * True if any Integer in the id list equals the bookmark's page; null or non-Integer items are
     * skipped.
     */
    boolean containsViewId(BookmarkRecord target) {
        Iterator iterator = this.getViewIdCache().iterator();

        Object view;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            view = iterator.next();
        } while (view == null || !(view instanceof Integer) || ((Integer) view).intValue() != target.getPage());

        return true;
    }

    /**
     * Returns the divisor for an entry's volume from viewTypeSizes; type 4 uses the XMDF value.
     * The unboxing cast needs the key to have been loaded by loadViewTypeSizes.
     */
    private int getViewScale(Daotbl_viewid info) {
        switch (info.getCOLV_view()) {
            case VIEW_TYPE_XMDF:
            case VIEW_TYPE_FOUR:
                return (Integer) this.viewTypeSizes.get(VIEW_TYPE_XMDF);
            case VIEW_TYPE_HTML:
                return (Integer) this.viewTypeSizes.get(VIEW_TYPE_HTML);
            case VIEW_TYPE_BIG_IMAGE:
                return (Integer) this.viewTypeSizes.get(VIEW_TYPE_BIG_IMAGE);
            default:
                return (Integer) this.viewTypeSizes.get(info.getCOLV_view());
        }
    }

    /**
     * Converts a child-local position to a global offset and labels it, giving an empty string
     * instead of null when no entry matches.
     */
    private String getLabelOfRate(int position) {
        String label = this.getLabel(this.getViewOffset(position));
        return label == null ? "" : label;
    }

    /**
     * Reloads with the effect handling of loadViewWithEffect and keeps the information map for
     * entrance mode 4.
     */
    final void reloadView(int viewId, BookmarkRecord position, int type, HashMap information) {
        this.loadViewWithEffect(viewId, position, type, information);
    }

    /**
     * Jumps to a bookmark. Within the current view, the child jumps directly after backColor and
     * currentPosition are refreshed. Otherwise the bookmark's page is opened with entrance mode 3.
     * The position from before the jump is pushed to HistoryStack in both cases.
     */
    void jumpToBookmark(BookmarkRecord anchor) {
        // Captured before any movement, so the history entry is the place being left. This needs
        // an open child.
        BookmarkRecord currentPosition = this.getCurrentPosition();
        if (this.currentViewId == anchor.getPage()) {
            this.previousViewId = this.currentViewId;
            this.currentViewId = anchor.getPage();
            View openView = this.getSecondView();
            if (openView != null && openView instanceof ViewHost) {
                this.backColor = ((ViewHost) openView).getBackColor();
            } else if (openView == null) {
                openView = this.viewCache.getView(this.currentViewId);
                if (openView instanceof ViewHost) {
                    this.backColor = ((ViewHost) openView).getBackColor();
                }
            }

            this.currentPosition = anchor;
            if (openView instanceof ViewHost) {
                ((ViewHost) openView).jump(anchor);
            }
        } else {
            this.openPage(anchor.getPage(), anchor, 3);
        }

        HistoryStack.getInstance().push(currentPosition);
    }

    boolean startNextSearchDefault(String text) {
        return this.startNextSearch(text, false);
    }

    /**
     * Mirrors startNextSearch for the backward direction. If the backward alert is already set, it
     * only shows a toast: 78015 when no hit has been found yet, otherwise 78010. On a hit, the
     * round is completed in PREV mode. On a miss, MSG_SEARCH_FORWARD is queued so messageHandler
     * continues in another view. Always returns true.
     */
    final boolean startPrevSearch(String text, boolean backward) {
        this.searchText = text;

        try {
            if (this.alertShownBackward) {
                int msgIdToast = 78010;
                if (this.searchRound == 0) {
                    msgIdToast = 78015;
                }

                this.contentEventListener.onShowAlertToast(msgIdToast);
                this.textSearchEffectListener.refreshPanel();
            } else {
                if (this.skipSearchMode) {
                    this.skipSearchMode = false;
                } else {
                    this.searchMode = SEARCH_MODE_PREV;
                }

                this.prepareTextSearch();
                if (((TextSearcher) this.getSecondView()).prevTextSearch(this.searchText, backward)) {
                    this.searchMode = SEARCH_MODE_PREV;
                    this.advanceSearchRound(false);
                } else {
                    this.sendMessageId(MSG_SEARCH_FORWARD);
                }
            }
        } catch (Exception e) {
            this.contentEventListener.onViewerException(new XmdfException2(76506, e));
        }

        return true;
    }

    /**
     * Completes a search hit once the child has finished its page. Otherwise it sets effectPending
     * and returns false, so handlePendingEffect can finish later. On completion, it updates the
     * option panel for first searches, shows the view, counts the round, clears the restart flags,
     * stores the hit position and re-enables the opposite direction.
     */
    boolean advanceSearchRound(boolean option) {
        this.effectPending = false;
        if (!this.isPageFinished((TextSearcher) this.getSecondView())) {
            this.effectPending = true;
            return false;
        } else {
            if (option) {
                this.textSearchEffectListener.setOptionPanelChange();
            }

            this.showViewAgain();
            this.textSearchEffectListener.refreshPanel();
            ++this.searchRound;
            this.returningToStart = false;
            this.searchFromStart = false;
            this.saveBookmarkText();
            this.clearSearchFlags();
            return true;
        }
    }

    /**
     * Adds the scaled volumes of the entries before the current view to the scaled local position.
     * With a preceding entry of volume 10 and scale 2, and a local position of 4 with scale 2, the
     * result is 5 + 2 = 7. If the current view is not in the list, the result is 0.
     */
    private int getVolumeOffset(int position) {
        int result = 0;
        int wsum = 0;
        Iterator iterator = this.viewIdEntries.iterator();

        Daotbl_viewid view;
        while (iterator.hasNext()) {
            view = (Daotbl_viewid) iterator.next();
            if (view.getCOLV_view_id() == this.currentViewId) {
                result = wsum + position / this.getViewScale(view);
                break;
            }

            wsum += view.getCOLV_volume_num() / this.getViewScale(view);
        }

        return result;
    }

    /**
     * Prepares the cover for a view change and then loads the view. Mode 1 restores the effect
     * bitmap and starts the paging effect when leaving an HTML view for another type. Other modes
     * paint the bitmap white and clear the cover image. Failures are reported as 90014, and a
     * locked paging effect is first disabled; running out of memory is reported as 76426.
     */
    private void loadViewWithEffect(int viewId, BookmarkRecord page, int backGroundMode, HashMap information) {
        try {
            Daotbl_viewid newViewInfo;
            if (backGroundMode == 1) {
                if (!this.pagingEffect.isHidden()) {
                    this.restoreCoverBitmap();
                }

                // Needs an entry for the current view; an unknown target falls back to the first
                // view.
                int fromViewType = this.findViewIdEntry(this.currentViewId).getCOLV_view();
                newViewInfo = this.findViewIdEntry(viewId);
                if (newViewInfo == null) {
                    newViewInfo = this.findViewIdEntry(this.getFirstViewId());
                }

                int toViewType = newViewInfo.getCOLV_view();
                if (fromViewType != toViewType && fromViewType == VIEW_TYPE_HTML) {
                    this.pagingEffect.start();
                }
            } else {
                if (this.effectBitmap != null && !this.effectBitmap.isRecycled()) {
                    Canvas tempCanvas = new Canvas(this.effectBitmap);
                    tempCanvas.drawColor(-1);
                }

                this.blankCover.setImageBitmap(null);
            }

            View openView = this.viewCache.getView(this.currentViewId);
            // Needs an open child; without one, the cast or call fails and the exception is
            // reported by the catch below.
            this.backColor = ((ViewHost) openView).getBackColor();
            if (backGroundMode == 4) {
                this.loadViewAt(viewId, page, backGroundMode, information);
            } else {
                this.loadView(viewId, page, backGroundMode);
            }
        } catch (Exception e) {
            if (this.pagingEffect.isLocked()) {
                this.pagingEffect.setEnabled(false);
            }

            this.contentEventListener.onViewerException(new XmdfException2(71009, "90014", e));
        } catch (OutOfMemoryError e) {
            this.contentEventListener.onViewerException(new XmdfException2(76426, e));
        }

    }

    /**
     * Resumes a search step left pending by advanceSearchRound. With continueSearch, it completes
     * the round, with the option panel change only in FIRST mode. After a cancel, it applies the
     * same fallback as cancelSearch. Otherwise it resends the current step's message. It does
     * nothing unless effectPending is set.
     */
    private void handlePendingEffect(boolean continueSearch) {
        boolean posChanged = false;
        if (this.effectPending) {
            this.effectPending = false;
            if (continueSearch) {
                this.advanceSearchRound(this.searchMode == SEARCH_MODE_FIRST);
            } else if (this.searchCancelled) {
                switch (this.navigationMode) {
                    case SEARCH_MODE_FIRST:
                        this.restartFromStart();
                        break;
                    case SEARCH_MODE_NEXT:
                    case SEARCH_MODE_PREV:
                        try {
                            posChanged = this.restoreBookmarkPosition();
                        } catch (XmdfException2 e) {
                            this.contentEventListener.onViewerException(new XmdfException2(76506, e));
                        }

                        if (posChanged) {
                            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(MSG_CANCEL_SEARCH));
                        }
                }
            } else {
                switch (this.searchMode) {
                    case SEARCH_MODE_FIRST:
                    case SEARCH_MODE_NEXT:
                    case SEARCH_MODE_PREV:
                        // Sends searchMode as the message id, so FIRST, NEXT and PREV requeue
                        // MSG_OPEN_VIEW, MSG_RETURN_START and MSG_SEARCH_FORWARD.
                        this.sendMessageId(this.searchMode);
                }
            }
        }

    }

    boolean startPrevSearchDefault(String text) {
        return this.startPrevSearch(text, false);
    }

    /**
     * Finds the first entry with at least one scaled page whose range from start to start plus
     * rate, both ends included, holds the position. With rates 5 and 5, position 5 matches the
     * first entry and 6 the second. A position outside every range gives null.
     */
    private Daotbl_viewid findViewContaining(int position) {
        int wsum = 0;
        Iterator iterator = this.viewIdEntries.iterator();

        while (iterator.hasNext()) {
            Daotbl_viewid viewIdInfo = (Daotbl_viewid) iterator.next();
            int rate = viewIdInfo.getCOLV_volume_num() / this.getViewScale(viewIdInfo);
            if (rate >= 1 && wsum <= position && position <= rate + wsum) {
                return viewIdInfo;
            }

            wsum += rate;
        }

        return null;
    }

    final void sendMessageId(int msgId) {
        this.messageHandler.sendEmptyMessage(msgId);
    }

    /**
     * Global offset of a child-local position, computed by getVolumeOffset.
     */
    private int getViewOffset(int position) {
        return this.getVolumeOffset(position);
    }

    /**
     * Offset of a global position inside its view, using ranges that exclude the end: [0, 4] and
     * [5, 9] for rates 5 and 5. Position 7 gives 2, and a position outside all views gives 0.
     */
    private int getPageOffsetInView(int position) {
        int result = 0;
        int wsum = 0;
        Iterator iterator = this.viewIdEntries.iterator();

        while (iterator.hasNext()) {
            Daotbl_viewid view = (Daotbl_viewid) iterator.next();
            int rate;
            if (view.getCOLV_volume_num() >= 1) {
                // Looks up the scale by the raw type code instead of through getViewScale.
                int viewScale = (Integer) this.viewTypeSizes.get(view.getCOLV_view());
                rate = wsum + view.getCOLV_volume_num() / viewScale;
                if (wsum <= position && position <= rate - 1) {
                    return position - wsum;
                }
            } else {
                rate = wsum;
            }

            wsum = rate;
        }

        return result;
    }

    /**
     * Only on devices in model list E does the presence of gpviewer.settings set
     * htmlSettingsLoaded; on others it is forced to false. The flag is passed into each ViewState.
     */
    private void loadHtmlSettingFlag() {
        if (!DeviceCompat.isInModelListE()) {
            this.htmlSettingsLoaded = false;
        } else {
            DataBuffer dbBuffer = this.contentManager.readFile("gpviewer.settings");
            if (dbBuffer != null) {
                this.htmlSettingsLoaded = true;
                this.contentManager.discard("gpviewer.settings");
            }
        }

    }

    /**
     * Id of the first entry in view_id order. It falls back to 1 when the list is missing, empty
     * or the id is null.
     */
    final int getFirstViewId() {
        if (this.viewIdEntries != null && this.viewIdEntries.size() >= 1) {
            Integer viewId = ((Daotbl_viewid) this.viewIdEntries.get(0)).getCOLV_view_id();
            if (viewId != null) {
                return viewId;
            }
        }

        return 1;
    }

    /**
     * Any HTML view without the rotation option fixes the reader to portrait. Otherwise the
     * listener restores the orientation the viewer opened with.
     */
    private void checkPortraitLock() {
        Iterator iterator = this.viewIdEntries.iterator();

        Daotbl_viewid view;
        do {
            if (!iterator.hasNext()) {
                if (this.contentEventListener != null) {
                    this.contentEventListener.loadOpeningViewerOrientation();
                }

                return;
            }

            view = (Daotbl_viewid) iterator.next();
        } while (view.getCOLV_view() != VIEW_TYPE_HTML || this.htmlSettings.contains(ViewerOption.rotation));

        this.contentEventListener.onLvfFixPortrait();
    }

    // Reads the key=value options of html2.settings into htmlSettings.
    private void loadHtmlSettings() {
        DataBuffer htmlSettingTempBuffer = this.contentManager.readFile("html2.settings");
        // turn_page and reload_on_rotate are on by default, before the file is read, so they hold
        // even when the file is absent.
        this.htmlSettings.add(ViewerOption.turn_page);
        this.htmlSettings.add(ViewerOption.reload_on_rotate);
        if (htmlSettingTempBuffer != null) {
            BufferedReader init = new BufferedReader(new StringReader(htmlSettingTempBuffer.toString()));

            try {
                while (true) {
                    String lineStr = init.readLine();
                    if (lineStr == null) {
                        // At the end of the file, reload_on_rotate is dropped unless rotation
                        // ended up enabled.
                        if (!this.htmlSettings.contains(ViewerOption.rotation)) {
                            this.htmlSettings.remove(ViewerOption.reload_on_rotate);
                        }

                        init.close();
                        break;
                    }

                    String space = " ";
                    // Spaces are removed before splitting on =, so "zoom = true" becomes zoom and
                    // true. Later lines override earlier ones, values other than true or false
                    // leave the option unchanged, and unknown keys are ignored.
                    String[] linems = lineStr.replace(space, "").split("=");
                    if (linems[0].equals("rotate")) {
                        if (linems[1].equals("true")) {
                            this.htmlSettings.add(ViewerOption.rotation);
                        } else if (linems[1].equals("false")) {
                            this.htmlSettings.remove(ViewerOption.rotation);
                        }
                    } else if (linems[0].equals("zoom")) {
                        if (linems[1].equals("true")) {
                            this.htmlSettings.add(ViewerOption.zoom);
                        } else if (linems[1].equals("false")) {
                            this.htmlSettings.remove(ViewerOption.zoom);
                        }
                    } else if (linems[0].equals("viewport")) {
                        if (linems[1].equals("true")) {
                            this.htmlSettings.add(ViewerOption.viewport);
                        } else if (linems[1].equals("false")) {
                            this.htmlSettings.remove(ViewerOption.viewport);
                        }
                    } else if (linems[0].equals("touch_event")) {
                        if (linems[1].equals("true")) {
                            this.htmlSettings.add(ViewerOption.touch_event);
                        } else if (linems[1].equals("false")) {
                            this.htmlSettings.remove(ViewerOption.touch_event);
                        }
                    } else if (linems[0].equals("gesture_event")) {
                        if (linems[1].equals("true")) {
                            this.htmlSettings.add(ViewerOption.gesture_event);
                        } else if (linems[1].equals("false")) {
                            this.htmlSettings.remove(ViewerOption.gesture_event);
                        }
                    } else if (linems[0].equals("turn_page")) {
                        if (linems[1].equals("true")) {
                            this.htmlSettings.add(ViewerOption.turn_page);
                        } else if (linems[1].equals("false")) {
                            this.htmlSettings.remove(ViewerOption.turn_page);
                        }
                    } else if (linems[0].equals("reload_on_rotate")) {
                        if (linems[1].equals("true")) {
                            this.htmlSettings.add(ViewerOption.reload_on_rotate);
                        } else if (linems[1].equals("false")) {
                            this.htmlSettings.remove(ViewerOption.reload_on_rotate);
                        }
                    } else if (linems[0].equals("omf")) {
                        if (linems[1].equals("true")) {
                            this.htmlSettings.add(ViewerOption.omf);
                        } else if (linems[1].equals("false")) {
                            this.htmlSettings.remove(ViewerOption.omf);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Releases the session's buffer for the settings file once parsing is done.
            this.contentManager.discard("html2.settings");
        }

    }

    /**
     * Removes the child stored under previousViewId. openViewEntry calls it after shifting the
     * ids, so this is the outgoing child.
     */
    private void removeCurrentView() {
        this.contentLayout.removeView(this.viewCache.getView(this.previousViewId));
        this.viewCache.removeView(this.previousViewId);
    }

    /**
     * Returns null, so XMDF children get no database adapter.
     */
    private ListCache createXmdfDbHandle() {
        return null;
    }

    /**
     * Reads all big image rows, ordered by dsp_order and then level, from the per-view copy
     * BigImage<id>.db of the current view. It stores them under the adapter's table name, which
     * openViewEntry reads back through getTableNameCst.
     */
    private ListCache loadBigImageDbHandle() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        ListCache ret = new ListCache();
        Daotbl_bigimage adapter = new Daotbl_bigimage(this.getContext(), "BigImage" + this.getCurrentViewEntry().getCOLV_view_id() + ".db");
        ArrayList rows = adapter.selectAll("dsp_order,level");
        ret.putList(adapter.getTableName(), rows);
        return ret;
    }

    final Daotbl_viewid getCurrentViewEntry() {
        return this.findViewIdEntry(this.currentViewId);
    }

    /**
     * Needs an entry for currentViewId; with none open the call fails on null.
     */
    public int getCurrentViewType() {
        return this.getCurrentViewEntry().getCOLV_view();
    }

    /**
     * Always returns null; the view is loaded later through loadViewWithEffect.
     */
    public View openPage(int openViewId, BookmarkRecord position, int entranceMode) {
        this.loadViewWithEffect(openViewId, position, entranceMode, null);
        return null;
    }

    @Override
    public void onLayout(int orientation, int width, int height) {
        View secondView = this.getSecondView();
        if (secondView != null && secondView instanceof ViewHost) {
            ((ViewHost) secondView).configOrientationChanged(orientation, width, height);
        }
    }

    /**
     * Opens the content at rootPath. It enables JavaScript and exposes this object to page scripts
     * under the name kjViewerComp, then checks the content type and character code from the listed
     * names. If the package has kjroot.html, that page is loaded through the content provider, and
     * its script can call loadContentData. Otherwise loadContentData runs directly. Any failure is
     * wrapped as 90002.
     */
    @Override
    public void openPath(String rootPath, BookmarkRecord position) throws XmdfException2 {
        this.contentRootPath = rootPath;
        this.initialBookmark = position;
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        addJavascriptInterface(this, "kjViewerComp");

        try {
            String[] contentNames = ManagerBridge.listNames(this.contentRootPath);
            int cmcErrorCode;
            // openContentOrThrow always throws, so contentNames is non-null after this check.
            if (contentNames == null) {
                this.openContentOrThrow();
            }

            // The listed names are read by position: index 7 holds the content type and index 9
            // the character code.
            if (!this.isCTypeSupported(contentNames[7])) {
                Logger.warn("c-type  error!!");
                throw new XmdfException2(79007);
            }

            if (!ViewerUtil.isSupportedCharCode(contentNames[9])) {
                Logger.warn("CCS  error!!");
                throw new XmdfException2(71006, "90075");
            }

            // A negative result from open is logged, and openContentOrThrow then raises the
            // specific error.
            cmcErrorCode = this.contentManager.open(this.contentRootPath, DeviceCompat.getModelGroupIndex(this.getContext()));
            // Registers the session with XmdfFileProvider so provider URIs can serve files from
            // it; getPosition frees this registration.
            XmdfFileProvider.setContentManagerConnector(this.contentManager, this.contentManagerConnector);
            if (cmcErrorCode >= 0) {
                DataBuffer info = this.contentManager.readFile("kjroot.html");
                if (info != null) {
                    this.contentManager.discard("kjroot.html");
                    this.loadUrl("content://jp.co.welrirel.xmdffileprovider/" + this.contentRootPath + "/kjroot.html");
                } else {
                    this.loadContentData();
                }
            } else {
                Logger.warn("cmc open error:" + cmcErrorCode);
                this.openContentOrThrow();
            }
        } catch (Exception e) {
            throw new XmdfException2(71006, "90002", e);
        }
    }

    /**
     * Leaves the menu unchanged; onPrepareOptionMenu handles the enabling and titles.
     */
    @Override
    public void addMenu(MenuItemBuilder menu) {
    }

    /**
     * Returns true only when the position is in another view, which is then opened with entrance
     * mode 6. A position in the current view is passed to the child's jump and gives false, and so
     * does a null position.
     */
    @Override
    public boolean isSamePosition(BookmarkRecord position) {
        if (position != null) {
            if (position.getPage() != this.currentViewId) {
                this.openPage(position.getPage(), position, 6);
                return true;
            }

            View view = this.getSecondView();
            if (view != null && view instanceof ViewHost) {
                ((ViewHost) view).jump(position);
                return false;
            }
        }

        return false;
    }

    /**
     * Same walk as findViewToShow, but it opens the first supported entry with entrance mode 5 and
     * no bookmark. It returns false when the walk reaches the end of the list.
     */
    public boolean findAndOpenView(boolean forward) {
        int viewId = this.currentViewId;

        while (true) {
            Daotbl_viewid viewIdInfo = this.findEntryAfterId(viewId, forward);
            if (viewIdInfo == null) {
                return false;
            }

            if (this.isViewSupported(viewIdInfo)) {
                this.openPage(viewIdInfo.getCOLV_view_id(), null, 5);
                return true;
            }

            viewId = viewIdInfo.getCOLV_view_id();
        }
    }

    /**
     * Reads the view table from the copied root database and validates it, then loads the HTML
     * settings and decides the orientation lock. It posts cover creation on handler and queues
     * MSG_OPEN_VIEW behind it, so the covers exist before the first view opens.
     */
    @JavascriptInterface
    public void loadContentData() throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, XmdfException2 {
        this.prepareDatabaseFile(null, true);
        this.viewIdEntries = (new Daotbl_viewid(this.getContext())).selectAll("view_id");
        this.viewIdRecorder.validate(this.viewIdEntries);
        this.loadHtmlSettingFlag();
        this.loadHtmlSettings();
        this.checkPortraitLock();
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                BaseWebView.this.initCoverViews();
            }
        });
        this.handler.sendEmptyMessage(MSG_OPEN_VIEW);
    }

    /**
     * Removes the effect surface and lets the current child prepare before the close animation.
     */
    @Override
    public void beforeCloseAnimation() {
        this.removeEffectSurface();
        if (this.getSecondView() != null && this.getSecondView() instanceof ViewHost) {
            ((ViewHost) this.getSecondView()).beforeCloseAnimation();
        }

    }

    /**
     * Opens the entry's next_id view with entrance mode 1 and no bookmark. Without a next view, a
     * locked paging effect is disabled instead.
     */
    public void moveToNextView() {
        Daotbl_viewid currentViewInfo = this.getCurrentViewEntry();
        if (currentViewInfo != null && currentViewInfo.getCOLV_next_id() != null) {
            this.openPage(currentViewInfo.getCOLV_next_id(), null, 1);
        } else if (this.pagingEffect.isLocked()) {
            this.pagingEffect.setEnabled(false);
        }

    }

    /**
     * Cancels at most once until a new search call clears searchCancelled. It drops all queued
     * steps and lets the child cancel first. If the child does not handle it, the fallback is
     * chosen from the navigationMode field, not the argument. FIRST returns to the start, and NEXT
     * or PREV restore the last hit position. Always returns true.
     */
    @Override
    public boolean cancelSearch(int navigationMode) {
        if (this.searchCancelled) {
            return true;
        } else {
            this.searchCancelled = true;
            this.cancelPendingMessages();
            if (!((TextSearcher) this.getSecondView()).cancelSearch(navigationMode)) {
                switch (this.navigationMode) {
                    case SEARCH_MODE_FIRST:
                        this.restartFromStart();
                        break;
                    case SEARCH_MODE_NEXT:
                    case SEARCH_MODE_PREV:
                        boolean posChanged = false;

                        try {
                            posChanged = this.restoreBookmarkPosition();
                        } catch (XmdfException2 e) {
                            this.contentEventListener.onViewerException(new XmdfException2(76506, e));
                        }

                        if (posChanged) {
                            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(MSG_CANCEL_SEARCH));
                        }
                    default:
                }
            }

            return true;
        }
    }

    /**
     * Reopens the current entry with entrance mode 1 and no bookmark. Without an entry, a locked
     * paging effect is disabled instead.
     */
    public void reopenCurrentView() {
        Daotbl_viewid currentViewInfo = this.getCurrentViewEntry();
        if (currentViewInfo != null) {
            this.openPage(currentViewInfo.getCOLV_view_id(), null, 1);
        } else if (this.pagingEffect.isLocked()) {
            this.pagingEffect.setEnabled(false);
        }

    }

    @Override
    public void drawFillBackColor() {
        if (this.getSecondView() instanceof ViewHost) {
            ((ViewHost) this.getSecondView()).drawFillBackColor();
        }

    }

    /**
     * Opens the entry's prev_id view at a paging bookmark with rate 0. Without a previous view, a
     * locked paging effect is disabled instead.
     */
    public void moveToPrevView() {
        Daotbl_viewid currentViewInfo = this.getCurrentViewEntry();
        if (currentViewInfo != null && currentViewInfo.getCOLV_prev_id() != null) {
            BookmarkRecord position = this.createPageBookmark(currentViewInfo.getCOLV_prev_id(), 0, true);
            this.openPage(currentViewInfo.getCOLV_prev_id(), position, 1);
        } else if (this.pagingEffect.isLocked()) {
            this.pagingEffect.setEnabled(false);
        }

    }

    /**
     * Clears every search flag and queued step before the child ends its search. searchRound and
     * searchText are kept.
     */
    @Override
    public void endSearch() {
        this.searchFromStart = false;
        this.returningToStart = false;
        this.skipSearchMode = false;
        this.alertShownForward = false;
        this.alertShownBackward = false;
        this.cancelPendingMessages();
        ((TextSearcher) this.getSecondView()).endSearch();
    }

    @Override
    public void endSearchPalette() {
        ((TextSearcher) this.getSecondView()).endSearchPalette();
    }

    /**
     * Steps to the next supported view with entrance mode 5; movePreviousView does the same
     * backward.
     */
    public boolean moveNextView() {
        return this.findAndOpenView(true);
    }

    /**
     * The single-argument form clears the cancel flag and searches without the backward option.
     */
    @Override
    public boolean firstTextSearch(String text) {
        this.searchCancelled = false;
        return this.firstTextSearch(text, false);
    }

    /**
     * Queues MSG_SEARCH_PREV and ignores backward. searchRound resets unless a restart from the
     * start is in progress. The alerts reset when the new text is not a suffix of the old: after
     * abc, the text bc keeps them, while abd clears them.
     */
    @Override
    public boolean firstTextSearch(String text, boolean backward) {
        this.searchCancelled = false;
        if (!this.searchFromStart) {
            this.searchRound = 0;
        }

        if (this.searchText != null && !this.searchText.endsWith(text)) {
            this.alertShownForward = false;
            this.alertShownBackward = false;
        }

        this.searchText = text;
        this.messageHandler.sendEmptyMessage(MSG_SEARCH_PREV);
        return true;
    }

    public boolean movePreviousView() {
        return this.findAndOpenView(false);
    }

    @Override
    public int getBindind() {
        return ((NaviControl) this.getSecondView()).getBindind();
    }

    /**
     * Global rate of the current child: its local rate plus the scaled volumes of the views before
     * it. Without a child the rate is 0.
     */
    @Override
    public int getCurrentRate() {
        NaviControl naviView = (NaviControl) this.getSecondView();
        return naviView != null ? this.getVolumeOffset(naviView.getCurrentRate()) : 0;
    }

    @Override
    public Bitmap getEffectBitmap() {
        return this.getSecondView() == null ? null : ((ViewHost) this.getSecondView()).getEffectBitmap();
    }

    /**
     * Labels a 0-based global position. The position is shifted to 1-based and matched against
     * each entry's range, ends included, and %d in the caption becomes the offset inside the
     * entry. With rates 10 and 10, position 12 becomes 13 and falls in the second range, 10 to 20,
     * so %d becomes 3. Null when nothing matches.
     */
    @Override
    public String getLabel(int position) {
        position = position + 1;
        int wsum = 0;
        Iterator iterator = this.viewIdEntries.iterator();

        String label;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            Daotbl_viewid view = (Daotbl_viewid) iterator.next();
            label = view.getCOLV_caption();
            int rate = view.getCOLV_volume_num() / this.getViewScale(view);
            if (wsum <= position && position <= rate + wsum) {
                if (label != null && label.indexOf("%d") >= 0) {
                    label = label.replace("%d", Integer.toString(position - wsum));
                }

                return label;
            }

            wsum += rate;
        } while (true);
    }

    /**
     * Link of content list entry index. An entry the validator rejects against the view ids is
     * replaced by entry 0, and an index outside the list throws.
     */
    @Override
    public String getLinkString(int index) throws XmdfException2 {
        Daotbl_contentlist cl = (Daotbl_contentlist) this.loadContentList().get(index);
        if (!this.getPageHelper().accepts(this.getViewIdCache(), cl)) {
            cl = (Daotbl_contentlist) this.loadContentList().get(0);
        }

        return cl.getCOLV_link();
    }

    /**
     * Last 0-based page: the total of scaled volumes minus one, so 8 pages give 7.
     */
    @Override
    public int getMaxPage() {
        return this.countTotalPages(this.viewIdEntries) - 1;
    }

    /**
     * Captions of the content list in list order, with null captions as empty strings; built once
     * and then cached.
     */
    @Override
    public ArrayList getTableList() throws XmdfException2 {
        if (this.tableListCache == null) {
            this.tableListCache = new ArrayList();

            Daotbl_contentlist table;
            for (Iterator iterator = this.loadContentList().iterator(); iterator.hasNext(); this.tableListCache.add(table.getCOLV_caption() == null ? "" : table.getCOLV_caption())) {
                table = (Daotbl_contentlist) iterator.next();
            }
        }

        return this.tableListCache;
    }

    /**
     * Always 1.
     */
    @Override
    public int getWeight() {
        return 1;
    }

    /**
     * Returns the reading position and shuts the viewer down. The current child's page info is
     * taken out of the cache and converted first, while currentViewId and viewCache are still
     * valid. Then the views and copied files are closed and deleted, the WebView is destroyed, the
     * databases and provider connector are closed, kjroot.db is deleted and the session is reset.
     * While search UI is active, the pre-search bookmark is returned instead.
     */
    @Override
    public BookmarkRecord getPosition() {
        BookmarkRecord bookMarkData = this.toBookmarkRecord(this.viewCache.removeView(this.currentViewId));
        this.viewCache.closeAll();
        this.viewCache.deleteAllFiles();
        this.destroy();
        DaoFactory.closeDBAll();
        XmdfFileProvider.freeContentManagerConnector();
        File dbFile = this.getContext().getDatabasePath("kjroot.db");
        if (dbFile.exists()) {
            dbFile.delete();
        }

        if (this.contentManager != null) {
            this.contentManager.reset();
        }

        // hasPendingSearch runs before releaseViews because it needs textSearchEffectListener and
        // messageHandler, which releaseViews nulls.
        BookmarkRecord result = this.hasPendingSearch() ? this.lastBookmark : bookMarkData;
        this.releaseViews();
        this.contentManager = null;
        return result;
    }

    /**
     * True when the search panel is enabled or visible. As a side effect, that case also cancels
     * all queued search steps and restores the view.
     */
    public boolean hasPendingSearch() {
        boolean returnVal = false;
        if (this.textSearchEffectListener != null && (this.textSearchEffectListener.isEnabled() || this.textSearchEffectListener.isVisible())) {
            returnVal = true;
            this.cancelPendingMessages();
            this.showViewAgain();
        }

        return returnVal;
    }

    @Override
    public boolean isDispContents() {
        return this.getSecondView() instanceof ViewHost ? ((ViewHost) this.getSecondView()).isDispContents() : false;
    }

    /**
     * With a child open, the answer comes from the child and any stored request is cleared.
     * Without one, the request is stored for openViewEntry to check, and true is returned.
     */
    @Override
    public boolean isEnableForceOrientationLock(int orientation) {
        boolean ret;
        if (this.getSecondView() != null) {
            this.forcedOrientation = -1;
            ret = ((ViewHost) this.getSecondView()).isEnableForceOrientationLock(orientation);
        } else {
            ret = true;
            this.forcedOrientation = orientation;
        }

        return ret;
    }

    @Override
    public boolean isNowEffecting() {
        return this.effectController == null ? false : this.effectController.isShowing();
    }

    /**
     * The container always reports its page as finished.
     */
    @Override
    public boolean isOnPageFinished() {
        return true;
    }

    /**
     * Defaults to immediate removal when no child view is open.
     */
    @Override
    public boolean isRemoveJumpEffectBgImmediately() {
        View openView = this.getSecondView();
        return openView != null && openView instanceof ViewHost ? ((ViewHost) openView).isRemoveJumpEffectBgImmediately() : true;
    }

    /**
     * Creates contentLayout on first request. initCoverViews and openViewEntry add children to
     * this same layout.
     */
    @Override
    public View getFirstView() {
        if (this.contentLayout == null) {
            this.contentLayout = new FrameLayout(this.getContext());
        }

        return this.contentLayout;
    }

    /**
     * Jumps to a 0-based global page. The entry comes from findViewContaining with position + 1,
     * and the offset inside it from getPageOffsetInView with position. With rates 5 and 5,
     * position 5 gives the second view at offset 0, and position 4 gives the first at offset 4. A
     * position outside every view gives a null entry, and the failure is wrapped as 76101.
     */
    @Override
    public void jumpByRate(int position) throws XmdfException2 {
        BvaSession mgr = this.contentManager;

        try {
            if (mgr != null) {
                Daotbl_viewid openView = this.findViewContaining(position + 1);
                // A different view starts the jump effect with the child's back color, or white
                // without one. A same-view jump refreshes backColor first and marks the task as
                // not changing views.
                if (this.currentViewId != openView.getCOLV_view_id()) {
                    this.pageJumpEffect = this.createJumpTask(openView, true, MOVE_RATE);
                    this.pageJumpEffect.setJumpState(this.getPageOffsetInView(position));
                    ViewHost secondView = (ViewHost) this.getSecondView();
                    if (secondView != null) {
                        this.contentEventListener.startPageLinkJumpEffect(secondView.getBackColor(), this.pageJumpEffect);
                    } else {
                        this.contentEventListener.startPageLinkJumpEffect(-1, this.pageJumpEffect);
                    }
                } else {
                    ViewHost secondView = (ViewHost) this.getSecondView();
                    this.backColor = secondView != null ? secondView.getBackColor() : -1;
                    this.pageJumpEffect = this.createJumpTask(openView, false, MOVE_RATE);
                    this.pageJumpEffect.setJumpState(this.getPageOffsetInView(position));
                    this.contentEventListener.startPageLinkJumpEffect(this.backColor, this.pageJumpEffect);
                }

            }
        } catch (Exception e) {
            throw new XmdfException2(76101, e);
        }
    }

    /**
     * Jumps to the link of content list entry index, falling back to entry 0 like getLinkString.
     * It returns false without moving when the link is null or empty.
     */
    @Override
    public boolean jumpTable(int index) throws XmdfException2 {
        boolean ret = false;
        Daotbl_contentlist list = (Daotbl_contentlist) this.loadContentList().get(index);
        if (!this.getPageHelper().accepts(this.getViewIdCache(), list)) {
            list = (Daotbl_contentlist) this.loadContentList().get(0);
        }

        if (list.getCOLV_link() != null && !list.getCOLV_link().equals("")) {
            BookmarkRecord anchor = new BookmarkRecord();
            anchor.setPage(list.getCOLV_view_id());
            anchor.setLocator(list.getCOLV_link());
            this.jumpToBookmark(anchor);
            ret = true;
        }

        return ret;
    }

    /**
     * Jumps to the top of the first view that starts after the current rate. If there is none, the
     * listener shows the end of the content and false is returned.
     */
    @Override
    public boolean jumpToNextTopPage() {
        boolean ret = false;
        if (this.contentManager != null) {
            Daotbl_viewid viewIdInfo = this.findNextTopView();
            if (viewIdInfo != null) {
                this.pageJumpEffect = this.createJumpTask(viewIdInfo, true, MOVE_TOP);
                this.pageJumpEffect.setJumpState(0);
                ViewHost secondView = (ViewHost) this.getSecondView();
                if (secondView != null) {
                    this.contentEventListener.startPageLinkJumpEffect(secondView.getBackColor(), this.pageJumpEffect);
                } else {
                    this.contentEventListener.startPageLinkJumpEffect(-1, this.pageJumpEffect);
                }

                ret = true;
            } else if (this.contentEventListener != null) {
                this.contentEventListener.showContentEnd(this.naviMoveCompleteListener);
            }
        }

        return ret;
    }

    /**
     * Jumps to the end of the view before the current one, as found by findPreviousChapterView. If
     * there is none, a toast is shown and false is returned.
     */
    @Override
    public boolean jumpToPrevEndPage() {
        boolean ret = false;
        if (this.contentManager != null) {
            Daotbl_viewid viewIdInfo = this.findPreviousChapterView();
            if (viewIdInfo != null) {
                this.pageJumpEffect = this.createJumpTask(viewIdInfo, true, MOVE_END);
                this.pageJumpEffect.setJumpState(0);
                ViewHost secondView = (ViewHost) this.getSecondView();
                if (secondView != null) {
                    this.contentEventListener.startPageLinkJumpEffect(secondView.getBackColor(), this.pageJumpEffect);
                } else {
                    this.contentEventListener.startPageLinkJumpEffect(-1, this.pageJumpEffect);
                }

                ret = true;
            } else {
                DialogUtils.showToastResId(this.getContext(), ResourceIds.toast_no_prev_view);
            }
        }

        return ret;
    }

    /**
     * Current child from viewCache, or null after releaseViews has nulled the cache.
     */
    @Override
    public View getSecondView() {
        return this.viewCache == null ? null : this.viewCache.getView(this.currentViewId);
    }

    /**
     * Needs an open child, since the cast result is used without a check.
     */
    @Override
    public BookmarkRecord getCurrentPosition() {
        return this.toBookmarkRecord(((ViewHost) this.getSecondView()).getViewBookMarkData());
    }

    /**
     * Makes the effect surface visible again only when it is INVISIBLE; a GONE surface is left as
     * it is.
     */
    public void showCoverIfHidden() {
        EffectableSurfaceView surfaceView = this.pagingEffect.findSurfaceView(this.contentLayout);
        if (surfaceView != null && surfaceView.getVisibility() == View.INVISIBLE) {
            surfaceView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Jumps to the last page. findViewContaining is given the total page count, which is the upper
     * end of the last range. Another view starts a view-changing jump task. The current view
     * refreshes backColor and uses a same-view task.
     */
    @Override
    public void moveEnd() {
        if (this.contentManager != null) {
            Daotbl_viewid openView = this.findViewContaining(this.countTotalPages(this.viewIdEntries));
            if (this.currentViewId != openView.getCOLV_view_id()) {
                this.pageJumpEffect = this.createJumpTask(openView, true, MOVE_END);
                this.pageJumpEffect.setJumpState(0);
                ViewHost secondView = (ViewHost) this.getSecondView();
                if (secondView != null) {
                    this.contentEventListener.startPageLinkJumpEffect(secondView.getBackColor(), this.pageJumpEffect);
                } else {
                    this.contentEventListener.startPageLinkJumpEffect(-1, this.pageJumpEffect);
                }
            } else {
                // Both ids end up equal here, because the target is the current view.
                this.previousViewId = this.currentViewId;
                this.currentViewId = openView.getCOLV_view_id();
                View shownView = this.getSecondView();
                if (shownView != null && shownView instanceof ViewHost) {
                    this.backColor = ((ViewHost) shownView).getBackColor();
                } else if (shownView == null) {
                    shownView = this.viewCache.getView(this.currentViewId);
                    if (shownView instanceof ViewHost) {
                        this.backColor = ((ViewHost) shownView).getBackColor();
                    }
                }

                this.pageJumpEffect = this.createJumpTask(openView, false, MOVE_END);
                this.pageJumpEffect.setJumpState(0);
                this.contentEventListener.startPageLinkJumpEffect(this.backColor, this.pageJumpEffect);
            }
        }

    }

    @Override
    public boolean moveNext() {
        View nextView = this.getSecondView();
        return nextView != null && nextView instanceof NaviControl ? ((NaviControl) nextView).moveNext() : false;
    }

    @Override
    public boolean movePrev() {
        View prevView = this.getSecondView();
        return prevView != null && prevView instanceof NaviControl ? ((NaviControl) prevView).movePrev() : false;
    }

    /**
     * Jumps to the first page through findViewContaining(1), which is the first entry with at
     * least one scaled page. Otherwise it behaves like moveEnd.
     */
    @Override
    public void moveTop() {
        if (this.contentManager != null) {
            Daotbl_viewid openView = this.findViewContaining(1);
            if (this.currentViewId != openView.getCOLV_view_id()) {
                this.pageJumpEffect = this.createJumpTask(openView, true, MOVE_TOP);
                this.pageJumpEffect.setJumpState(0);
                ViewHost secondView = (ViewHost) this.getSecondView();
                if (secondView != null) {
                    this.contentEventListener.startPageLinkJumpEffect(secondView.getBackColor(), this.pageJumpEffect);
                } else {
                    this.contentEventListener.startPageLinkJumpEffect(-1, this.pageJumpEffect);
                }
            } else {
                this.previousViewId = this.currentViewId;
                this.currentViewId = openView.getCOLV_view_id();
                View shownView = this.getSecondView();
                if (shownView != null && shownView instanceof ViewHost) {
                    this.backColor = ((ViewHost) shownView).getBackColor();
                } else if (shownView == null) {
                    shownView = this.viewCache.getView(this.currentViewId);
                    if (shownView instanceof ViewHost) {
                        this.backColor = ((ViewHost) shownView).getBackColor();
                    }
                }

                this.pageJumpEffect = this.createJumpTask(openView, false, MOVE_TOP);
                this.pageJumpEffect.setJumpState(0);
                this.contentEventListener.startPageLinkJumpEffect(this.backColor, this.pageJumpEffect);
            }
        }

    }

    /**
     * Returns the adapter created in the constructor rather than a view.
     */
    @Override
    public XmdfSoundHost getEffectView() {
        return this.paletteNaviHolder;
    }

    /**
     * Refreshes the scale table and the cached total. countTotalPages returns any nonzero cached
     * value unchanged, so the total is only summed while it is still 0.
     */
    @Override
    public void naviActivated(NaviPalet palet) {
        this.loadViewTypeSizes();
        this.totalPageCount = this.countTotalPages(this.viewIdEntries);
    }

    /**
     * Enables effects, remembers who to notify, takes the child's back color and starts the
     * page-link jump with a fresh JumpEffectListener. This needs an open child.
     */
    @Override
    public void naviFinished(NaviFinishedListener nfl) {
        EffectController.enable();
        this.naviTarget = nfl;
        this.backColor = ((ViewHost) this.getSecondView()).getBackColor();
        this.startPageLinkJump(new JumpEffectListener(this));
    }

    @Override
    public boolean nextTextSearch(String text) {
        this.searchCancelled = false;
        return this.nextTextSearch(text, false);
    }

    /**
     * Queues MSG_SEARCH_FIRST and ignores backward; the search runs when messageHandler processes
     * it.
     */
    @Override
    public boolean nextTextSearch(String text, boolean backward) {
        this.searchText = text;
        this.returningToStart = false;
        this.messageHandler.sendEmptyMessage(MSG_SEARCH_FIRST);
        return true;
    }

    public boolean hasThumbnails() throws XmdfException2 {
        return this.loadThumbnailList().size() > 0;
    }

    /**
     * This and the following lifecycle and menu hooks pass the call on to the current child when
     * it implements ViewHost, and do nothing otherwise.
     */
    @Override
    public void onEndPalet(boolean push) {
        View openView = this.getSecondView();
        if (openView != null && openView instanceof ViewHost) {
            ((ViewHost) openView).onEndPalet(push);
        }

    }

    @Override
    public void onHideMenu() {
        View openView = this.getSecondView();
        if (openView != null && openView instanceof ViewHost) {
            ((ViewHost) openView).onHideMenu();
        }

    }

    @Override
    public void onPause() {
        View openView = this.getSecondView();
        if (openView != null && openView instanceof ViewHost) {
            ((ViewHost) openView).onPause();
        }

    }

    /**
     * Item 1 is enabled only when thumbnails exist, and item 23 follows canUndo with a title that
     * reflects showCallButton. The child may then adjust the menu and decide the result.
     * addMenuItems runs last, so its disabling of item 24 wins. A thumbnail loading error is
     * reported, and the result stays true.
     */
    @Override
    public boolean onPrepareOptionMenu(MenuItemBuilder menu) {
        boolean ret = true;

        try {
            menu.setItemEnabled(1, this.hasThumbnails());
            menu.setItemEnabled(23, this.canUndo);
            if (this.showCallButton) {
                menu.setItemTitleResource(23, ResourceIds.menu_call_button_shown);
            } else {
                menu.setItemTitleResource(23, ResourceIds.menu_call_button_hidden);
            }

            View openView = this.getSecondView();
            if (openView != null && openView instanceof ViewHost) {
                ret = ((ViewHost) openView).onPrepareOptionMenu(menu);
            }

            this.addMenuItems(menu);
        } catch (XmdfException2 e) {
            this.contentEventListener.onViewerException(e);
        }

        return ret;
    }

    @Override
    public void onResume() {
        View openView = this.getSecondView();
        if (openView != null && openView instanceof ViewHost) {
            ((ViewHost) openView).onResume();
        }

    }

    @Override
    public boolean onShowMenu() {
        boolean ret = true;
        View openView = this.getSecondView();
        if (openView != null && openView instanceof ViewHost) {
            ret = ((ViewHost) openView).onShowMenu();
        }

        return ret;
    }

    @Override
    public void onStartPalet() {
        View openView = this.getSecondView();
        if (openView != null && openView instanceof ViewHost) {
            ((ViewHost) openView).onStartPalet();
        }

    }

    @Override
    public void onThumbnailOpen() {
        View openView = this.getSecondView();
        if (openView != null && openView instanceof ViewHost) {
            ((ViewHost) openView).onThumbnailOpen();
        }

    }

    /**
     * Toggles the call button rather than pausing: it flips showCallButton, shows the matching
     * toast and pushes the state to the child.
     */
    @Override
    public void pause() {
        this.showCallButton = !this.showCallButton;
        if (this.showCallButton) {
            DialogUtils.showToastResId(this.getContext(), ResourceIds.toast_call_button_shown);
        } else {
            DialogUtils.showToastResId(this.getContext(), ResourceIds.toast_call_button_hidden);
        }

        this.updateCallButtonState();
    }

    @Override
    public boolean prevTextSearch(String text) {
        this.searchCancelled = false;
        return this.prevTextSearch(text, false);
    }

    /**
     * Queues MSG_JUMP_END when backward is set and MSG_JUMP_TOP otherwise.
     */
    @Override
    public boolean prevTextSearch(String text, boolean backward) {
        this.searchText = text;
        this.returningToStart = false;
        if (backward) {
            this.messageHandler.sendEmptyMessage(MSG_JUMP_END);
        } else {
            this.messageHandler.sendEmptyMessage(MSG_JUMP_TOP);
        }

        return true;
    }

    /**
     * Passes the call on only to children implementing Resumable.
     */
    @Override
    public void resume() {
        View openView = this.getSecondView();
        if (openView != null && openView instanceof Resumable) {
            ((Resumable) openView).resume();
        }

    }

    /**
     * Only HtmlWebView children open a menu from a key press.
     */
    public void openMenuFromKey() {
        View openView = this.getSecondView();
        if (openView instanceof HtmlWebView) {
            ((HtmlWebView) openView).menuFromKey();
        }

    }

    /**
     * Reopens a saved position with entrance mode 5 and queues MSG_JUMP_RATE. After a cancel, the
     * target is the last hit in searchStartBookmark. Otherwise the flags are set so the next step
     * restarts as a first search from lastBookmark, and both alerts are cleared. Errors are
     * reported, not thrown.
     */
    @Override
    public void returnStartPos() {
        if (this.searchCancelled) {
            try {
                this.openPage(this.searchStartBookmark.getPage(), this.searchStartBookmark, 5);
                this.messageHandler.sendEmptyMessage(MSG_JUMP_RATE);
            } catch (Exception e) {
                this.contentEventListener.onViewerException(new XmdfException2(76506, e));
            }
        } else {
            this.searchFromStart = true;
            this.returningToStart = true;
            this.alertShownForward = false;
            this.alertShownBackward = false;

            try {
                this.openPage(this.lastBookmark.getPage(), this.lastBookmark, 5);
                this.messageHandler.sendEmptyMessage(MSG_JUMP_RATE);
            } catch (Exception e) {
                this.contentEventListener.onViewerException(new XmdfException2(76506, e));
            }
        }

    }

    @Override
    public void setBookMarkManagerListener(BookMarkListener bookMarkManagerListener) {
        this.bookMarkManagerListener = bookMarkManagerListener;
    }

    @Override
    public void setContentEventListener(ContentEventListener contentEventListener) {
        this.contentEventListener = contentEventListener;
    }

    @Override
    public boolean setDirection() {
        return ((ViewHost) this.getSecondView()).setDirection();
    }

    @Override
    public void setNaviListener(NaviListener naviListener) {
        this.naviListener = naviListener;
    }

    /**
     * Stored as well as set on the current child; openViewEntry clears it on an outgoing child and
     * reattaches it to new children in entrance mode 4.
     */
    @Override
    public void setNaviMoveCompleteListener(NaviMoveCompleteListener listener) {
        this.naviMoveCompleteListener = listener;
        View openView = this.getSecondView();
        if (openView != null && openView instanceof NaviControl) {
            ((NaviControl) openView).setNaviMoveCompleteListener(listener);
        }

    }

    /**
     * The incoming listener is ignored; children get the settingChangeListener created in the
     * constructor.
     */
    @Override
    public void setSettingChangeListener(ViewCallback settingChangeListener) {
    }

    @Override
    public void setTextSearchEffectListener(OptionPanel textSearchEffectListener) {
        this.textSearchEffectListener = textSearchEffectListener;
    }

    @Override
    public void showBookMarkIcon() {
        if (this.getSecondView() instanceof ViewHost) {
            ((ViewHost) this.getSecondView()).showBookMarkIcon();
        }

    }

    /**
     * Captures the position before searching into lastBookmark and seeds searchStartBookmark with
     * it, so returnStartPos, getPosition and a cancel can get back to it.
     */
    @Override
    public void startSearch() {
        this.lastBookmark = this.toBookmarkRecord(((ViewHost) this.getSecondView()).getViewBookMarkData());
        this.saveBookmarkText();
        ((TextSearcher) this.getSecondView()).startSearch();
    }

    /**
     * Needs an open child; the palette belongs to that child.
     */
    @Override
    public void startSearchPalette() {
        ((TextSearcher) this.getSecondView()).startSearchPalette();
    }
}
