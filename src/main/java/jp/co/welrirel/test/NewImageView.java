/*
 * Shows a fixed four-image book on a SurfaceView inside a FrameLayout, and answers the host,
 * navigation and text-search contracts it implements. lvfOpen must run first: it creates the
 * PageLoader, stores the view record, binding and starting page, and then draws. Each draw reads
 * the page file through PageLoader, decodes it and scales it to the view size in renderPage, then
 * blits it through the surface holder. currentPage is the cursor that GestureCallback,
 * PageEffectListener and SurfaceCallback read and write. Touch and trackball input go to
 * TouchController, which calls back through GestureCallback.
 */
package jp.co.welrirel.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import jp.co.welrirel.bsfw.cmc.manager.DataBuffer;
import jp.co.welrirel.xmdf.xmdfng.PageTitleInfo;
import jp.co.welrirel.xmdf.xmdfng.ViewState;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.listener.BookMarkListener;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.LookaheadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviControl;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviFinishedListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviMoveCompleteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.PageLoadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.SettingToggle;
import jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemBuilder;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.NaviPalet;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ImageTransitionEffect;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewer;
import jp.co.welrirel.xmdf.xmdfng.util.TouchController;

public class NewImageView extends FrameLayout implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, TextSearcher, ViewHost, NaviControl {
    /**
     * Keeps the caller's context for toasts, even though the FrameLayout itself is built on the
     * application context.
     */
    Context context;

    private SurfaceView surfaceView;

    Daotbl_viewid viewIdRecord;

	private final String firstImageName = "bh.bmp"; // 1枚目の画像名
	private final String secondImageName = "bh2.bmp"; // 2枚目の画像名
	private final String thirdImageName = "bh3.bmp"; // 3枚目の画像名
	private final String fourthImageName = "bh4.bmp"; // 4枚目の画像名
	/**
	 * The array position is the zero-based page index. Its length must equal PAGE_COUNT, because
	 * both renderPage and the page bounds rely on it.
	 */
	private final String[] imageNames = {firstImageName, secondImageName, thirdImageName, fourthImageName};
	/**
	 * Null until lvfOpen, and renderPage reads every page through it.
	 */
	private PageLoader pageLoader = null;

	/**
	 * Zero-based index of the shown page. Bookmark text, locators and history entries use the
	 * one-based form.
	 */
	int currentPage = 0;

	private final int PAGE_COUNT = 4;

	/**
	 * Trackball moves that arrive within this many milliseconds of the last requested page turn
	 * are ignored.
	 */
	private final long TRACKBALL_INTERVAL_MS = 500L;

	private long lastTrackballTime = 0L;

	private ImageTransitionEffect zoomEffect;

	private static final String PAGE_SEPARATOR = "%";

	private static final ViewGroup.LayoutParams FULL_SIZE_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.
		MATCH_PARENT);

	/**
	 * Copied from the view record in lvfOpen and handed to GestureCallback through getBinding.
	 */
	private int binding = 0;

	private boolean pageEffectEnabled;

	ViewMoveListener viewMover;

	TouchController gestureHandler;

	ContentEventListener contentEventListener;

	private BookmarkControl bookmarkControl;

	/**
	 * While this is true, showBookMarkIcon does nothing, so the icon stays hidden for the whole
	 * search palette session.
	 */
	private boolean searchPaletteActive = false;

	private boolean dispContents = false;

	LookaheadListener lookaheadListener = null;

	NaviMoveCompleteListener naviMoveCompleteListener;

	private SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

	private EffectListener effectCallback = new PageEffectListener(this);

	private RenderCallback effectView;

	private PageViewer gestureCallback = new GestureCallback(this);

	/**
	 * Values returned by getNextState and getPrevState. GestureCallback compares the results
	 * against the literal 0 for NAV_NONE.
	 */
	private final int NAV_NONE = 0;
	private final int NAV_AVAILABLE = 1;
	private final int NAV_LINKED = 2;

    public NewImageView(Context context) {
        super(context.getApplicationContext());
        this.context = context;
        surfaceView = new SurfaceView(context);
        setup();
    }

    /**
     * Reads the page file, decodes it, scales it to the current view size without filtering, and
     * returns a new bitmap that belongs to the caller. It returns null once surfaceView has been
     * cleared. It needs pageLoader to be set, a page index from 0 to 3, and a view that has been
     * laid out with a nonzero size.
     */
    final Bitmap renderPage(int page) {
        Bitmap resultBitmap = null;
        if(surfaceView != null) {
            DataBuffer imageByteArray = pageLoader.openPage(imageNames[page]);
            Bitmap rawBitmap = BitmapFactory.decodeByteArray(imageByteArray.getData(),0,imageByteArray.getLength());
            int pvWidth = getWidth();
            int pvHeight = getHeight();
            resultBitmap = Bitmap.createScaledBitmap(rawBitmap,pvWidth,pvHeight,false);
            rawBitmap.recycle();
            Canvas canvas = new Canvas(resultBitmap);
            Rect sourceRect = new Rect(0,0,resultBitmap.getWidth(),resultBitmap.getHeight());
            Rect targetRect = new Rect(0,0,surfaceView.getWidth(),surfaceView.getHeight());
            canvas.drawBitmap(resultBitmap,sourceRect,targetRect,null);
        }
        return resultBitmap;
    }

	/**
	 * Registers the surface callback before the view is attached, so surfaceCreated triggers the
	 * first draw. TouchController gets gestureCallback as its page viewer and this view as its
	 * gesture listener.
	 */
	private void setup() {
		surfaceView.getHolder().addCallback(surfaceCallback);
		addView(surfaceView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		setLayoutParams(FULL_SIZE_PARAMS);

		bookmarkControl = BookmarkControl.getInstance(getContext());
		zoomEffect = new ImageTransitionEffect(this);

		gestureHandler = new TouchController(getContext(), gestureCallback);
		gestureHandler.setGestureListener(this);
	}

    final int getBinding() {
        return binding;
    }

	/**
	 * currentPage is left alone, so close can still report the last position after this runs.
	 */
	private void releaseResources() {
		viewIdRecord = null;
		context = null;
		pageLoader = null;
		bookmarkControl = null;
		zoomEffect = null;
		gestureHandler = null;
		viewMover = null;
		contentEventListener = null;
		lookaheadListener = null;
        surfaceView = null;
	}

    /**
     * lockCanvas returns null until the surface exists, and then nothing is drawn. The unlock sits
     * inside the null check because it must pair with a successful lock. The bitmap is drawn at
     * the origin unscaled, since renderPage has already sized it to the view.
     */
    final void drawPage() {
        if (surfaceView != null) {
            Canvas viewCanvas = surfaceView.getHolder().lockCanvas();
            if (viewCanvas != null) {
                Bitmap frameBitmap = renderPage(currentPage);
                viewCanvas.drawBitmap(frameBitmap, 0, 0, null);

                surfaceView.getHolder().unlockCanvasAndPost(viewCanvas);
            }
        }
    }

    private SurfaceView getSurfaceView() {
        return surfaceView;
    }

    final int getNextState() {
		// With four pages, indexes 0 to 2 give NAV_AVAILABLE. Index 3 gives NAV_LINKED if the
		// record has a next id, and NAV_NONE otherwise. On the last page this needs viewIdRecord
		// to be set.
		if (currentPage < getMaxPage() - 1) {
			return NAV_AVAILABLE;
		} else if (currentPage == getMaxPage() - 1 && viewIdRecord.getCOLV_next_id() != null) {
			return NAV_LINKED;
		} else {
			return NAV_NONE;
		}
	}

    final int getPrevState() {
        if (currentPage > 0) {
            return NAV_AVAILABLE;
        }
        // Mirrors getNextState: any index above 0 can step back, and at 0 the record's previous id
        // decides between a linked move and none.
        return currentPage == 0 && viewIdRecord.getCOLV_prev_id() != null ? NAV_LINKED : NAV_NONE;
    }

	private void notifyNaviMoved() {
		if (naviMoveCompleteListener != null) {
			naviMoveCompleteListener.onMoveComplete();
		}
	}

	private void notifyNaviIdle() {
		if (naviMoveCompleteListener != null) {
			;
		}

	}

	/**
	 * Called before every new bookmark key is set and whenever a page is committed, so a stale
	 * icon never stays on screen.
	 */
	public void resetBookmark() {
		if (bookmarkControl != null) {
			bookmarkControl.hideIcon();
		}
	}

	public void onProgress(int pageCount) {
	}

	public View getOverlayView() {
		return null;
	}

	public void onStepChanged(int pageCount) {
	}

	@Override
	public void beforeChangeView() {

	}

	@Override
	public void beforeCloseAnimation() {
	}

	public boolean isContentsOpened() {
		return dispContents;
	}

	@Override
	public boolean cancelSearch(int direction) {
		return false;
	}

	@Override
	public PageTitleInfo close() {
		// releaseResources leaves currentPage intact, so the title still shows the last page. For
		// example, index 2 gives the text "3" and the rate 2.
		dispContents = false;
		releaseResources();
		return new PageTitleInfo(getBookMarkText(), getCurrentRate());
	}

	@Override
	public void configOrientationChanged(int newConfig, int rotateDegrees, int newOrientation) {
	}

	@Override
	public void drawFillBackColor() {
	}

	@Override
	public void endSearch() {
	}

	@Override
	public void endSearchPalette() {
		searchPaletteActive = false;
		showBookMarkIcon();
	}

	@Override
	public boolean firstTextSearch(String text) {
		return firstTextSearch(text, false);
	}

	@Override
	public boolean firstTextSearch(String text, boolean first) {

		boolean hit = false;

		// The icon is hidden before searching. A null text returns false without any toast, and
		// only an exact match of the fixed one-character string counts as a hit.
		resetBookmark();

		if (text != null) {
			if (text.equals("あ")) {
				hit = true;
				DialogUtils.showToastText(getContext(), "firstTextSearch_hit");
			} else {
				DialogUtils.showToastText(getContext(), "firstTextSearch_unhit");
			}
		}

		return hit;
	}

	@Override
	public int getBackColor() {
		return Color.WHITE;
	}

	@Override
	public int getBindind() {
		// Returns 0 until lvfOpen has stored the view record.
		if (viewIdRecord != null) {
			return viewIdRecord.getCOLV_binding();
		}

		return 0;
	}

	@Override
	public String getBookMarkText() {
		// One-based text form of the cursor, so index 0 is shown as "1".
		return String.valueOf(currentPage + 1);
	}

	@Override
	public int getCurrentRate() {
		// The rate is the raw zero-based index, and jumpByRate accepts the same form.
		return currentPage;
	}

	@Override
	public Bitmap getEffectBitmap() {
		return renderPage(currentPage);
	}

	@Override
	public String getLabel(int page) {
		return "" + 1;
	}

	@Override
	public String getLinkString(int index) {
		return null;
	}

	@Override
	public int getMaxPage() {
		// Upper bound used by GestureCallback, getNextState, getPrevState and the pre-render loop
		// in SurfaceCallback.
		return PAGE_COUNT;
	}

	@Override
	public ArrayList getTableList() {
		return null;
	}

	@Override
	public PageTitleInfo getViewBookMarkData() {
		return new PageTitleInfo(getBookMarkText(), getCurrentRate());
	}

	@Override
	public int getWeight() {
		return 1;
	}

	@Override
	public boolean isDispContents() {
		return dispContents;
	}

	@Override
	public boolean isEnableForceOrientationLock(int orientation) {
		return false;
	}

	@Override
	public boolean isNowEffecting() {
		return false;
	}

	@Override
	public boolean isOnPageFinished() {
		return true;
	}

	@Override
	public boolean isRemoveJumpEffectBgImmediately() {
		return true;
	}

	@Override
	public void jump(BookmarkRecord record) {
		if (record != null) {
			// The locator is one-based, so "2" opens index 1. A non-numeric locator throws
			// NumberFormatException. effectView must already have been set by setEffectView.
			currentPage = Integer.parseInt(record.getLocator()) - 1;
			drawPage();
			showBookMarkIcon();
			effectView.setDrawMode((byte) 3);
		}
	}

	@Override
	public void jumpByRate(int page) {
		// Takes the zero-based index directly, as returned by getCurrentRate. It must be from 0 to
		// 3 for renderPage. The move listener is notified before the bookmark key is refreshed.
		currentPage = page;
		drawPage();
		notifyNaviMoved();
		showBookMarkIcon();
	}

	@Override
	public boolean jumpTable(int tableIndex) {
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
    public void lvfOpen(ViewState item) throws XmdfException2 {
		try {
			// The loader has to exist before the drawPage call at the end of this method, and
			// before any surface callback renders.
			pageLoader = new PageLoader(this, item.getManager(), item.getViewId());
			pageEffectEnabled = item.isFlagG();
            System.out.println("lvfOpen");
			viewIdRecord = item.getViewId();
			dispContents = true;

			// An effect value of 0 falls back to the global page-mode setting.
			int readMode = item.getViewId().getCOLV_effect();
			if (readMode == 0) {
				readMode = SettingsManager.getInstance().getPageMode();
			}

			if (gestureHandler != null) {
				gestureHandler.setScrollMode(readMode);
			}

			binding = item.getViewId().getCOLV_binding();

			// With no content item, currentPage keeps its existing value, which is 0 on a fresh
			// view.
			if (item.getContentItem() != null) {
				if (item.getContentItem().isChecked()) {
					// A checked item opens the last page, index 3.
					currentPage = 3;
				} else {
					String locatorValue = item.getContentItem().getLocator();
					if (locatorValue.indexOf(PAGE_SEPARATOR) == -1) {
						// A plain locator is one-based: "3" opens index 2.
						currentPage = Integer.parseInt(item.getContentItem().getLocator()) - 1;
					} else {
						String[] split = locatorValue.split(PAGE_SEPARATOR);
						if (split[split.length - 1].length() > 0) {
							// After the separator the value is also 1-based, so "a%2"
							// opens page 1. A trailing separator such as "a%" opens page 0.
							currentPage = Integer.parseInt(split[split.length - 1]) - 1;
						} else {
							currentPage = 0;
						}
					}
				}
			}

			// The zoom effect starts only if the view-state flag is set and a content listener is
			// registered, and it runs before the first draw.
			if (pageEffectEnabled && contentEventListener != null) {
				contentEventListener.startPageZoomEffect(true, null, this, null);
			}

			drawPage();
			showBookMarkIcon();
		} catch (Exception e) {
			// Any failure while opening, including a bad locator, is wrapped with a fixed code.
			throw new XmdfException2(71010, e);
		}
	}

	@Override
	public void moveEnd() {
		// Index 3 is the last page because PAGE_COUNT is 4.
		currentPage = 3;
		drawPage();
		showBookMarkIcon();
	}

	@Override
	public boolean moveNext() {
		return false;
	}

	@Override
	public boolean movePrev() {
		return false;
	}

	@Override
	public void moveTop() {
		currentPage = 0;
		drawPage();
		showBookMarkIcon();
	}

	@Override
	public void naviActivated(NaviPalet view) {
	}

	@Override
	public void naviFinished(NaviFinishedListener listener) {
	}

	@Override
	public boolean nextTextSearch(String text) {
		return nextTextSearch(text, false);
	}

	@Override
	public boolean nextTextSearch(String text, boolean first) {
		boolean hit = false;
		if (text != null) {
			if (text.equals("あ")) {
				hit = true;
				DialogUtils.showToastText(getContext(), "nextTextSearch_hit");
			} else {
				DialogUtils.showToastText(getContext(), "nextTextSearch_unhit");
			}
		}

		return hit;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		try {
			if (zoomEffect != null) {
				// The current page goes through the zoom effect with effectCallback, whose onEnd
				// pushes history and navigates. Exceptions are swallowed, so the double tap is
				// always reported as consumed.
				zoomEffect.showBitmap(renderPage(currentPage), effectCallback, false);
			}
		} catch (Exception e) {

		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onEndPalet(boolean isSamePage) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onHideMenu() {

	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public boolean onPrepareOptionMenu(MenuItemBuilder menu) {
		if (menu != null) {
			menu.setItemEnabled(2, true);
			menu.setItemEnabled(0, true);
			menu.setItemEnabled(22, true);
			menu.setItemEnabled(12, true);
			menu.setItemEnabled(3, true);

			return true;
		}
		// Without a menu, nothing is enabled and false is returned.
		return false;
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public boolean onShowMenu() {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onStartPalet() {
	}

	@Override
	public void onThumbnailOpen() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (gestureHandler != null) {
			// All touch input goes through TouchController. Returning true keeps this view
			// receiving the rest of the gesture.
			gestureHandler.onTouchEvent(e);
		}
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			float x = e.getX();
			// Only the horizontal component is used, and x == 0 neither turns the page nor resets
			// the timer. For example, a turn at 1000 ms means a move at 1400 ms is ignored and a
			// move at 1500 ms turns again.
			if ((e.getEventTime() - lastTrackballTime) >= TRACKBALL_INTERVAL_MS) {
				if (x < 0) {
					if (gestureHandler != null) {
						gestureHandler.tryPageTurn(true);
						lastTrackballTime = e.getEventTime();
					}
				} else if (x > 0) {
					if (gestureHandler != null) {
						gestureHandler.tryPageTurn(false);
						lastTrackballTime = e.getEventTime();
					}
				}
			}
		}

		// Always returns false, so the trackball event is never reported as consumed.
		return false;
	}

	@Override
	public boolean prevTextSearch(String text) {
		return prevTextSearch(text, false);
	}

	@Override
	public boolean prevTextSearch(String text, boolean first) {
		boolean hit = false;

		if (text != null) {
			if (text.equals("あ")) {
				hit = true;
				DialogUtils.showToastText(getContext(), "prevTextSearch_hit");
			} else {
				DialogUtils.showToastText(getContext(), "prevTextSearch_unhit");
			}
		}

		return hit;
	}

	@Override
	public void returnStartPos() {
		resetBookmark();
	}

	@Override
	public void setBookMarkManagerListener(BookMarkListener listener) {
	}

	@Override
	public void setContentEventListener(ContentEventListener listener) {
		this.contentEventListener = listener;
	}

	@Override
	public boolean setDirection() {
		return false;
	}

	@Override
	public void setEffectView(RenderCallback callback) {
		// A null callback is ignored and the previous effect view is kept. A non-null one is also
		// wired into TouchController together with this surface.
		if (callback != null) {
			effectView = callback;
			if (gestureHandler != null) {
				gestureHandler.attachView(callback, this, getSurfaceView());
			}
		}
	}

	@Override
	public void setLoadCompleteListener(PageLoadListener listener) {
	}

	@Override
	public void setLookaheadCompleteListener(LookaheadListener listener) {
		lookaheadListener = listener;
	}

	@Override
	public void setNaviListener(NaviListener listener) {
	}

	@Override
	public void setNaviMoveCompleteListener(NaviMoveCompleteListener listener) {
		naviMoveCompleteListener = listener;
	}

	@Override
	public void setPageCacheListener(SettingToggle listener) {
	}

	@Override
	public void setSettingChangeListener(ViewCallback listener) {
	}

	@Override
	public void setViewFocus() {
		setFocusable(true);
		requestFocus();
	}

	@Override
	public void setViewMoveListener(ViewMoveListener mover) {
		// A null mover is ignored. Each non-null mover is attached once here and becomes
		// TouchController's pager.
		if (mover != null) {
			viewMover = mover;
			viewMover.attach();
			if (gestureHandler != null) {
				gestureHandler.setPager(mover);
			}
		}
	}

	@Override
	public void showBookMarkIcon() {
		// Skipped while the search palette is open. Otherwise the old icon is hidden and the key
		// becomes the view id plus the one-based page. This needs viewIdRecord whenever
		// bookmarkControl is still set.
		if (!searchPaletteActive) {
			resetBookmark();
			if (bookmarkControl != null) {
				bookmarkControl.setKey(viewIdRecord.getCOLV_view_id(), String.valueOf(currentPage + 1));
			}
		}
	}

	@Override
	public void startSearch() {

	}

	@Override
	public void startSearchPalette() {
		// Set before hiding the icon, so later showBookMarkIcon calls keep it hidden until
		// endSearchPalette.
		searchPaletteActive = true;
		resetBookmark();
	}
}
