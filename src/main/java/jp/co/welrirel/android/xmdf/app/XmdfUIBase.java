/*
 * Wraps a BookView core and its drawing, image-decoding, timer and indicator helpers behind one
 * facade that the view layer calls. initializeXmdfCore builds the core and reuses any helpers that
 * already exist. bookOpen opens content and caches the open parameters, and destroyAll followed by
 * resumeBookView tears the core down and rebuilds it from that cache. Most calls first check
 * mBookView and otherwise return a neutral value such as null, 0, -1 or false. Body search can run
 * in slices: a partial result saves its parameters and queues MSG_ID_SEARCH_BODY_RESTART on
 * mHandler, and searchBodyRestart resumes from them until a hit or miss reaches the listener.
 * Listener setters mostly just store references, and updateListener pushes them into the BookView.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import jp.co.welrirel.android.xmdf.BackLightRequestListener;
import jp.co.welrirel.android.xmdf.BookConfig;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookOpenInfo;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.ComicController;
import jp.co.welrirel.android.xmdf.ContentInfo;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.GaijiImage;
import jp.co.welrirel.android.xmdf.KeyControlListener;
import jp.co.welrirel.android.xmdf.KeyController;
import jp.co.welrirel.android.xmdf.MediaControlCommandListener;
import jp.co.welrirel.android.xmdf.PageController;
import jp.co.welrirel.android.xmdf.PointerController;
import jp.co.welrirel.android.xmdf.PreviewDispInfo;
import jp.co.welrirel.android.xmdf.ScrollUpdateListener;
import jp.co.welrirel.android.xmdf.SearchDisplayInfo;
import jp.co.welrirel.android.xmdf.SearchResultInfo;
import jp.co.welrirel.android.xmdf.SearchResultListInfo;
import jp.co.welrirel.android.xmdf.SimpleBookInfo;
import jp.co.welrirel.android.xmdf.VibrationRequestListener;
import jp.co.welrirel.android.xmdf.XmdfException;
import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;
import jp.co.welrirel.android.xmdf.depend.IndicatorListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.listener.Refreshable;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfDictView;

public class XmdfUIBase {
	
	public static final byte STATE_SELECT_DISPLAY_NO = 4;
	public static final int MAX_SEARCH_LENGTH = 255;

	/**
	 * Values returned by getContentsType, chosen from bits of the core's active contents info.
	 */
	public static final byte CONTENTS_TYPE_NONE = 0;
	public static final byte CONTENTS_TYPE_BODY = 1;
	public static final byte CONTENTS_TYPE_SEARCH = 2;
	public static final byte CONTENTS_TYPE_WORD = 3;
	public static final byte CONTENTS_TYPE_COMIC = 4;

	public static final int MARK_PERMIT_TYPE_NONE = 0;
	public static final int MARK_PERMIT_TYPE_MASKON = 1;
	public static final int MARK_PERMIT_TYPE_UNLIMITED = 2;

	/**
	 * Results of getLayoutSizeCheck; PORTRAIT and LANDSCAPE name the layout rect's orientation
	 * when it differs from the current rect.
	 */
	public static final int CHECK_RECT_AGREEMENT = 0;
	public static final int CHECK_RECT_PORTRAIT = 1;
	public static final int CHECK_RECT_LANDSCAPE = 2;
	
	/**
	 * Start-position values passed to BookView.searchBodyNextPrev; the boolean overloads map true
	 * to SEARCHBODY_RUBY and false to SEARCHBODY_DEFAULT.
	 */
	public static final int SEARCHBODY_DEFAULT = 0;
	public static final int SEARCHBODY_RUBY = 1;
	public static final int PAGE_MOVE_AMOUNT = 16;

	// UI 状態
	private static final int UI_STATE_IDLE = 0;    // アイドル状態
	/**
	 * mUiBaseState becomes UI_STATE_SEARCHING only when a body search returns a partial result,
	 * and returns to idle through clearSearchDivParam.
	 */
	private static final int UI_STATE_SEARCHING = 1; // 本文検索中
	
	// ハンドラメッセージ
	static final int MSG_ID_SEARCH_BODY_RESTART = 1;
	/** 辞書検索リストの表示を更新する */
	static final int MSG_ID_UPDATE_DICT_SEARCH_LIST = 2;

	/**
	 * Normalized body-search results built from the core's raw bit flags; HIT wins over SEARCHING
	 * when both bits are present.
	 */
	public static final int SEARCH_BODY_RESULT_NONE = 0;
	public static final int SEARCH_BODY_RESULT_HIT = 1;
	public static final int SEARCH_BODY_RESULT_SEARCHING = 2;

	public static final byte STATE_AREA_COPY_NOT_START = (byte) 0;
	public static final byte STATE_AREA_COPY_START = (byte) 1;
	public static final byte STATE_AREA_COPY_END = (byte) 2;
	public static final byte STATE_SELECT_DISPLAY_YES = (byte) 3;
	public static final byte STATE_SEARCH_RESULT = (byte) 5;

	public static final String ZBK_EXTENSION = ".zbk";
	
	/**
	 * Largest gap, in dpi, allowed between xdpi and densityDpi or ydpi before getDpi falls back to
	 * densityDpi.
	 */
	private static final float DPI_CORRECTION_RANGE = 79;
	/**
	 * Sentinel meaning the static dpi cache has not been measured yet; getDpi replaces it on first
	 * use.
	 */
	private static final float NO_DPI_ANALYZE = 0;
	
	/**
	 * Null before initializeXmdfCore and after destroyAll or releaseMemory; nearly every public
	 * method checks it first.
	 */
	protected BookView mBookView = null;
	/**
	 * Created once by initializeXmdfCore; destroyAll destroys it but keeps the reference, so the
	 * next initializeXmdfCore reuses the same object.
	 */
	XmdfImageDecoder mXmdfImageDecoder = null;
	/**
	 * Receives indicator events from the core; border status, flow kinds and page-turn
	 * availability are all read back from it.
	 */
	private IndicatorListenerImpl mIndicatorListener = null;
	private XmdfTimer mXmdfTimer = null;
	private VibrationRequestListener mVibrator = null;
	private MediaControlCommandListener mMediaListener = null;
	private BackLightRequestListener mBackLightListener = null;
	/**
	 * Drawing helper that owns the forward and back canvases; destroyAll only releases its bitmap,
	 * so initializeXmdfCore reuses it afterwards.
	 */
	XmdfDraw mXmdfSurfaceView = null;
	/**
	 * The view passed to the constructor; it stays non-null until releaseMemory clears it.
	 */
	XmdfDrawView mXmdfSurface = null;
	private OnXmdfExceptionListener mOnXmdfExceptionListener = null;
	private ScrollUpdateListener mScrollUpdateListener = null;
	private KeyControlListener mKeyControlListener = null;
	/**
	 * Passed to BookView.setActiveObject by updateListener.
	 */
	private String mOutPutMediaFileDir;
	
	// ブックに関するパラメータ
	private static float mDpi = 0;
	/**
	 * Application-level switch that isFontSizeChangable combines with content-type, state and
	 * BookConfig checks.
	 */
	private boolean mIsEnableFontSizeChange = true;
	/**
	 * This and the following open parameters are recorded by the last successful bookOpen, reused
	 * by resumeBookView after destroyAll, and cleared by releaseMemory.
	 */
	private String mOpenContentsPath = null;
	private String mOpenPassword = null;
	private int mOpenType = 0;
	/**
	 * Starts as the bookmark given to bookOpen and is replaced by the one BookView.close returns
	 * in bookClose, so resumeBookView reopens at the closing position.
	 */
	private BookMark mBookMark = null;
	private FontInfo mFontInfo;
	private String mRootFileName;
	/**
	 * The rect actually used by the last bookOpen, which is the full canvas size when the caller
	 * passed null.
	 */
	private Rect mXmdfRect = null;
	/**
	 * Single-entry cache for getContentInfo, keyed by contents path only.
	 */
	private ContentInfo mContentInfo = null;
	private String mContentInfoFileName = null;
	/**
	 * True while the core draws into the back canvas; setBackCanvas and setForwardCanvas toggle it
	 * so each switch calls setOutputImage once.
	 */
	private boolean mXmdfBackDrawing = false;

	boolean mIsEnableGetSearchResult = false;
	SearchResultInfo mSearchResultInfo;
	/**
	 * Optional dictionary search view; when set, window-rect changes are mirrored to it and
	 * updateDictSearchListView refreshes it.
	 */
	XmdfDictView mXmdfDictSearchView;
	/**
	 * Parameters of a body search that returned a partial result, reused by searchBodyRestart and
	 * reset when the search ends or is cleared.
	 */
	private SearchBodyParams mSearchBodyInfo = new SearchBodyParams();
	private int mUiBaseState = UI_STATE_IDLE;
	/**
	 * True only for the duration of a pressLineKey call that started in the search-flow top state.
	 */
	boolean mIsSearchTopPressLine = false;
	
	/**
	 * Copy of the position being released; it is set only while releasePointer runs, so callbacks
	 * raised during that call can read it through getReleasePointerPoint.
	 */
	private Point mPoint;
	
	// 段組指定
	private boolean mIsEnableAutoSetColumnCenterSpread = false;
	/**
	 * Last column-center-spread value taken from a FontInfo whose flag has bit 0x800000 set;
	 * isSetCoreColumnCenterSpread reports it.
	 */
	private boolean mIsSetColumnCenterSpread = false;
	
	/**
	 * Application listener stored by setXMDFDrawListener; initializeXmdfCore registers
	 * mXmdfDrawListenerWithUiBase with XmdfDraw, not this field.
	 */
	XmdfDraw.XMDFDrawListener mXmdfDrawListener;
	/**
	 * The listener actually registered with XmdfDraw in initializeXmdfCore, built around this
	 * instance.
	 */
	private XmdfDraw.XMDFDrawListener mXmdfDrawListenerWithUiBase = new DrawListenerForwarder(this);

	/**
	 * Handed to the dictionary view in setXmdfDictSearchView; it is built around this instance.
	 */
	private DictSearchRequestListener mDictSearchRequestListener = new DictSearchRequestHandler(this);
	
	/**
	 * Shared with XmdfDraw, XmdfImageDecoder and XmdfTimer when they are created, and carries the
	 * search-restart and dictionary-list update messages; releaseMemory removes both message kinds
	 * and nulls it.
	 */
	Handler mHandler = new UiMessageHandler(this);

	/**
	 * Throws NullPointerException for a null view. initializeApp runs last and can be overridden,
	 * so a subclass override runs before the subclass's own field initializers. No core is created
	 * here: bookOpen does nothing until initializeXmdfCore or updateListener has run.
	 */
	public XmdfUIBase(XmdfDrawView xmdfSurface, OnXmdfExceptionListener onXmdfExceptionListener) {
		if (xmdfSurface == null) {
			throw new NullPointerException();
		}
		mXmdfSurface = xmdfSurface;
		mXmdfSurface.setUiBase(this);
		mOnXmdfExceptionListener = onXmdfExceptionListener;
		initializeApp();
	}

	/**
	 * Case-sensitive suffix test, so "book.ZBK" returns false; path must be non-null.
	 */
	public static boolean checkZBKFile(String path) {
		return path.endsWith(ZBK_EXTENSION);
	}

	/**
	 * Presses the clear key when the core is in character selection, or in body search if
	 * _isTopOnly, or in the search-flow result if _isSearchFlow. If the core is still in character
	 * selection after that press, it presses again, and then any pending split-search state is
	 * dropped.
	 */
	private void clearSearchAndSelectMode(boolean _isTopOnly, boolean _isSearchFlow) {
		if (getBookViewStatus() == XmdfViewer.STATUS_CHAR_SELECT || (_isTopOnly && getBookViewStatus() == XmdfViewer.STATUS_SEARCH_BODY)
				|| (_isSearchFlow && isSearchFlowResult())) {
			getKeyController().pressClearKey();
			if (getBookViewStatus() == XmdfViewer.STATUS_CHAR_SELECT)
				getKeyController().pressClearKey();
			clearSearchDivParam();
		}
	}

	/**
	 * Acts only while a split search is pending: it returns to idle, resets the saved parameters
	 * and drops any queued restart, so a cancelled search cannot resume.
	 */
	private void clearSearchDivParam() {
		if (mUiBaseState == UI_STATE_SEARCHING) {
			mUiBaseState = UI_STATE_IDLE;
			mSearchBodyInfo.reset();
			mHandler.removeMessages(MSG_ID_SEARCH_BODY_RESTART);
		}
	}

	/**
	 * Returns the cached value once measured; otherwise it measures through the window service's
	 * default display, which also fills the static cache shared by all instances.
	 */
	public static float getDpi(Context context) {
		if (mDpi == NO_DPI_ANALYZE) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			return getDpi(display);
		}
		return mDpi;
	}

	/**
	 * 端末的に正しいDpiを取得する。<br>
	 * 仕様・・・・・Displayからdpiを取得しても、<br>
	 * 　　　　　　 正しくないデバイスがある。その場合、常識はずれな値<br>
	 * 　　　　　　 をDisplayから取得する。<br>
	 * 　　　　　　 そのような場合は、densityDpiの値を採用する。<br>
	 */
	public static float getDpi(Display display) {
		
		// Starts from the static cache; measuring happens only while it still holds the
		// NO_DPI_ANALYZE sentinel.
		float xdpi = mDpi;
		
		if (xdpi == NO_DPI_ANALYZE) {
			
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			xdpi = dm.xdpi;
			
			// 計測したdpiを確認し、正しい値を返す
			if (dm.xdpi < 120) {
				// Readings below 120 are replaced by 160; e.g. xdpi 96 gives 160 whatever
				// densityDpi is.
				xdpi = 160;
			} else if (
					// 正しくないと思われるdpiが設定された
					Math.abs(dm.xdpi - dm.densityDpi) > DPI_CORRECTION_RANGE ||
					Math.abs(dm.xdpi - dm.ydpi      ) > DPI_CORRECTION_RANGE) {
				// Falls back to densityDpi when xdpi differs from densityDpi or ydpi by more than
				// 79: xdpi 400, ydpi 400, densityDpi 240 gives a gap of 160, so 240 is used, while
				// xdpi 250, ydpi 252, densityDpi 240 keeps 250.
				xdpi = dm.densityDpi;
			}
			
			// Cached statically, so later calls with any display or context return this first
			// measurement.
			mDpi = xdpi;
		}
		return xdpi;
	}

	final GaijiImage getGaijiImg(GaijiImage gaiji) {
		if (mBookView != null)
			return mBookView.getGaijiImg(gaiji);
		else
			return null;
	}

	/**
	 * Wraps the caller's CompleteListener in a DecodeEndCallback tied to this instance;
	 * setCompleteListener registers the result with the decoder.
	 */
	private XmdfImageDecoder.OnDecodeEndListener getOnDecodeEndListener(CompleteListener listener) {
		return new DecodeEndCallback(this, listener);
	}

	private SearchDisplayInfo getSearchDisplayInfo() {
		return (mBookView != null) ? mBookView.getSearchDisplayInfo() : null;
	}

	/**
	 * Packs the start cell and area flag into a SearchResultListInfo request for the core; returns
	 * null when there is no core.
	 */
	final SearchResultListInfo getSearchResultList(int startCellNo, boolean isResultAreaBack) {
		if (mBookView != null) {
			SearchResultListInfo info = new SearchResultListInfo(startCellNo, isResultAreaBack);
			return mBookView.getSearchResultList(info);
		}
		return null;
	}

	final boolean getSearchResultOpen(SearchResultInfo info) {
		return (mBookView != null) ? mBookView.getSearchResultOpen(info) : false;
	}

	/**
	 * With a listener, the exception is delivered and execution continues. Without one, it is
	 * rethrown as an unchecked RuntimeException whose cause is e and whose stack trace is copied
	 * from e, so the trace points at where e was raised rather than here.
	 */
	static public void onXmdfException( Exception e , OnXmdfExceptionListener listener ) {
		if( listener != null ) {
			listener.onXmdfException(e);
		} else {
			RuntimeException re = new RuntimeException();
			re.initCause( e );
			re.setStackTrace( e.getStackTrace() );
			throw re;
		}
	}

	/**
	 * 例外発生時に表示するエラーコードを取得する。
	 * 
	 * @param e
	 *            発生した例外
	 * @return 発生した例外に対応するエラーコードを返す。対応するコードが無い場合は、デフォルトのコードを返す。
	 */
	static public String getViewerErrCode(XmdfException e) {
		// Maps core error codes to viewer display codes; e.g. getCode() of -1 yields "90063", and
		// an unlisted code such as -4 yields the default "90074".
		String errCode = "";
		switch (e.getCode()) {
		case -1:
			errCode = "90063";
			break;
		case -2:
			errCode = "90064";
			break;
		case -3:
			errCode = "90065";
			break;
		case -10:
			errCode = "90066";
			break;
		case -13:
			errCode = "90067";
			break;
		case -14:
			errCode = "90068";
			break;
		case -15:
			errCode = "90069";
			break;
		case -16:
			errCode = "90070";
			break;
		case -18:
			errCode = "90071";
			break;
		case -19:
			errCode = "90072";
			break;
		case -20:
			errCode = "90073";
			break;
		default:
			errCode = "90074";
			break;
		}
		return errCode;
	}

	final void previewDestruction() {
		if (mBookView != null) {
			mBookView.previewDestruction();
		}
	}

	/**
	 * Ignored unless the core is in STATUS_OPENED or STATUS_SEARCH_RESULT; previewSetting applies
	 * the same gate.
	 */
	final void previewJump(BookMark bookMark) {
		if (mBookView != null) {
			int status = getBookViewStatus();
			if (status == XmdfViewer.STATUS_OPENED || status == XmdfViewer.STATUS_SEARCH_RESULT) {
				mBookView.previewJump(bookMark);
			}
		}
	}

	final void previewSetting(PreviewDispInfo info) {
		if (mBookView != null) {
			int status = getBookViewStatus();
			if (status == XmdfViewer.STATUS_OPENED || status == XmdfViewer.STATUS_SEARCH_RESULT) {
				mBookView.previewSetting(info);
			}
		}
	}

	/**
	 * 辞書検索リストの表示を更新する。
	 *
	 * @param isReset
	 *            trueの場合は検索表示情報を設定し直す
	 */
	final void updateDictSearchListView(boolean isReset) {
		// Needs both the core and the dictionary view. Any queued MSG_ID_UPDATE_DICT_SEARCH_LIST
		// is removed first, because this call performs that update itself.
		if (mBookView != null && mXmdfDictSearchView != null) {
			mHandler.removeMessages(MSG_ID_UPDATE_DICT_SEARCH_LIST);
			if (isReset) {
				// On reset in the search-flow top state, the view gets fresh display info plus the
				// surface bitmap and the surface is redrawn; in any other state its info is set to
				// null and nothing is redrawn.
				if (isSearchFlowTop()) {
					mXmdfDictSearchView.setSearchDisplayInfo(getSearchDisplayInfo(), mXmdfSurface.getBitmap());
					mXmdfSurface.redraw();
				} else {
					mXmdfDictSearchView.setSearchDisplayInfo(null, null);
				}
			} else {
				// The non-reset path keeps the current display info and only repaints its regions
				// onto the surface bitmap before redrawing.
				mXmdfDictSearchView.drawRegions(mXmdfSurface.getBitmap());
				mXmdfSurface.redraw();
			}
		}
	}

	/**
	 * フォント情報とウィンドウ矩形を設定する。
	 * 
	 */
	public void SetFontWindowRect(FontInfo fontinfo, Rect rect) {
		// Does nothing without a core. The automatic column-center setting is applied to fontinfo
		// before the flag test, so when bit 0x800000 is set, mIsSetColumnCenterSpread records the
		// auto-set value that the core receives.
		if (mBookView != null) {
			if (mXmdfDictSearchView != null) {
				mXmdfDictSearchView.setWindowRect(rect);
			}
			setColumnCenterSpreadWithWindowRect(fontinfo, rect);
			
			if (fontinfo != null) {
				if ((fontinfo.getFlag() & 0x800000L) == 0x800000L) {
					mIsSetColumnCenterSpread = fontinfo.getColumnCenterSpread();
				}
			}
			mBookView.SetFontWindowRect(fontinfo, rect);
		}
	}

	/**
	 * BookViewをクローズする。
	 * 
	 * @see BookView#close()
	 * 
	 */
	public BookMark bookClose() {
		// Closes only a book that is open and stores the bookmark close returns; otherwise it
		// returns the last stored bookmark unchanged, which may be the one given to bookOpen or
		// null.
		if (mBookView != null && getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN)
			mBookMark = mBookView.close();
		return mBookMark;
	}

	/**
	 * BookViewを開く。
	 * 
	 * @param contentsPath
	 *            開くコンテンツのパス
	 * @param password
	 *            パスワード
	 * @param rootFileName
	 *            ルートファイル名
	 * @param bookMark
	 *            ブックマーク
	 * @param fontInfo
	 *            フォント情報
	 * @param rect
	 *            描画領域
	 * @param openType
	 *            開く種別
	 * @see BookView#open(BookOpenInfo, int)
	 */
	public void bookOpen(String contentsPath, String password,
			String rootFileName, BookMark bookMark, FontInfo fontInfo,
			Rect rect, int openType) {
		// Silently does nothing until initializeXmdfCore has created the core and the drawing
		// helper.
		if (null != mBookView && mXmdfSurfaceView != null) {
			// The forward canvas is fetched first so a null rect can be replaced by the full
			// canvas; e.g. a 1080x1920 canvas gives Rect(0, 0, 1080, 1920).
			Canvas canvas = mXmdfSurfaceView.getForwardCanvas(true, rect);
			if (null == rect) {
				rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
			}
			// The caller's FontInfo is changed in place: a zero base size or flow-title size is
			// replaced by the device default from FontInfoManager.
			if (fontInfo != null) {
				mXmdfSurfaceView.setDrawBlockSetting(fontInfo.getBoldFlag(),
						fontInfo.getFontName(), fontInfo.getForegroundColor());
				if (fontInfo.getBaseFontSize() == 0) {
					fontInfo.setBaseFontSize(FontInfoManager
							.getDefaultBaseFontSize(mXmdfSurface.getContext()));
				}
				if (fontInfo.getDispFlowTitleFontSize() == 0) {
					fontInfo.setDispFlowTitleFontSize(FontInfoManager
							.getDefaultFlowTitleFontSize(mXmdfSurface.getContext()));
				}
			}

			BookOpenInfo bookOpenInfo = new BookOpenInfo();
			bookOpenInfo.setBookFileName(contentsPath);
			bookOpenInfo.setPassword(password);
			bookOpenInfo.setBookmark(bookMark);
			bookOpenInfo.setFontInfo(fontInfo);
			bookOpenInfo.setDrawOutput(canvas);

			bookOpenInfo.setWindowRect(rect);
			bookOpenInfo.setRootFileName(rootFileName);
			bookOpenInfo.setOpenKind(openType);
			bookOpenInfo.setMinDefaultFontSize(FontInfoManager.getDefaultFontSizeMin(mXmdfSurface.getContext()));
			bookOpenInfo.setMaxDefaultFontSize(FontInfoManager.getDefaultFontSizeMax(mXmdfSurface.getContext()));

			// Adds the device dpi plus fixed column and thread settings; subclasses can override
			// setBookOpenInfo to change them.
			setBookOpenInfo(bookOpenInfo);
			if (mXmdfDictSearchView != null) {
				mXmdfDictSearchView.setWindowRect(rect);
			}

			setColumnCenterSpreadWithWindowRect(fontInfo, rect);
			if (fontInfo != null) {
				if ((fontInfo.getFlag() & 0x800000L) == 0x800000L) {
					mIsSetColumnCenterSpread = fontInfo.getColumnCenterSpread();
				}
			}
			// Opens with the cached getDpi value rounded to an int, then caches every open
			// parameter so resumeBookView can reopen the same book after destroyAll.
			mBookView.open(bookOpenInfo, Math.round(getDpi(mXmdfSurface.getContext())));
			mRootFileName = rootFileName;
			// 設定情報の保持
			mOpenContentsPath = contentsPath;
			mOpenPassword = password;
			mBookMark = bookMark;
			mOpenType = openType;
			mFontInfo = fontInfo;
			mXmdfRect = rect;
		}
	}

	/**
	 * 段組Rectを基にして中央揃え設定を行います。
	 */
	private void setColumnCenterSpreadWithWindowRect( FontInfo fontInfo, Rect dispRect ){
		// Acts only when enabled through setIsEnableAutoSetColumnCenterSpread: a rect wider than
		// tall turns the spread on and anything else turns it off, so 1280x800 gives true and
		// 800x800 gives false.
		if ( mIsEnableAutoSetColumnCenterSpread && fontInfo != null && dispRect != null ) {
			if ( dispRect.width() > dispRect.height() ) {
				fontInfo.setColumnCenterSpread( true );
			} else {
				fontInfo.setColumnCenterSpread( false );
			}
		}
	}
	
	/**
	 * 選択範囲を指定位置に変更します。<br>
	 * 負の座標は0に補正されます。
	 *
	 * @param pos
	 *            この座標位置に選択位置を設定します。
	 * @param selectType
	 *            選択の種別
	 */
	public void changeSelectRange(Point pos, int selectType) {
		// Negative coordinates are clamped in the caller's own Point, so (-5, 30) becomes (0, 30)
		// before it reaches the pointer controller.
		if (mBookView != null && pos != null) {
			if (pos.x < 0) {
				pos.x = 0;
			}
			if (pos.y < 0) {
				pos.y = 0;
			}
			PointerController pointController = mBookView.getPointerController();
			pointController.changeSelectRange(pos, selectType);
		}
	}

	/**
	 * 選択状態と本文検索状態をクリアする。
	 */
	public void clearSearchAndSelectMode() {
		// Clears selection and body search but leaves a search-flow result in place.
		clearSearchAndSelectMode(true, false);
	}

	/**
	 * 本文検索状態をクリアする。
	 */
	public void clearSearchBody() {
		if (mBookView != null) {
			// Acts only in STATUS_SEARCH_BODY: one clear-key press, then any pending split-search
			// restart is dropped.
			if (getBookViewStatus() == XmdfViewer.STATUS_SEARCH_BODY) {
				getKeyController().pressClearKey();
				clearSearchDivParam();
			}
		}
	}

	/**
	 * 選択状態、本文検索と検索結果表示をクリアする。
	 *
	 */
	public void clearSearchBodyAndResultAndSelectMode() {
		// Like clearSearchAndSelectMode, but it also leaves the search-flow result state.
		clearSearchAndSelectMode(true, true);
	}

	/**
	 * 検索結果表示をクリアする。
	 *
	 */
	public void clearSearchResultMode() {
		// Presses the clear key only in the search-flow result state; split-search state is not
		// touched here.
		if (isSearchFlowResult()) {
			getKeyController().pressClearKey();
		}
	}

	/**
	 * 選択状態をクリアする。
	 */
	public void clearSelectMode() {
		// Clears only character selection; body search and search results stay.
		clearSearchAndSelectMode(false, false);
	}

	/**
	 * BookViewを破棄する。
	 * 
	 * @see BookView#destroy()
	 * @see XmdfImageDecoder#destroy()
	 * 
	 */
	public BookMark destroyAll() {
		// Without a core, the last stored bookmark is returned. Otherwise the book is closed first
		// so its bookmark is kept for resumeBookView, then the core is destroyed and dropped. The
		// drawing helper only releases its bitmap and the decoder is destroyed, but both
		// references are kept for the next initializeXmdfCore.
		if (null == mBookView) {
			return mBookMark;
		}
		mBookMark = bookClose();
		mBookView.destroy();
		mBookView = null;
		mXmdfSurfaceView.releaseBitmap();
		mXmdfImageDecoder.destroy();
		return mBookMark;
	}

	/**
	 * backバッファのCanvasを指定色で塗りつぶす
	 * 
	 * @param color
	 *            色
	 * @see XmdfDraw#drawFillRectXY2(int, int, int, int, int, Canvas)
	 */
	public void drawFillBackCanvas(int color) {

		if (mXmdfSurfaceView != null) {
			Canvas c = mXmdfSurfaceView.getBackCanvas();
			if (c != null) {
				mXmdfSurfaceView.drawFillRectXY2(0, 0, c.getHeight(),
						c.getWidth(), color, c);
			}
		}
	}

	/**
	 * forwardバッファのCanvasを指定色で塗りつぶす
	 * 
	 * @param color
	 *            色
	 * @see XmdfDraw#drawFillRectXY2(int, int, int, int, int, Canvas)
	 */
	public void drawFillForwardCanvas(int color) {

		if (mXmdfSurfaceView != null) {
			Canvas c = mXmdfSurfaceView.getForwardCanvas();
			if (c != null) {
				mXmdfSurfaceView.drawFillRectXY2(0, 0, c.getHeight(),
						c.getWidth(), color, c);
			}
		}
	}

	/**
	 * forward用のCanvasにあるBitmapをSurfaceviewに描画する。
	 * 
	 * @see XmdfDraw#drawForwardBitmap()
	 */
	public void drawForwardCanvas() {
		if (mXmdfSurfaceView != null)
			mXmdfSurfaceView.drawForwardBitmap();
	}

	/**
	 * 現在開いているコンテンツ種別を取得する。
	 * 
	 * @see BookView#getActiveContentsInfo()
	 * 
	 */
	public int getActiveContentsInfo() {
		// Returns -1 without a core.
		if (mBookView == null) {
			return -1;
		} else {
			getBookViewStatus();
			return mBookView.getActiveContentsInfo();
		}
	}

	/**
	 * 現在開いているコンテンツの状態を取得する。
	 * 
	 * @see BookView#getActiveStatus()
	 * 
	 */
	public int getActiveStatus() {
		return mBookView.getActiveStatus();
	}

	/**
	 * 指定コンテンツの全ブロック数を取得する。
	 * 
	 * @param contentsPath
	 *            コンテンツのパス
	 * @param rootFileName
	 *            ルートファイル名
	 * @see BookView#getAllBlock(String, String)
	 * 
	 */
	public int getAllBlock(String contentsPath, String rootFileName) {
		return (mBookView != null) ? mBookView.getAllBlock(contentsPath,
				rootFileName) : 0;
	}

	/**
	 * 総セル数を取得する。
	 * 
	 * @see BookView#getAllCellCount()
	 */
	public int getAllCellCount() {
		return (mBookView == null) ? -1 : mBookView.getAllCellCount();
	}

	/**
	 * 現在の最背面の描画画像を取得する。<br>
	 * 注意 : Bitmapは内部バッファを返していて安全ではありません。<br>
	 *
	 * @return 現在の最背面の描画画像
	 */
	public Bitmap getBackBitmap() {
		return mXmdfSurfaceView.getBitmap(mXmdfSurfaceView.getBackCanvas());
	}

	/**
	 * 現在のコンテンツのBookConfigを取得する。
	 *
	 * @see BookView#getBookConfig()
	 */
	public BookConfig getBookConfig() {
		return (null == mBookView) ? null : mBookView.getBookConfig();
	}

	/**
	 * ブックマークを取得する。
	 *
	 * @see BookView#getBookMark()
	 * @see BookMark
	 */
	public BookMark getBookMark() {
		return (mBookView == null) ? null : mBookView.getBookMark();
	}

	/**
	 * BookViewの現在の状態を返す。BookViewが無い場合は-1を返す。
	 * 
	 * @see BookView#getStatus()
	 */
	public int getBookViewStatus() {
		// Many methods here call this instead of mBookView.getStatus so a missing core yields -1
		// instead of an exception.
		return (mBookView == null) ? -1 : mBookView.getStatus();
	}

	/**
	 * 現在のボーダーの状態を返す。
	 * 
	 * @see IndicatorListenerImpl#getBorderStatus()
	 */
	public int getBorderStatus() {
		// Reads the indicator helper directly, so initializeXmdfCore must have run; isBookTop,
		// isBookEnd, isFlowTop, isFlowEnd and the look-ahead checks all test bits of this value.
		return mIndicatorListener.getBorderStatus();
	}

	/**
	 * 次の先読みが可能か判定する。
	 * 
	 * @return 次の先読みが可能な状態ならtrueを返す
	 */
	public boolean getCanNextLookAhead() {
		// Only body or word content can look ahead. The result is true when bit 8 of the border
		// status is clear, or when the next line is reachable and the next flow kind is 1 or 32;
		// e.g. border status 0x0A with the next line allowed gives true for kind 32 and false for
		// kind 2.
		byte contentsType = getContentsType();

		if (contentsType == CONTENTS_TYPE_BODY
				|| contentsType == CONTENTS_TYPE_WORD) {

			if (/** フロー終端でないか */
			(getBorderStatus() & 8) == 0
					/** 次の行へが可能か */
					|| (isEnableTurnNextLine() && (/** 次の形式 */
					mIndicatorListener.getNextFlowKind() == 1 || mIndicatorListener
							.getNextFlowKind() == 32))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 前の先読みが可能か判定する。
	 * 
	 * @return 前の先読みが可能な状態ならtrueを返す
	 */
	public boolean getCanPrevLookAhead() {
		// Mirror of getCanNextLookAhead that uses bit 4 of the border status, the previous-line
		// check and the previous flow kind.
		byte contentsType = getContentsType();

		if (contentsType == CONTENTS_TYPE_BODY
				|| contentsType == CONTENTS_TYPE_WORD) {

			if (/** フロー先頭でないか */
			(getBorderStatus() & 4) == 0
					/** 戻りの行へが可能か */
					|| (isEnableTurnPrevLine() && (/** 戻りの形式 */
					mIndicatorListener.getPrevFlowKind() == 1 || mIndicatorListener
							.getPrevFlowKind() == 32))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 漫画コントローラーを取得する。
	 * 
	 * @see BookView#getComicController()
	 * 
	 */
	public ComicController getComicController() {
		return (mBookView == null) ? null : mBookView.getComicController();
	}
	
	/**
	 * コンテンツ情報を取得する。
	 *
	 * @param contentsPath
	 *            コンテンツのパス
	 * @see BookView#getContentInfo(String, String)
	 * 
	 */
	public ContentInfo getContentInfo(String contentsPath, String rootFileName) {
		// The cache is reused whenever contentsPath equals the last one, even if rootFileName
		// differs; a miss with no core returns null and leaves the cache as it was.
		if (mContentInfo == null || mContentInfoFileName == null
				|| !mContentInfoFileName.equals(contentsPath)) {
			if (mBookView == null) {
				return null;
			} else {
				mContentInfo = mBookView.getContentInfo(contentsPath,
						rootFileName);
				mContentInfoFileName = contentsPath;
			}
		}

		return mContentInfo;
	}

	/**
	 * 指定コンテンツのコンテンツタイプを取得する。
	 * 
	 * @param contentsPath
	 *            コンテンツのパス
	 * @param rootFileName
	 *            ルートファイル名
	 * @see BookView#getContentType(String, String)
	 */
	public int getContentTypeInfo(String contentsPath, String rootFileName) {
		return (mBookView != null) ? mBookView.getContentType(contentsPath,
				rootFileName) : 0;
	}

	/**
	 * 現在のコンテンツ種別を取得。
	 *
	 * @return 現在のコンテンツ種別
	 * @see BookView#getActiveContentsInfo()
	 */
	public byte getContentsType() {
		// コンテンツが起動中であること
		if (mBookView == null
				|| !(mBookView.getStatus() == XmdfViewer.STATUS_OPENED)) {
			// Any status other than STATUS_OPENED, including search-result and selection states,
			// counts as no content.
			return CONTENTS_TYPE_NONE;
		}
		// Bits are tested in a fixed order and the first match wins: info 0x03 gives
		// CONTENTS_TYPE_BODY and info 0x24 gives CONTENTS_TYPE_WORD.
		int info = mBookView.getActiveContentsInfo();
		if ((info & 1) == 1) {
			return CONTENTS_TYPE_BODY;
		}
		if ((info & 2) == 2) {
			return CONTENTS_TYPE_SEARCH;
		}
		if ((info & 0x20) == 0x20) {
			return CONTENTS_TYPE_WORD;
		}
		if ((info & 4) == 4) {
			return CONTENTS_TYPE_COMIC;
		}
		return CONTENTS_TYPE_NONE;
	}

	/**
	 * 現在表示されているセルNoを取得する。
	 * 
	 * @see BookView#getCurrentCellNumber()
	 * 
	 */
	public int getCurrentCellNumber() {
		return (mBookView == null) ? -1 : mBookView.getCurrentCellNumber();
	}

	/**
	 * 現在の割合を取得する。
	 * 
	 * @see BookView#getCurrentRate()
	 * 
	 */
	public int getCurrentRate() {
		return (mBookView == null) ? -1 : mBookView.getCurrentRate();
	}

	/**
	 * フォント情報を取得する。
	 *
	 * @see BookView#getFontInfo()
	 * 
	 */
	public FontInfo getFontInfo() {
		return (mBookView == null) ? null : mBookView.getFontInfo();
	}

	/**
	 * 現在描画されている検索ページが終端かを取得します。
	 *
	 * @return 検索ページが終端の場合true
	 */
	public boolean getIsDrawnSearchPageEnd() {
		// Defaults to true outside the search-flow top state or when the core has no display info.
		boolean ret = true;
		if (isSearchFlowTop()) {
			SearchDisplayInfo di = getSearchDisplayInfo();
			if (di != null) {
				ret = di.getIsDrawnSearchPageEnd();
			}
		}
		return ret;
	}

	/** 
	 * キーコントローラを返す。
	 */
	public KeyController getKeyController() {
		return (mBookView == null) ? null : mBookView.getKeyController();
	}

	/**
	 * LayoutInfoの矩形と現在の表示領域の縦横を比較する。
	 *
	 * @param rect
	 *            現在の表示領域
	 * @return 縦横判定の結果
	 */
	public int getLayoutSizeCheck(Rect rect) {
		// A missing or square layout rect, or a null rect, gives CHECK_RECT_AGREEMENT.
		Rect layoutInfoRect = (mIndicatorListener != null) ? mIndicatorListener
				.getLayoutInfoRect() : null;

		if (layoutInfoRect != null
				&& layoutInfoRect.width() != layoutInfoRect.height())

		{
			if (rect != null) {
				// A square current rect counts as landscape. On a mismatch the result names the
				// layout's orientation: a 600x800 layout with a current 800x600 rect returns
				// CHECK_RECT_PORTRAIT.
				boolean isNowRectPortrait = (rect.height() > rect.width()) ? true
						: false;
				boolean isLayoutRectPortrait = (layoutInfoRect.height() > layoutInfoRect
						.width()) ? true : false;

				if (isNowRectPortrait != isLayoutRectPortrait) {
					if (isLayoutRectPortrait) {
						return CHECK_RECT_PORTRAIT;
					} else {
						return CHECK_RECT_LANDSCAPE;
					}
				}
			}
		}
		return CHECK_RECT_AGREEMENT;
	}

	/**
	 * マーク線の描画色を取得する。
	 * 
	 * @see BookView#getMarkColor()
	 * 
	 */
	public int getMarkColor() {
		return (mBookView != null) ? mBookView.getMarkColor() : 0;
	}

	/**
	 * 指定座標の位置するマークの情報を取得する
	 *
	 * @param x
	 *            X座標
	 * @param y
	 *            Y座標
	 * 
	 * @see BookView#getMarkInfoByXYPos(int, int)
	 * 
	 */
	public XmdfMarkInfo getMarkInfoByXYPos(int x, int y) {
		return (mBookView != null) ? mBookView.getMarkInfoByXYPos(x, y) : null;
	}

	/**
	 * 次のフローの形式を取得します。
	 *
	 * @return 次のフローの形式
	 */
	public int getNextFlowKind() {
		// Returns 0 once the core reports STATUS_NOT_OPEN; getPrevFlowKind works the same way.
		return (getBookViewStatus() == XmdfViewer.STATUS_NOT_OPEN) ? 0
				: mIndicatorListener.getNextFlowKind();
	}

	public String getOpenContentsPath() {
		return mOpenContentsPath;
	}

	public String getOpenPassword() {
		return mOpenPassword;
	}

	public int getOpenType() {
		return mOpenType;
	}

	/**
	 * ページ制御APIを取得する。
	 *
	 * @see BookView#getPageController()
	 * 
	 */
	public PageController getPageController() {
		return (mBookView == null) ? null : mBookView.getPageController();
	}

	/**
	 * ポインタコントローラーを取得する。
	 * 
	 * @see BookView#getPointerController()
	 * 
	 */
	public PointerController getPointerController() {
		return (mBookView == null) ? null : mBookView.getPointerController();
	}

	/**
	 * 前のフローの形式を取得します。
	 *
	 * @return 前のフローの形式
	 */
	public int getPrevFlowKind() {
		return (getBookViewStatus() == XmdfViewer.STATUS_NOT_OPEN) ? 0
				: mIndicatorListener.getPrevFlowKind();
	}

	/**
	 * コンテンツの推奨レイアウトを取得する。
	 *
	 * @param contentsPath
	 *            コンテンツのパス
	 * @param rootFileName
	 *            ルートファイル名
	 * @see BookView#getRecommendRect(String, String)
	 * 
	 */
	public Rect getRecommendRect(String contentsPath, String rootFileName) {
		return (mBookView != null) ? mBookView.getRecommendRect(contentsPath,
				rootFileName) : null;
	}

	/**
	 * @return 選択解放中のポイント
	 */
	public Point getReleasePointerPoint() {
		return mPoint;
	}

	/**
	 * SimpleBookInfoを取得する。
	 * 
	 * @param contentsPath
	 *            コンテンツのパス
	 * @see BookView#getSimpleBookInfo(String)
	 * 
	 */
	public SimpleBookInfo getSimpleBookInfo(String contentsPath) {
		// Paths ending in .zbk yield null without asking the core.
		return (mBookView == null || checkZBKFile(contentsPath)) ? null
				: mBookView.getSimpleBookInfo(contentsPath);
	}

	/**
	 * コンテキストを取得する
	 */
	public Context getSurfaceContext() {
		return mXmdfSurface.getContext();
	}

	/**
	 * 先頭ブロック番号を取得する。
	 */
	public int getTopBlockNo() {
		return (mBookView == null) ? 0 : mBookView.getTopBlockNo();
	}

	/** 
	 * ウィンドウ領域を取得する。
	 */
	public Rect getWindowRect() {
		return (mBookView == null) ? null : mBookView.getWindowRect();
	}

	/**
	 * アプリ固有の初期化処理。<br>
	 * このメソッドは、カスタマイズ可能です。
	 */
	public void initializeApp() {
		// Runs from the constructor; the only default step gives the view the exception listener.
		mXmdfSurface.setXmdfExceptionListener(mOnXmdfExceptionListener);
	}

	/**
	 * Xmdfに必要な各種クラスの初期化を行う。
	 * 
	 */
	public void initializeXmdfCore() {
		// A new BookView is created on every call and replaces any existing one without closing
		// it; each helper is created only when its field is null and is otherwise reused.
		mBookView = new BookView();
		if (null == mXmdfSurfaceView) {
			mXmdfSurfaceView = new XmdfDraw(this.mXmdfSurface, mHandler,
					mOnXmdfExceptionListener);
			// The instance-bound listener is registered here, not the application's
			// mXmdfDrawListener.
			mXmdfSurfaceView.setXMDFDrawListener(mXmdfDrawListenerWithUiBase);
		}
		if (null == mXmdfImageDecoder) {
			mXmdfImageDecoder = new XmdfImageDecoder(mHandler, mOnXmdfExceptionListener);
		}
		if (null == mXmdfTimer) {
			mXmdfTimer = new XmdfTimer(mHandler, mOnXmdfExceptionListener);
		}
		if (null == mIndicatorListener) {
			mIndicatorListener = new IndicatorListenerImpl();
		}
		mBookView.setDrawClass(mXmdfSurfaceView);
		mBookView.setXmdfImageDecoder(mXmdfImageDecoder);
		mBookView.setXmdfTimer(mXmdfTimer);
		// Pushes the stored listeners into the new core; mBookView is already set, so
		// updateListener does not call back into this method.
		updateListener();
	}

	/**
	 * 検索リスト表示ビューが表示されるか。
	 * 
	 */
	public boolean isActiveDictSearchListView() {
		// The short-circuit order keeps getSearchDisplayInfo from being called without a core or
		// outside the search-flow top state.
		return mBookView != null
				&& mXmdfDictSearchView != null
				&& isSearchFlowTop()
				&& getSearchDisplayInfo().getInputRegionNum() > 0;
	}

	/**
	 * 現在の描画先がBackかを取得する。
	 *
	 * @return 描画先がBackの場合、true
	 */
	public boolean isBackDrawing() {
		return mXmdfBackDrawing;
	}

	/**
	 * 現在が本の終端かを取得する。
	 */
	public boolean isBookEnd() {
		// Tests bit 2 of the border status; isBookTop tests bit 1.
		return ((getBorderStatus() & 2) != 0);
	}

	/**
	 * 現在が本の先頭かを取得する。
	 */
	public boolean isBookTop() {
		return ((getBorderStatus() & 1) != 0);
	}

	/**
	 * 文字列選択が終了点の選択中かを取得する。
	 * 
	 * @see BookView#getSelectStatus()
	 */
	public boolean isCharSelectingEnd() {
		return mBookView != null && getBookViewStatus() == XmdfViewer.STATUS_CHAR_SELECT &&
				mBookView.getSelectStatus() == BookView.XE_SELSTR_MODE_SELECTING_END;
	}

	/**
	 * 文字列選択が開始点の選択中かを取得する。
	 * 
	 * @see BookView#getSelectStatus()
	 */
	public boolean isCharSelectingStart() {
		return mBookView != null && getBookViewStatus() == XmdfViewer.STATUS_CHAR_SELECT &&
				mBookView.getSelectStatus() == BookView.XE_SELSTR_MODE_SELECTING_START;
	}

	/**
	 * コミックのみの本かを取得する。
	 *
	 */
	public boolean isComicOnly() {
		// True when bit 8 of the active contents info is set; false without a core.
		boolean ret = false;
		if (mBookView != null) {
			mBookView.getStatus();
			int info = mBookView.getActiveContentsInfo();
			if ((info & 8) == 8) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 現在のコンテンツが指定の形式かを返す。
	 * 
	 */
	public boolean isDisplayType(int type) {
		// False without a core; otherwise the two-argument form checks the core's active contents
		// info.
		if (mBookView == null) {
			return false;
		}
		mBookView.getStatus();
		return isDisplayType(mBookView.getActiveContentsInfo(), type);
	}

	/**
	 * コンテンツ情報が指定の形式を含むかを判断する。
	 *
	 * @param info
	 *            コンテンツ情報
	 * @param type
	 *            形式
	 */
	public boolean isDisplayType(int info, int type) {
		// Every bit of type must be present: info 0x22 gives true for type 2 and false for type 3.
		return ((info & type) == type) ? true : false;
	}

	/**
	 * 次の行へ移動可能かを判断します。
	 *
	 * @return 次の行へ行けるならtrue
	 */
	public boolean isEnableTurnNextLine() {
		// False once the core reports STATUS_NOT_OPEN; otherwise the indicator is asked with flag
		// 2, and the other turn checks pass 8, 1 and 4.
		return (getBookViewStatus() == XmdfViewer.STATUS_NOT_OPEN) ? false
				: mIndicatorListener
						.getIsEnableTurnPage(2);
	}

	/**
	 * 次ページに移動可能かどうかを取得します。
	 *
	 * @return 次ページに行けるならtrue
	 */
	public boolean isEnableTurnNextPage() {
		return (getBookViewStatus() == XmdfViewer.STATUS_NOT_OPEN) ? false
				: mIndicatorListener
						.getIsEnableTurnPage(8);
	}

	/**
	 * 前の行へ移動可能かを判断します。
	 *
	 * @return 前の行へ行けるならtrue
	 */
	public boolean isEnableTurnPrevLine() {
		return (getBookViewStatus() == XmdfViewer.STATUS_NOT_OPEN) ? false
				: mIndicatorListener
						.getIsEnableTurnPage(1);
	}

	/**
	 * 前ページに移動可能かどうかを取得します。
	 *
	 * @return 前ページに行けるならtrue
	 */
	public boolean isEnableTurnPrevPage() {
		return (getBookViewStatus() == XmdfViewer.STATUS_NOT_OPEN) ? false
				: mIndicatorListener
						.getIsEnableTurnPage(4);
	}

	/**
	 * コンテンツの終端状態かを取得する。
	 */
	public boolean isFlowEnd() {
		// True if any bit of 0x2a is set, so border status 0x08 gives true and 0x04 gives false;
		// isFlowTop tests 0x15 the same way.
		return ((getBorderStatus() & 0x2a) != 0);
	}

	/**
	 * コンテンツの先頭状態かを取得する。
	 */
	public boolean isFlowTop() {
		return ((getBorderStatus() & 0x15) != 0);
	}

	/**
	 * 文字サイズを変更可能か否かを取得します。
	 *
	 */
	public boolean isFontSizeChangable() {
		// False without a core, when disabled by setEnableFontSizeChange, for comic content or
		// outside STATUS_OPENED; only after these checks does the BookConfig flag decide.
		return (mBookView == null || !mIsEnableFontSizeChange) ? false
				: ((getContentsType() == CONTENTS_TYPE_COMIC) ? false
						: ((this.mBookView.getStatus() == XmdfViewer.STATUS_OPENED) ? getBookConfig().fontSizeAvailable
								: false));
	}

	/**
	 * 検索コンテンツの結果表示状態ならtrueを返す。
	 *
	 * @return 検索コンテンツの結果表示状態なら true それ以外は false
	 */
	public boolean isSearchFlowResult() {
		return (mBookView != null && isDisplayType(2)
				&& getBookViewStatus() == XmdfViewer.STATUS_SEARCH_RESULT);
	}

	/**
	 * 検索コンテンツの検索画面表示状態ならtrueを返す。
	 *
	 * @return 検索コンテンツの検索画面表示状態なら true それ以外は false
	 */
	public boolean isSearchFlowTop() {
		// Search content, bit 2, shown in STATUS_OPENED; isSearchFlowResult is the same test with
		// STATUS_SEARCH_RESULT.
		return ((mBookView != null) ? (isDisplayType(2) && getBookViewStatus() == XmdfViewer.STATUS_OPENED)
				: false) ? true : false;
	}

	/**
	 * 本文検索状態かを取得する。
	 */
	public boolean isSearchMode() {
		return mBookView != null && getBookViewStatus() == XmdfViewer.STATUS_SEARCH_BODY;
	}

	public boolean isSearching() {
		// True only while a split body search is waiting for its next restart.
		return mUiBaseState == UI_STATE_SEARCHING;
	}

	/**
	 * フォント情報で段組中央指定が設定された値を取得する。
	 * @return true:段組中央指定を行った場合。
	 * @return false:段組中央指定を行っていない場合。
	 */
	public boolean isSetCoreColumnCenterSpread() {
		return mIsSetColumnCenterSpread;
	}

	/**
	 * 指定したブックマーク位置に移動。
	 *
	 * @param bookMark
	 *            ブックマーク
	 */
	public void jumpToBookMark(BookMark bookMark) {
		if (mBookView != null) {
			// Drawing on the view is suppressed during the jump and then restored to its earlier
			// value. A dictionary list update queued during the jump is run at once, while drawing
			// is still off, instead of through the handler.
			boolean isEnableDraw = mXmdfSurface.isEnableDraw();
			mXmdfSurface.setIsEnableDraw(false);
			getPageController().jumpToBookMark(bookMark);
			// 辞書検索リストの更新要求があれば反映する
			if (mHandler.hasMessages(MSG_ID_UPDATE_DICT_SEARCH_LIST)) {
				updateDictSearchListView(true);
			}
			mXmdfSurface.setIsEnableDraw(isEnableDraw);
		}
	}

	/**
	 * 先頭に移動
	 *
	 * @see PageController#jumpToTop()
	 * 
	 */
	public void jumpToTop() {
		if (mBookView != null) {
			getPageController().jumpToTop();
		}
	}

	/**
	 * 指定座標の位置するマークの情報を解除する
	 *
	 * @param markInfo
	 *            マーク情報
	 * 
	 * @see BookView#markClear(XmdfMarkInfo)
	 * 
	 */
	public void markClear(XmdfMarkInfo markInfo) {
		if (mBookView != null) {
			mBookView.markClear(markInfo);
		}
	}

	/**
	 * 指定座標の位置するマークの情報にジャンプする
	 *
	 * @param markInfo
	 *            マーク情報
	 * 
	 * @see BookView#markJump(XmdfMarkInfo)
	 * 
	 */
	public void markJump(XmdfMarkInfo markInfo) {
		if (mBookView != null) {
			mBookView.markJump(markInfo);
		}
	}

	/**
	 * オプションメニューを閉じた時に呼ばれる。
	 * 
	 */
	public void onOptionsMenuClosed() {
		if (null != mBookView) {
			int status = getBookViewStatus();
			// Resumes only a paused core whose status is neither 4 nor 3.
			if (mBookView.pauseCheck() && status != 4
					&& status != 3) {
				mBookView.resume();
			}
		}
	}

	/**
	 * オプションメニューの表示前に呼ばれる。<br>
	 * BookViewが一時停止していなければ一時停止する。
	 * 
	 * @return 表示処理を行う場合はtrueを返す
	 * 
	 */
	public boolean onPrepareOptionsMenu() {
		boolean result = false;

		// Returns true, and pauses the core if it is not already paused, only when the active
		// status is ACTIVE_STATUS_NOT_ACTIVE; returns false otherwise or without a core.
		if (null != mBookView
				&& mBookView.getActiveStatus() == XmdfViewer.ACTIVE_STATUS_NOT_ACTIVE) {
			result = true;
			if (!mBookView.pauseCheck()) {
				mBookView.pause();
			}
		}

		return result;
	}

	public void openBookInfo() {
		// Uses the view's full current size at the origin as the display rect; openTableOfContents
		// does the same.
		if (mBookView != null)
			mBookView.openBookInfo(new Rect(0, 0, mXmdfSurface.getWidth(),
					mXmdfSurface.getHeight()));
	}

	public void openContextMenu() {
		if (mXmdfSurface != null)
			mXmdfSurface.performLongClick();
	}

	public void openTableOfContents() {
		if (mBookView != null) {
			mBookView.openTableOfContents(new Rect(0, 0,
					mXmdfSurface.getWidth(), mXmdfSurface.getHeight()));
		}
	}

	/**
	 * BookViewを一時停止する。
	 */
	public void pauseBookView() {
		if (null != mBookView) {
			if (!mBookView.pauseCheck()) {
				mBookView.pause();
			}
		}
	}

	/**
	 * 行送りキーを押下する。
	 */
	public boolean pressLineKey(boolean isNextOrPrev, boolean isFirstCall,
			boolean isLastCall) {

		boolean ret = false;
		if (mBookView != null) {
			// The search-top state is captured before the key press and reset afterwards, so
			// mIsSearchTopPressLine is true only while the press runs; isNextOrPrev true presses
			// line-down and false presses line-up.
			mIsSearchTopPressLine = isSearchFlowTop();
			if (isNextOrPrev) {
				ret = mBookView.getKeyController().pressLineDownKey(
						isFirstCall, isLastCall);
			} else {
				ret = mBookView.getKeyController().pressLineUpKey(isFirstCall,
						isLastCall);
			}
			mIsSearchTopPressLine = false;
		}
		return ret;
	}

	public void redraw() {
		if (mBookView != null) {
			mBookView.redraw();
		}
	}

	/**
	 * リソースの完全破棄。
	 */
	public void releaseMemory() {
		// リスナの無効化
		if (mHandler != null) {
			// mHandler is nulled at the end, so a repeated call skips these resets, which would
			// otherwise reach the already-nulled view through setOnSizeChangedListener.
			setOnTouchListener(null);
			setVibrationListener(null);
			setBackLightListener(null);
			setKeyControllerListener(null);
			setOnSizeChangedListener(null);
			setMediaControlCommandListener(null);
			setScrollUpdateListener(null);
			setOnKeyListener(null);
		}
		// Helpers release their memory and are dropped. The core reference is simply dropped;
		// close and destroy happen only through destroyAll.
		if (mXmdfImageDecoder != null) {
			mXmdfImageDecoder.releaseMemory();
		}
		mXmdfImageDecoder = null;
		if (mXmdfSurfaceView != null) {
			mXmdfSurfaceView.releaseMemory();
		}
		mXmdfSurfaceView = null;
		if (null != mXmdfSurface) {
			mXmdfSurface.releaseAll();
		}
		mXmdfSurface = null;
		mBookView = null;
		if (null != mHandler) {
			mHandler.removeMessages(MSG_ID_SEARCH_BODY_RESTART);
			mHandler.removeMessages(MSG_ID_UPDATE_DICT_SEARCH_LIST);
		}
		mHandler = null;
		mIndicatorListener = null;
		mXmdfTimer = null;
		mVibrator = null;
		mMediaListener = null;
		mBackLightListener = null;
		mOnXmdfExceptionListener = null;
		mScrollUpdateListener = null;
		mKeyControlListener = null;
		mOutPutMediaFileDir = null;
		// The cached open parameters are cleared as well, so resumeBookView has no book to reopen
		// after this.
		mOpenContentsPath = null;
		mOpenPassword = null;
		mBookMark = null;
		mFontInfo = null;
		mRootFileName = null;
		mXmdfRect = null;
		mContentInfo = null;
	}

	/**
	 * ポインタを解放する。
	 * 
	 * @param pos
	 *            解放する位置
	 */
	public void releasePointer(Point pos) {
		// Clamps negatives in the caller's Point and exposes a copy through mPoint for the
		// duration of the call. It then uses the same draw suppression and queued
		// dictionary-update handling as jumpToBookMark.
		if (mBookView != null && pos != null) {
			if (pos.x < 0) {
				pos.x = 0;
			}
			if (pos.y < 0) {
				pos.y = 0;
			}
			mPoint = new Point(pos);
			boolean isEnableDraw = mXmdfSurface.isEnableDraw();
			mXmdfSurface.setIsEnableDraw(false);
			mBookView.getPointerController().releasePointer(pos);
			// 辞書検索リストの更新要求があれば反映する
			if (mHandler.hasMessages(MSG_ID_UPDATE_DICT_SEARCH_LIST)) {
				updateDictSearchListView(true);
			}
			mXmdfSurface.setIsEnableDraw(isEnableDraw);
			mPoint = null;
		}
	}

	/**
	 * Viewのサイズからバッファサイズを再構成する。
	 */
	public void reloadCanvasSize() {
		if (mXmdfSurfaceView != null)
			mXmdfSurfaceView.reloadCanvasSize();
	}

	/**
	 * BookViewを再開する。<br>
	 * 破棄されている場合は再初期化し、前回のコンテンツを開き直す。
	 */
	public void resumeBookView() {
		// After destroyAll the core is rebuilt and, if a book had been opened, reopened with the
		// cached path, password, root file, bookmark from close, font info and rect. A live core
		// is only resumed, and only if it is paused.
		if (mBookView == null) {
			initializeXmdfCore();
			if (mOpenContentsPath != null) {
				bookOpen(mOpenContentsPath, mOpenPassword, mRootFileName,
						mBookMark, mFontInfo, mXmdfRect, mOpenType);
			}
		} else {
			if (mBookView.pauseCheck()) {
				mBookView.resume();
			}
		}
	}

	/**
	 * 本文検索を行う。
	 *
	 * @param text
	 *            検索したい文字列
	 * @param isNextOrPrev
	 *            検索方向
	 * @param isFirstCall
	 *            検索種別
	 * @return ヒットした場合true
	 */
	public boolean searchBodyNextPrev(String text, boolean isNextOrPrev,
			boolean isFirstCall) {
		// Single-step search: isFirstCall picks SEARCHBODY_RUBY or SEARCHBODY_DEFAULT and
		// isEnableToZero is false. A partial result counts as no hit, because no restart is
		// scheduled.
		boolean ret = false;
		if (mBookView == null) {
			ret = false;
		} else {
			if (searchBodyNextPrev(text, isNextOrPrev, isFirstCall, false) == SEARCH_BODY_RESULT_HIT) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	private int searchBodyNextPrev(String text, boolean isNextOrPrev,
			int direction, boolean isEnableToZero, SearchBodyListener listener) {
		int nRet = SEARCH_BODY_RESULT_NONE;
		if (mBookView != null) {
			nRet = searchBodyNextPrev(text, isNextOrPrev, direction,
					isEnableToZero);
			boolean result = false;
			switch (nRet) {
			case SEARCH_BODY_RESULT_NONE:
			case SEARCH_BODY_RESULT_HIT:
				// The searching flag is read before clearSearchDivParam resets it, so the listener
				// learns whether this result ended a split search; e.g. a hit found by a restart
				// reports (true, true), and a direct miss reports (false, false).
				boolean isSearching = (mUiBaseState == UI_STATE_SEARCHING);
				clearSearchDivParam();
				if (listener != null) {
					result = (nRet == SEARCH_BODY_RESULT_HIT) ? true : false;
					listener.onSearchEnd(result, isSearching);
				}
				break;
			case SEARCH_BODY_RESULT_SEARCHING:
				// 検索途中の場合はハンドラ経由で再開する
				mSearchBodyInfo.configure(text, isNextOrPrev, direction, listener);
				mUiBaseState = UI_STATE_SEARCHING;
				mHandler.removeMessages(MSG_ID_SEARCH_BODY_RESTART);
				mHandler.sendEmptyMessage(MSG_ID_SEARCH_BODY_RESTART);
				break;
			}
		}

		return nRet;
	}

	private int searchBodyNextPrev(String text, boolean isNextOrPrev,
			int direction, boolean isEnableToZero) {
		int nRet = SEARCH_BODY_RESULT_NONE;
		if (mBookView != null) {
			// The core returns bit flags. The hit bit is checked first, so a value carrying both
			// the hit bit and SEARCH_BODY_DIVIDE counts as a hit.
			nRet = mBookView.searchBodyNextPrev(text, isNextOrPrev, direction,
					isEnableToZero);

			if ((nRet & SEARCH_BODY_RESULT_HIT) == SEARCH_BODY_RESULT_HIT) {
				nRet = SEARCH_BODY_RESULT_HIT;
			} else if ((nRet & BookView.SEARCH_BODY_DIVIDE) == BookView.SEARCH_BODY_DIVIDE) {
				nRet = SEARCH_BODY_RESULT_SEARCHING;
			} else {
				nRet = SEARCH_BODY_RESULT_NONE;
			}
		}
		return nRet;
	}

	private int searchBodyNextPrev(String text, boolean isNextOrPrev,
			boolean isFirstCall, boolean isEnableToZero) {
		return searchBodyNextPrev(text, isNextOrPrev, (isFirstCall == true ? SEARCHBODY_RUBY
				: SEARCHBODY_DEFAULT), isEnableToZero);
	}

	/**
	 * Continues a saved split search only while the state is searching, the core is still in
	 * STATUS_SEARCH_BODY and a word is saved. It passes isEnableToZero true and the saved
	 * listener, so it may queue another restart, and it returns SEARCH_BODY_RESULT_NONE when
	 * nothing was resumed.
	 */
	final int searchBodyRestart() {
		int result = SEARCH_BODY_RESULT_NONE;
		if (mUiBaseState == UI_STATE_SEARCHING &&
				getBookViewStatus() == XmdfViewer.STATUS_SEARCH_BODY &&
				mSearchBodyInfo.searchWord != null)
		{
			result = searchBodyNextPrev( mSearchBodyInfo.searchWord,
					mSearchBodyInfo.forward , mSearchBodyInfo.startPosition , true ,
					mSearchBodyInfo.listener );
		}
		return result;
	}

	/**
	 * 本文検索を分割して行う。<br>
	 * 検索途中の場合はハンドラ経由で再開し、終了時にlistenerへ通知する。
	 *
	 * @param text
	 *            検索したい文字列
	 * @param isUpDown
	 *            検索方向
	 * @param direction
	 *            検索種別
	 * @param listener
	 *            検索終了の通知先
	 * @return 検索結果
	 */
	public int searchBodyNextPrevWithDiv(String text, boolean isUpDown,
			int direction, SearchBodyListener listener) {
		// Passes isEnableToZero true to the core. The return value is the first slice's result,
		// and the final outcome reaches listener either at once or from a later restart.
		return searchBodyNextPrev(text, isUpDown, direction, true, listener);
	}

	/**
	 * 本文検索を分割して行う。
	 *
	 * @param text
	 *            検索したい文字列
	 * @param isUpDown
	 *            検索方向
	 * @param isEnableToZero
	 *            trueなら SEARCHBODY_RUBY、falseなら SEARCHBODY_DEFAULT で検索する
	 * @param listener
	 *            検索終了の通知先
	 * @return 検索結果
	 */
	public int searchBodyNextPrevWithDiv(String text, boolean isUpDown,
			boolean isEnableToZero, SearchBodyListener listener) {
		return searchBodyNextPrevWithDiv(text, isUpDown,
				isEnableToZero ? SEARCHBODY_RUBY : SEARCHBODY_DEFAULT, listener);
	}
	
	public void setArchiveHeap(final int allocSize, final String tempFolder) {
		if (mBookView != null) {
			mBookView.setArchiveHeap(allocSize, tempFolder);
		}
	}

	/**
	 * 描画先をBackCanvasに設定する。
	 *
	 * @see BookView#setOutputImage(Canvas)
	 */
	public void setBackCanvas() {
		// No switch happens before a book is open; repeated calls do nothing because
		// mXmdfBackDrawing already records the target.
		if (mBookView != null) {
			if (mBookView.getStatus() != XmdfViewer.STATUS_NOT_OPEN) {
				if (!mXmdfBackDrawing) {
					mBookView.setOutputImage(mXmdfSurfaceView.getBackCanvas());
					mXmdfBackDrawing = true;
				}
			}
		}
	}

	

	/**
	 * バックライトリスナーを設定する。
	 *
	 */
	public void setBackLightListener(BackLightRequestListener backLightListener) {
		mBackLightListener = backLightListener;
	}

	/**
	 * BookOpenInfoに端末依存の設定値を設定する。
	 */
	public void setBookOpenInfo(BookOpenInfo bookOpenInfo) {
		// The dpi here comes from DeviceCompat.getXdpi, separately from the getDpi value that
		// bookOpen passes to BookView.open; the column character limits and thread interval are
		// fixed values.
		bookOpenInfo.setDpi(Math.round(DeviceCompat
				.getXdpi(mXmdfSurface.getContext())));

		bookOpenInfo.setColumnMinChar(24);
		bookOpenInfo.setColumnMaxChar(49);
		bookOpenInfo.setThreadInterval(33);
	}

	public void setCompleteListener(
			final CompleteListener completeListener) {

		// When no image decode is running, the listener is called at once on the calling thread
		// and nothing is registered; otherwise it is wrapped and set as the decoder's end
		// listener.
		if (getActiveStatus() != XmdfViewer.ACTIVE_STATUS_IMAGE_DECODING) {
			if (completeListener != null) {
				completeListener.fullComplete();
			}
			return;
		}
		mXmdfImageDecoder
				.setOnDecodeEndListener(getOnDecodeEndListener(completeListener));
	}

	/**
	 * ブロックレイアウト描画を設定する。
	 *
	 * @param isEnable
	 *            ブロックレイアウトで描画する場合true
	 */
	public void setDrawBlockLayout(boolean isEnable) {
		if (mXmdfSurfaceView != null) {
			mXmdfSurfaceView
					.setBlockLayout(isEnable);
		}
	}

	
	/**
	 * フォントサイズ変更の可否を設定する。<br>
	 * trueでもコンテンツ側の設定により{@link #isFontSizeChangable()}がfalseになる場合があります。
	 * @param isEnable
	 *            変更を許可する場合true
	 */
	public void setEnableFontSizeChange(boolean isEnable) {
		mIsEnableFontSizeChange = isEnable;
	}

	/** 
	 * フォント情報を設定する。
	 */
	public void setFontInfo(FontInfo fontInfo) {
		if (mBookView != null) {
			// Uses the same draw suppression as jumpToBookMark. Unlike bookOpen and
			// SetFontWindowRect, no automatic column-center setting is applied, only the bit
			// 0x800000 mirror.
			boolean isEnableDraw = mXmdfSurface.isEnableDraw();
			mXmdfSurface.setIsEnableDraw(false);

			if (fontInfo != null) {
				if ((fontInfo.getFlag() & 0x800000L) == 0x800000L) {
					mIsSetColumnCenterSpread = fontInfo.getColumnCenterSpread();
				}
			}
			mBookView.setFontInfo(fontInfo);

			// 辞書検索リストの更新要求があれば反映する
			if (mHandler.hasMessages(MSG_ID_UPDATE_DICT_SEARCH_LIST)) {
				updateDictSearchListView(true);
			}
			mXmdfSurface.setIsEnableDraw(isEnableDraw);
		}
	}

	/**
	 * 描画先をForwardCanvasに設定する。
	 *
	 * @see BookView#setOutputImage(Canvas)
	 */
	public void setForwardCanvas() {
		if (mBookView != null) {
			if (mBookView.getStatus() != XmdfViewer.STATUS_NOT_OPEN) {
				if (mXmdfBackDrawing) {
					mBookView.setOutputImage(mXmdfSurfaceView.getForwardCanvas());
					mXmdfBackDrawing = false;
				}
			}
		}
	}

	/** ウィンドウ矩形に応じた段組中央指定の自動設定を有効にする */
	public void setIsEnableAutoSetColumnCenterSpread( boolean flag ) {
		mIsEnableAutoSetColumnCenterSpread = flag;
	}

	/**
	 * キーイベントリスナーを設定する。
	 *
	 * @param keyControlListener
	 *            リスナー
	 */
	public void setKeyControllerListener(
			KeyControlListener keyControlListener) {
		// The listener is only stored and reaches the core at the next updateListener call, like
		// the vibration, back-light, media and scroll listener setters.
		mKeyControlListener = keyControlListener;
	}

	public void setMarkColor(int color) {
		if (mBookView != null) {
			mBookView.setMarkColor(color);
		}
	}

	/**
	 * しおりマークを設定します。
	 *
	 * @param mark
	 *            ブックマーク文字列
	 *
	 * @see BookMark
	 * @see BookView#setMarker(String)
	 */
	public void setMarker(String mark) {
		if (mBookView != null) {
			mBookView.setMarker(mark);
		}
	}

	/**
	 * MediaControlCommandListenerを設定する。
	 *
	 * @param mediaListener
	 *            変更するリスナー
	 */
	public void setMediaControlCommandListener(
			MediaControlCommandListener mediaListener) {
		mMediaListener = mediaListener;
	}

	/**
	 * キーリスナーを設定する。
	 *
	 * @param listener
	 *            リスナー
	 */
	public void setOnKeyListener(View.OnKeyListener listener) {
		if (mXmdfSurface != null) {
			mXmdfSurface.setOnKeyListener(listener);
		}
	}

	/**
	 * サイズ変更のリスナーを設定する。
	 * @param listener
	 * リスナー
	 */
	public void setOnSizeChangedListener(XmdfSurface.OnXMDFSurfaceListener listener) {
		mXmdfSurface.setOnSizeChangedListener(listener);
	}

	/**
	 * タッチリスナーを設定する。
	 *
	 * @param listener
	 *            リスナー
	 */
	public void setOnTouchListener(View.OnTouchListener listener) {
		if (mXmdfSurface != null) {
			mXmdfSurface.setOnTouchListener(listener);
		}
	}

	/**
	 * メディアファイルの出力先ディレクトリを設定する。
	 *
	 * @param mediaFileDir
	 *            出力先ディレクトリ
	 */
	public void setOutPutMediaFileDir(String mediaFileDir) {
		mOutPutMediaFileDir = mediaFileDir;
	}

	/**
	 * スクロール更新リスナーを設定する。
	 *
	 * @param listener
	 *            変更するリスナー
	 */
	public void setScrollUpdateListener(ScrollUpdateListener listener) {
		mScrollUpdateListener = listener;
	}

	public void setUpdateIndicatorListener(Refreshable listener) {
		// Goes directly to the indicator helper, so initializeXmdfCore must have run.
		mIndicatorListener.setUpdateIndicatorListener(listener);
	}

	public XmdfMarkInfo setUserMark(XmdfMarkInfo xmdfMarkInfo) {
		return (mBookView != null) ? mBookView.setUserMark(xmdfMarkInfo) : null;
	}

	/**
	 * VibrationRequestListenerを設定する。
	 *
	 * @param vibrator
	 *            変更するリスナー
	 */
	public void setVibrationListener(VibrationRequestListener vibrator) {
		mVibrator = vibrator;
	}

	/**
	 * ウィンドウ矩形を設定する。
	 *
	 * @param rect
	 *            ウインドウのrect
	 * @see Rect
	 */
	public void setWindowRect(Rect rect) {
		// Unlike SetFontWindowRect, no column-center adjustment or font change is made.
		if (null != mBookView) {
			if (mXmdfDictSearchView != null) {
				mXmdfDictSearchView.setWindowRect(rect);
			}
			mBookView.setWindowRect(rect);
		}
	}

	/**
	 * 画面表示更新リスナーを設定する。
	 *
	 * @param listener
	 *            変更するリスナー
	 */
	public void setXMDFDrawListener(XmdfDraw.XMDFDrawListener listener) {
		mXmdfDrawListener = listener;
	}

	/**
	 * 辞書検索ビューを設定する。
	 *
	 * @param dictSearch
	 *            変更する辞書検索ビュー
	 */
	public void setXmdfDictSearchView(XmdfDictView dictSearch) {
		// dictSearch must be non-null. It receives the request handler and an immediate reset
		// update, and that update only runs if a core exists.
		mXmdfDictSearchView = dictSearch;
		mXmdfDictSearchView.setDictSearchRequestListener(mDictSearchRequestListener);
		updateDictSearchListView(true);
	}

	/**
	 * 本文検索を開始する。
	 *
	 * @see BookView#startSearchBody()
	 */
	public void startSearchBody() {
		if (mBookView != null) {
			mBookView.startSearchBody();
		}
	}

	/**
	 * 選択開始する。
	 * 
	 * @param x
	 *            X座標
	 * @param y
	 *            Y座標
	 * @see BookView#startSelectMode(int, int)
	 */
	public void startSelectMode(int x, int y) {
		if (mBookView != null) {
			mBookView.startSelectMode(x, y);
		}

	}

	/**
	 * 各リスナーをBookViewに設定する。
	 */
	public void updateListener() {
		// Creates the core on demand; initializeXmdfCore then calls back here, so in that case the
		// listeners are pushed twice. Null listeners are passed through as stored.
		if (null == mBookView) {
			initializeXmdfCore();
		}
		mBookView.setImageUpdateListener(mXmdfSurfaceView);
		mBookView.setScrollUpdateListener(mScrollUpdateListener);
		mBookView.setMediaControlCommandListener(mMediaListener);
		mBookView.setKeyControlListener(mKeyControlListener);
		mBookView.setVibrationRequestListener(mVibrator);
		mBookView.setBackLightRequestListener(mBackLightListener);
		mBookView.setIndicatorEventListener(mIndicatorListener);
		mBookView.setActiveObject(mOutPutMediaFileDir);

	}
}
