/*
 * Shows an XMDF book inside a frame layout by stacking an XmdfDrawView, driven through an
 * XmdfUIBase, under an EffectIconView, with a MediaManager beside them. The constructors build the
 * views and wire touch, key, size and vibration listeners once, but the XMDF core is started
 * lazily by the first openBook and torn down by releaseBook, with the initialized flag tracking
 * which state applies. openBook fills a fresh FontInfo with fixed layout values plus the user's
 * magnify and ruby settings, opens the path, then caches the paging direction the engine reports.
 * Navigation calls such as jumpToBookMark and goPrevHistory do nothing while no book is open.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.LtxCharPitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchSizeInfo;
import jp.co.welrirel.android.xmdf.MediaControlCommandListener;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.android.xmdf.app.MediaManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;
import jp.co.welrirel.android.xmdf.depend.VibrationListenerImpl;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.util.CancelAwareGestureDetector;

public class SearchResultXMDFView extends FrameLayout {
    /**
     * Base font size in the engine's units; applyFontInfo converts it to a device-dependent size
     * through FontInfoManager before use.
     */
    private static final int FONT_SIZE_DEFAULT = 24;
    private static final int FLICK_MIN_DISTANCE = 50;
    private static final int FLICK_MAX_DURATION = 500;
    XmdfDrawView drawView;
    XmdfUIBase xmdfUi = null;
    /**
     * True only between initXmdfCore and releaseBook, so the core is neither started twice nor
     * destroyed twice.
     */
    private boolean initialized = false;
    /**
     * Cached paging direction; holds true until the first openBook or refreshDirection reads the
     * real value from the engine's font info.
     */
    boolean direction = true;
    GestureDetector gestureDetector = null;
    OnTouchListener touchListener = null;
    ContentEventListener contentEventListener = null;
    DialogInterface.OnClickListener searchFlowClickListener = null;
    String currentBookPath = null;
    MediaManager mediaManager;
    EffectIconView effectIconView = null;

    /**
     * These listener fields are initialised after super() returns and before initViews runs, so
     * setupListeners and the gesture detector already receive non-null objects.
     */
    private View.OnTouchListener drawTouchListener = new XmdfTouchScrollListener(this);
    private GestureDetector.SimpleOnGestureListener gestureListener = new XmdfGestureListener(this);
    private XmdfSurface.OnXMDFSurfaceListener surfaceListener = new XmdfSurfaceSizeListener(this);

	private OnKeyListener keyListener = new XmdfKeyListener(this);
	/**
	 * Created anew on every openBook and set to null again by releaseBook, so each opened book
	 * gets its own media listener.
	 */
	private MediaControlCommandListener mediaControlListener;

    /**
     * Constructor
     * @param context Context
     */
    public SearchResultXMDFView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Constructor
     * @param context Context
     * @param attrs AttributeSet
     */
    public SearchResultXMDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Setting font information.
     * @param fontInfo FontInfo
     */
    private void applyFontInfo(FontInfo fontInfo) {
        XMDFView.setFontInfoBase(fontInfo);

        // The float result is truncated to an int, and the byte cast below keeps only its low 8
        // bits, so the size index matches the base size only for values up to 127.
        int baseFontSize = (int) FontInfoManager.getSizeFromBaseFontSize(this.getContext(), (float) FONT_SIZE_DEFAULT);
        fontInfo.setCharSizeIndex((byte) baseFontSize);
        fontInfo.setBaseFontSize(baseFontSize);

        LtxCharPitchDataInfo ltxCharPitchDataInfo = new LtxCharPitchDataInfo(new int[] { 0 }, 0);
        LtxLinePitchSizeInfo ltxLinePitchSizeInfo = new LtxLinePitchSizeInfo(0, 0, 130, 250);
        LtxLinePitchDataInfo ltxLinePitchDataInfo = new LtxLinePitchDataInfo(new LtxLinePitchSizeInfo[] { ltxLinePitchSizeInfo }, 0, 25, 25);

        fontInfo.setLtxCharPitchDataInfo(ltxCharPitchDataInfo);
        fontInfo.setLtxLinePitchDataInfo(ltxLinePitchDataInfo);

        // Mode 0 gives a 100 rate and mode 1 gives 200; any other mode leaves whatever rate a new
        // FontInfo starts with.
        if (SettingsManager.getInstance().getMagnifyMode() == 0) {
        	fontInfo.setMagnifyRate(100);
        } else if (SettingsManager.getInstance().getMagnifyMode() == 1) {
        	fontInfo.setMagnifyRate(200);
        }

        fontInfo.setRubyFlag(SettingsManager.getInstance().isRubyVisible());
        fontInfo.setBoldFlag(false);
        fontInfo.setDispFlowTitleFlag(0);
        // The direction requested here is false, but openBook reads the direction back from the
        // engine after bookOpen, so the cached value follows the engine, not this line.
        fontInfo.setDirection(false);
        fontInfo.setBackgroundColor(0x00FFFFFF);
        fontInfo.setForegroundColor(0x00000000);
        fontInfo.setLinkColor(0x000000FF);
    }

    /**
     * Initialization
     */
    private void initViews() {
        // Order matters: XmdfUIBase wraps the draw view, setupListeners needs xmdfUi, and the
        // effect view is added after the draw view so FrameLayout draws it on top.
        this.drawView = new XmdfDrawView(this.getContext());
        this.drawView.setFocusable(true);
        this.drawView.setFocusableInTouchMode(true);
        this.xmdfUi = new XmdfUIBase(this.drawView, null);
        setupListeners();
        this.gestureDetector = new CancelAwareGestureDetector(this.getContext(), gestureListener);

        this.addView(this.drawView);

        this.effectIconView = new EffectIconView(this.getContext());
        this.addView(this.effectIconView);

        this.mediaManager = new MediaManager(this.getContext());
    }

    /**
     * Initialization Xmdf lib.
     */
    private void initXmdfCore() {
        // The flag is raised before the core starts, so releaseBook will also try to destroy a
        // core whose start failed partway.
        this.initialized = true;
        this.xmdfUi.initializeXmdfCore();
        this.drawView.setEnabled(true);
        this.xmdfUi.setDrawBlockLayout(false);
        if (this.mediaManager != null) {
        	this.mediaManager.initialize();
        }
    }

    /**
     * Setting Listeners.
     */
    private void setupListeners() {
        this.xmdfUi.setVibrationListener(new VibrationListenerImpl((Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE)));
        this.xmdfUi.setOnSizeChangedListener(this.surfaceListener);
        // Media extracted from books is written under the app's private files directory.
        this.xmdfUi.setOutPutMediaFileDir(this.getContext().getFilesDir().getPath());
        this.xmdfUi.setOnTouchListener(this.drawTouchListener);
        this.xmdfUi.setOnKeyListener(this.keyListener);
    }

    /**
     * Book release
     */
    public void releaseBook() {
        // Does nothing unless the core was started; the draw view is disabled before destroyAll so
        // it takes no input during teardown, and clearing the flag makes the next openBook start
        // the core again.
        if (this.initialized) {
            this.drawView.setEnabled(false);
            this.initialized = false;
            this.xmdfUi.destroyAll();
            if (this.mediaManager != null) {
            	this.mediaManager.releaseMemory();
            }

            this.mediaControlListener = null;
        }
    }

    /**
     * Book opens.
     *
     * @param path Book path
     * @param bookTitle Book title
     * @param flowTitle Flow title
     * @param bookMark Current BookMark information
     */
    public void openBook(String path, String bookTitle, String flowTitle, BookMark bookMark) {
        // An open book is released first; that also clears initialized, so the check below
        // restarts the core for the new book.
        if (this.xmdfUi.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN) {
            this.releaseBook();
        }

        // The media listener is registered before the core starts and before the book opens, so
        // commands from the new book reach the current listener.
        this.mediaControlListener = new XmdfMediaControlListener(this);
        this.xmdfUi.setMediaControlCommandListener(this.mediaControlListener);

        if (!this.initialized) {
            this.initXmdfCore();
        }

        FontInfo fontInfo = new FontInfo();
        applyFontInfo(fontInfo);
        this.currentBookPath = path;
        this.xmdfUi.bookOpen(path, bookTitle, flowTitle, bookMark, fontInfo, null, 0);
        // Direction is read after bookOpen so the cache reflects what the engine applied for this
        // book.
        direction = this.xmdfUi.getFontInfo().getDirection();
    }

    /**
     * Jump to bookmark.
     * @param bookMark BookMark information.
     */
    public void jumpToBookMark(BookMark bookMark) {
        // Calls made while no book is open are ignored, so the page controller is reached only for
        // an open book.
        if (this.xmdfUi.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN) {
            this.xmdfUi.getPageController().jumpToBookMark(bookMark);
        }
    }

    /**
     * @return paging flag(L to R or R to L)
     */
    public boolean getDirection() {
        return this.direction;
    }

    /**
     * @return Paging flag(L to R or R to L)
     */
    public boolean refreshDirection() {
        // Unlike getDirection, this re-reads the engine's font info, so it picks up changes made
        // after openBook.
        this.direction = this.xmdfUi.getFontInfo().getDirection();
        return this.direction;
    }

    /**
     * @return True this viewer can turn to previous line
     */
    public boolean canTurnPrevLine() {
        return this.xmdfUi.isEnableTurnPrevLine();
    }

    /**
     * Go to previous history.
     */
    public void goPrevHistory() {
        if (this.xmdfUi.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN){
            this.xmdfUi.getPageController().prevHistory();
        }
    }

    /**
     * Setting content event listener
     * @param contentEventListener content event listener
     */
    public void setContentEventListener(ContentEventListener contentEventListener) {
        this.contentEventListener = contentEventListener;
        // The listener is also forwarded to the media manager so media events reach the same
        // receiver as content events.
        if (this.mediaManager != null) {
            this.mediaManager.setContentEventListener(contentEventListener);
        }
    }

    /**
     * SetImageViewMode flag.
     * @param isImage image view mode
     */
    public void setImageViewMode(boolean isImage) {
        this.drawView.setImageViewMode(isImage);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // The listener is kept in touchListener as well as installed on the layout.
        this.touchListener = l;
    }

    /**
     * Setting search flow change click listener
     * @param searchFlowClickListener OnClickListener
     */
    public void setSearchFlowOnClickListener(DialogInterface.OnClickListener searchFlowClickListener) {
        this.searchFlowClickListener = searchFlowClickListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility is passed to the draw view explicitly as well as to this layout.
        this.drawView.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    public void setZoder() {
        // Places the draw view's surface in the media-overlay layer, which sits above a normal
        // surface and below the window.
        this.drawView.setZOrderMediaOverlay(true);
    }
}
