/*
 * Shows the pages of an image book on a SurfaceView through a GimPageManager and turns touch,
 * pinch, fling, trackball and D-pad input into scrolling, zooming and page turns. Every draw or
 * render call on the page manager returns a Point, which is written back into scrollX and scrollY
 * so they always hold the position actually drawn. touchMode moves between NONE, DRAG and PICH,
 * and scrollFlags, set when a drag starts, decides whether a drag release or a fling turns the
 * page. The constructor builds the TouchController, openBook creates the page manager, and
 * whichever of openBook or surfaceCreated runs second draws the first page. Most public methods
 * use pageManager without a null check, so they need a successful openBook first.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.PageTitleInfo;
import jp.co.welrirel.xmdf.xmdfng.ViewState;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_bigimage;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.BitmapListener;
import jp.co.welrirel.xmdf.xmdfng.listener.CallButtonListener;
import jp.co.welrirel.xmdf.xmdfng.listener.Checkable;
import jp.co.welrirel.xmdf.xmdfng.listener.CharSelectHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.LookaheadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviMoveCompleteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteControl;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.Resumable;
import jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemBuilder;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuManager;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeCallback;
import jp.co.welrirel.xmdf.xmdfng.ui.view.DictSearchListenerHolder;
import jp.co.welrirel.xmdf.xmdfng.ui.view.SearchResultListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewer;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;
import jp.co.welrirel.xmdf.xmdfng.util.TouchController;
import jp.co.welrirel.xmdf.xmdfng.util.ViewStubs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * GIMファイルの表示を行うView<br>
 */
public class GimSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, TextSearcher, CallButtonListener, Resumable, CharSelectHost, DictSearchListenerHolder {

	private static final int STATE_IDLE = 0;

	private static final int STATE_ACTIVE = 1;

	private static final int STATE_DONE = 2;

	private static final int MIN_FLING_DISTANCE = 50;

	/**
	 * 二重タップと判定する最小の間隔
	 */
	private static final int TAP_INTERVAL_MS = 80;

	/**
	 * トラックボールの移動回数をDrag距離に変換するための係数
	 */
	private static final int TRACKBALL_SCALE = 100;

	/**
	 * 十字キーの1回の移動量(Drag距離)
	 */
	private static final int KEY_SCROLL_STEP = 17;

	/**
	 * スクロールアニメーションのスレッド
	 */
	Thread scrollThread;

	/**
	 * Keeps the context for later use by the page manager, bookmarks and toasts, then runs
	 * initView; any setup failure comes out of initView as XmdfException2.
	 */
	public GimSurfaceView(Context context) throws XmdfException2 {
		super(context);

		this.context = context;
		initView(context);
	}

	/**
	 * 綴じ方向
	 */
	private Integer binding;

	/**
	 * 現在のタッチモード
	 */
	TouchMode touchMode;

	/**
	 * ページ管理
	 */
	GimPageManager pageManager;

	/** View の幅 */
	int viewWidth;

	/** View の高さ */
	int viewHeight;

	/** 表示X座標 */
	int scrollX;

	/** 表示Y座標 */
	int scrollY;

	/**
	 * サーフェスホルダ
	 */
	SurfaceHolder surfaceHolder;

	/**
	 * 最後のタッチ座標
	 */
	private Point lastTouchPoint;

	/**
	 * 最後のイベント座標
	 */
	private Point lastEventPoint;

	/**
	 * ピンチ操作開始時のタッチ座標
	 */
	private Point pinchPoint;

	/**
	 * ピンチ操作時の中心座標
	 */
	Point pinchCenter;

	/**
	 * ピンチ操作中の仮想画像
	 */
	Bitmap pinchBitmap;

	/**
	 * ピンチ操作を開始した時点のタッチY座標
	 */
	int pinchBaseHeight;

	/**
	 * ピンチ操作中のタッチY座標
	 */
	int pinchCurrentHeight;

	/**
	 * タッチ操作の制御
	 */
	private TouchController touchController;

	/**
	 * 画像をスクロールするListener
	 */
	ViewMoveListener viewMoveListener;

	/**
	 * Taken from the view id in openBook, falling back to the stored page mode when it is 0. It is
	 * passed to setScrollMode unless the view is landscape in horizontal layout (then 2 is used),
	 * and GimPageManager gets a true flag whenever it is not 1.
	 */
	private int effectType;


	/**
	 * 横スクロールの仕組みが逆かどうか
	 */
	boolean reverseScroll;

	/**
	 * Passed to pageManager.initLayout inside openBook, so setLinkBox has to be called before
	 * openBook.
	 */
	private LinearLayout linkBox;

    /**
     * Read from the view id in openBook and only reported back by getVolumeNum.
     */
    private int volumeNum;

    /**
     * Set by onKeyUp and onTrackballEvent just before they call onScroll. It makes onScroll skip
     * the pinch path and makes handleScroll move by the given deltas instead of by touch
     * positions; handleScroll and handlePinchScroll both reset it, so a later real touch is not
     * taken for a key.
     */
    boolean keyScrolling = false;

    /**
     * Copied from viewState.isFlagG() in openBook; when true, each first draw asks the event
     * listener to start the page zoom effect.
     */
    private boolean zoomEffectEnabled = false;

	/**
	 * Its isChecked result decides whether menu item 2 is enabled in buildMenu; it must be set
	 * before the menu is built.
	 */
	private Checkable daoListener;

	/**
	 * lookaheadを実行するListener
	 */
	private LookaheadListener lookaheadListener = null;

	/**
	 * ContentEventListener
	 */
	static ContentEventListener eventListener;

	/**
	 * Surface準備OKかどうか
	 */
	private boolean surfaceReady = false;

	/**
	 * 入力を受け付けない状態か否か
	 */
	boolean inputLocked = false;

	/**
	 * フリックでページ遷移していいかどうかを示す値<br>
	 * bit0:前ページの表示可能<br>
	 * bit1:次ページの表示可能<br>
	 */
	int scrollFlags = 0;

	/**
	 * トラックボールでスクロールしたときTRUE。矢印キーでのスクロールと判定するのに使う。
	 */
	private boolean trackballActive = false;

	/**
	 * 直近2回のタップのX座標
	 */
	private float[] tapX = new float[2];

	/**
	 * 直近2回のタップのY座標
	 */
	private float[] tapY = new float[2];

	/**
	 * 直近2回のタップの時刻
	 */
	private long[] tapTime = new long[2];

	/**
	 * 二つのタップイベントのタップ座標がこえてはいけないスロープの２乗の値
	 */
	private int tapSlopSquared = 0;

	/**
	 * サーフェスのサイズ変更待ち
	 */
	boolean pendingResize = false;

    /**
     * Becomes true only at the end of a successful openBook and false again in close; isLoaded
     * reports it.
     */
    private boolean bookLoaded = false;

	/**
	 * DictionarySearchListener
	 */
	private SearchResultListener searchListener = null;

	/**
	 * 文字選択状態
	 */
	private int charSelectMode = 0;

	/**
	 * ページ表示コントローラ
	 */
	private PageViewer pageViewer = new GimViewHost(this);

	/**
	 * PaletteShowListener
	 */
	private PaletteControl paletteControl = null;

	/**
	 * ページEffectCallBack
	 */
	RenderCallback effectRenderer;

	// Touch state kept by PinchTouchListener, and the loupe that GimViewHost tells of new bitmaps.
	boolean multiTouching = false;
	boolean dragStarted = false;
	float pinchStartScale = 1.0f;
	/**
	 * Stored by setIXELoupe.
	 */
	BitmapListener bitmapListener = null;

    /**
     * Cleared by close, so anything that needs the context must run before close.
     */
    private Context context;

	/**
	 * 現在のスクロール位置でページを表示する。
	 */
	final void updateScrollPosition() {
		// drawCurrentPage may adjust the requested position, so the returned point is copied back
		// to keep the scroll fields equal to what is on screen.
		Point point = pageManager.drawCurrentPage(surfaceHolder, scrollX, scrollY);
		scrollX = point.x;
		scrollY = point.y;
	}

	/**
	 * ピンチイン/ピンチアウト操作中の画像を表示する。
	 */
	final void drawPinchPreview() {
		// Only draws during a pinch; pinchBitmap and both pinch heights must already have been set
		// by handlePinchScroll.
		if (touchMode == TouchMode.PICH) {
			// 表示領域ロック
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				try {
					// 座標計算
					int left = pinchCenter.x - ((pinchCenter.x * pinchCurrentHeight) / pinchBaseHeight);
					int top = pinchCenter.y - ((pinchCenter.y * pinchCurrentHeight) / pinchBaseHeight);
					int right = pinchCenter.x + (((viewWidth - pinchCenter.x) * pinchCurrentHeight) / pinchBaseHeight);
					int bottom = pinchCenter.y + (((viewHeight - pinchCenter.y) * pinchCurrentHeight) / pinchBaseHeight);
					// バックグラウンドクリアペイントを構築
					Paint paint = new Paint();
					// 画像が画面より小さい場合は背景色で塗りつぶす
					if (((right - left) < viewWidth) || ((bottom - top) < viewHeight)) {
						paint.setColor(getBackgroundColor());
						canvas.drawRect(new Rect(0, 0, viewWidth, viewHeight), paint);
					}
					// ピンチ操作中のビットマップを表示
					canvas.drawBitmap(pinchBitmap, null, new Rect(left, top, right, bottom), null);
				} catch (Throwable t) {
					// Drawing errors are reported to the listener with code 74003 rather than
					// thrown, and the finally block still posts the canvas so the surface is never
					// left locked.
					eventListener.onViewerException(new XmdfException2(74003, t));
				} finally {
					// 表示領域アンロック
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * ピンチイン/ピンチアウト操作を終了する。
	 */
	final void endPinch() {
		// A fling while pinching ends here: the preview is thrown away, the page is re-rendered at
		// the new scale, and the scroll is moved so that the content under pinchCenter stays put.
		if (touchMode == TouchMode.PICH) {
			// ピンチ操作中画像をクリア
			BitmapPool.recycleBitmap(pinchBitmap);
			pinchBitmap = null;
			// 次のピンチが同じ座標から始まっても画像を取得し直す
			pinchPoint.set(-1, -1);
			// タッチ種類変更
			touchMode = TouchMode.NONE;
			// ページ遷移可能状態をクリア
			scrollFlags = 0;
			// ピンチイン/ピンチアウトが終わった時点の画像サイズを記憶
			int newBase = pageManager.getPageWidth();
			// sX and sY hold the margin of a page that is narrower or shorter than the view and
			// therefore drawn centred; zero means the page fills that axis.
			int sX = 0;
			if (pageManager.getPageWidth() < viewWidth) {
				sX = (viewWidth - pageManager.getPageWidth()) / 2;
			}
			int sY = 0;
			if (pageManager.getPageHeight() < viewHeight) {
				sY = (viewHeight - pageManager.getPageHeight()) / 2;
			}

			try {
				// Rescales the page by the pinch ratio; the boolean it returns is not used.
				if (pageManager.scrollPage(pinchCurrentHeight, pinchBaseHeight)) {
				}
				// 読み直された画像に合わせて基準値を再設定
				pinchBaseHeight = newBase;
				pinchCurrentHeight = pageManager.getPageWidth();
				if (sX == 0) {
					// Keeps the content point under the finger fixed: with scrollX 100, center x
					// 400, old width 1000 and new width 2000, scrollX becomes (100 + 400) * 2 -
					// 400 = 600.
					scrollX = ((scrollX + pinchCenter.x) * pinchCurrentHeight) / pinchBaseHeight - pinchCenter.x;
				} else {
					// For a centred page the content offset is the finger position minus the
					// margin: view 800, old width 600 gives sX 100, and with center 400 and new
					// width 1200 scrollX becomes 300 * 2 - 400 = 200.
					scrollX = ((pinchCenter.x - sX) * pinchCurrentHeight) / pinchBaseHeight - pinchCenter.x;
				}
				if (sY == 0) {
					scrollY = ((scrollY + pinchCenter.y) * pinchCurrentHeight) / pinchBaseHeight - pinchCenter.y;
				} else {
					scrollY = ((pinchCenter.y - sY) * pinchCurrentHeight) / pinchBaseHeight - pinchCenter.y;
				}

				Point point;
				try {
					// After an OutOfMemoryError it calls pausePage and tries the render once more;
					// a second failure reaches the outer catch and is reported as 74003.
					point = pageManager.renderPage(surfaceHolder,scrollX, scrollY, false, true, true, true);
				} catch (OutOfMemoryError e) {
                    pageManager.pausePage();
					point = pageManager.renderPage(surfaceHolder, scrollX, scrollY, false, true, true, true);
				}

				scrollX = point.x;
				scrollY = point.y;

				// ブックマーク更新
				pageManager.updateBookmark();
			} catch (Throwable t) {
				eventListener.onViewerException(new XmdfException2(74003, t));
			}
		}
	}

	/**
	 * ページ移動の完了を通知する。
	 */
	private void notifyMoveComplete() {


		// The navigation listener is optional and is set through setNaviMoveCompleteListener.
		if (naviMoveListener != null) {
			naviMoveListener.onMoveComplete();
		}
	}

	/**
	 * ページ移動しなかった旨を通知する。
	 */
	private void notifyMoveFailed() {


		if (naviMoveListener != null) {
			naviMoveListener.onMoveFailed();
		}
	}

	/**
	 * ズームエフェクトを開始する
	 */
	private void startZoomEffectIfNeeded() throws XmdfException2 {
	    // Any failure while starting the effect is wrapped in XmdfException2 code 71012 and thrown
	    // to the caller, which is openBook or surfaceCreated.
	    try {
	        if ( zoomEffectEnabled ) {
	            eventListener.startPageZoomEffect(true, null, null, null);
	        }
	    } catch (Exception e) {
	        throw new XmdfException2(71012, "90020", e);
	    }
	}

	/**
	 * サイズ変更
	 */
	private void handleResize() {
		// Clearing the flag first keeps surfaceChanged from running the same resize again.
		pendingResize = false;

		// The handle is closed at once but released only after relayout, in the finally block. A
		// NullPointerException from relayout is ignored.
		RegistryHandle registryHandle = ObjectRegistry.createHandle();
		registryHandle.close();

		try {
			relayout();
		} catch (NullPointerException npe) {
		} finally {
			ObjectRegistry.releaseHandle(registryHandle);
		}
	}

	/**
	 * 表示している本文のサイズ再計算
	 *
	 * 画面サイズを変更し、必要に応じて本文を再表示する。<br>
	 * 画面サイズを変更しようとしたときに実行している。<br>
	 */
	private void relayout() {
		// Does nothing until a book is open. It cancels any pinch, drag or fling, reads the new
		// size, re-fits the current page from the origin, and recomputes the scroll mode.
		if (pageManager != null) {
			// タッチ種類がピンチイン/ピンチアウトの場合の処理
			if (touchMode == TouchMode.PICH) {
				// タッチ種類をクリア
				touchMode = TouchMode.NONE;
				// ページ遷移可能状態をクリア
				scrollFlags = 0;
				// 画像サイズ取得
				pinchCurrentHeight = pageManager.getPageWidth();
				pinchBaseHeight = pageManager.getPageHeight();
				// Mapの参照解除
				BitmapPool.recycleBitmap(pinchBitmap);
				pinchBitmap = null;
			}
			// タッチ種類がドラッグの場合の処理
			if (touchMode == TouchMode.DRAG) {
				// タッチ種類をクリア
				touchMode = TouchMode.NONE;
				// ページ遷移可能状態をクリア
				scrollFlags = 0;
			}
			// サイズ変更中のスクロールアニメーションがあれば停止
			if (scrollThread != null) {
				// The fling thread is interrupted and joined so that it cannot draw with the old
				// size while the new size is applied.
				try {
					scrollThread.interrupt();
				    scrollThread.join();
				} catch (NullPointerException e) {

				} catch (InterruptedException e) {

				}
				scrollThread = null;
			}

			// View 幅、高さ取得
			viewWidth = getWidth();
			viewHeight = getHeight();

			// View を取得
			surfaceHolder = getHolder();
			// Puts the holder back on the view's layout size instead of the fixed size set in
			// initView.
			surfaceHolder.setSizeFromLayout();

			try {
				// 新しいサイズに合わせる
				pageManager.changeSize(surfaceHolder, pageManager.getCurrentIndex(), viewWidth, viewHeight);
				scrollX = 0;
				scrollY = 0;
				// エフェクトViewがあれば解放する。
				if (effectRenderer != null) {
					// The effect renderer is released and the touch state reset so that no
					// half-finished effect outlives the resize.
					effectRenderer.release();
                    touchController.resetTouchState();
				}
				// 背景色で塗りつぶす
	            Canvas canvas = surfaceHolder.lockCanvas();
	            if (canvas != null) {
	                Paint paint = new Paint();
	                paint.setColor(getBackgroundColor());
	                canvas.drawPaint(paint);
	                surfaceHolder.unlockCanvasAndPost(canvas);
	            }

		        final MenuManager mm = MenuManager.getInstance();
		        // An open menu is kept from hiding itself during the redraw.
		        if(mm.isMenuOpen())
		        {
		        	mm.lockAutoHide();
		        }

				// ページ再描画
				Point point = pageManager.drawPageFit(surfaceHolder, scrollX, scrollY);
				scrollX = point.x;
				scrollY = point.y;

				// スクロールモード設定
				touchController.setScrollMode(((viewWidth > viewHeight) && (pageManager.getLayoutMode() == ScrollDirection.HORIZON))
						? 2
						: effectType);
			} catch (Throwable t) {
			    eventListener.onViewerException(new XmdfException2(74999, t));

			}
		}
	}

	/**
	 * 初期化処理
	 *
	 * @param context
	 *            コンテキスト
	 * @throws XmdfException2  初期化に失敗した場合
	 */
	private void initView(Context context) throws XmdfException2 {
		// Registers this view as the surface callback and builds the TouchController before any
		// book exists; any failure is wrapped as XmdfException2 71012.
		try {
			// サーフェスホルダー取得
			surfaceHolder = getHolder();
			// サーフェスホルダー設定
			surfaceHolder.addCallback(this);

			// The secure flag is set only when DeviceCompat reports that hardware acceleration can
			// be used.
			if (DeviceCompat.canUseHardwareAcceleration(context.getApplicationContext())) {
				DeviceCompat.setSecureFlag(this);
			}

			// サイズを設定
			int width = getWidth();
			int height = getHeight();
			// Fixes the holder to the view's size as it is at construction; relayout later
			// switches it back to layout sizing with setSizeFromLayout.
			surfaceHolder.setFixedSize(width, height);

			// 初期値設定
			lastEventPoint = new Point(-1, -1);
			lastTouchPoint = new Point(-1, -1);
			pinchPoint = new Point(-1, -1);
			pinchCenter = new Point();

			touchMode = TouchMode.NONE;

			// Touches go through the controller to the page viewer host; this view gets the
			// gestures, and multiTouchListener filters multi-finger input. That field is already
			// set here because field initializers run before the constructor body.
			touchController = new TouchController(getContext(), pageViewer);
			touchController.setGestureListener(this);
			touchController.setTouchFilter(multiTouchListener);

			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();

			BitmapPool.initialize();

			// The double-tap distance limit is stored squared (50 px) so onDoubleTapEvent can
			// compare squared distances without a square root.
			tapSlopSquared = 50 * 50;
		} catch (Exception e) {
			throw new XmdfException2(71012, "90019", e);
		}
	}

	/**
	 * 例外の報告
	 *
	 * @param ex
	 *            発生した例外
	 */
	public static void reportException(XmdfException2 ex) {
		// eventListener is static and shared by all instances; after close clears it, errors are
		// only logged.
		if (eventListener != null) {
			eventListener.onViewerException(ex);
		} else {
			Logger.error(ex);
		}
	}

	/**
	 * スクロール位置の補正を行う
	 *
	 * @param restore
	 *            true の場合は横位置を初期化しない
	 */
	private void applyScrollBounds(boolean restore) {
		// Only horizontal layout is adjusted. If the page is wider than the view and restore is
		// false, scrollX goes to the starting edge: for page 1600 and view 800 that is 800 for a
		// single page and 0 for two pages, and the choice is swapped when reverseScroll is set.
		if (pageManager.getLayoutMode() == ScrollDirection.HORIZON) {
			if ((pageManager.getPageWidth() > viewWidth) && (!(restore))) {
				if (reverseScroll) {
					scrollX = (pageManager.isSinglePage()) ? 0 : pageManager.getPageWidth() - viewWidth;
				} else {
					scrollX = (pageManager.isSinglePage()) ? pageManager.getPageWidth() - viewWidth : 0;
				}
			}
			// When the page is at least as tall as the view, scrollY is clamped to 0 ...
			// pageHeight - viewHeight; with page 1200 and view 800, a scrollY of 500 becomes 400.
			if (pageManager.getPageHeight() >= viewHeight) {
				if (scrollY < 0) {
					scrollY = 0;
				}
				if (scrollY > (pageManager.getPageHeight() - viewHeight)) {
					scrollY = pageManager.getPageHeight() - viewHeight;
				}
			}
		}

		// A null from drawPageZoom falls back to a plain draw at the same position.
		Point point = pageManager.drawPageZoom(surfaceHolder, scrollX, scrollY, 0, 0, reverseScroll);
		if (point == null) {
			point = pageManager.drawCurrentPage(surfaceHolder, scrollX, scrollY);
		}
		scrollX = point.x;
		scrollY = point.y;
	}

	/**
	 * Handles a one-finger or key scroll. The first event of a gesture sets scrollFlags and enters
	 * DRAG; later events with the same down point move the page by the finger's travel since the
	 * previous event. Every path returns true except key input that returns early, which returns
	 * whether deltaY was nonzero.
	 */
	private boolean handleScroll(final MotionEvent motionEvent,
			final MotionEvent motionEvent2, final float deltaX, final float deltaY) {
		// スクロール
		boolean result = true;

		if (pageManager != null) {
			try {
				boolean paintRequested = false;
				boolean scrolled = false;
				// While isDisplaying is true nothing is drawn here; the down point is recorded so
				// that the same gesture is ignored later, and effect mode 2 also stops processing.
				if (pageManager.isDisplaying()) {
					if (keyScrolling) {
						result = (deltaY != 0);
						return result;
					} else	if ((lastTouchPoint.x == (int) motionEvent.getX())
							&& (lastTouchPoint.y == (int) motionEvent.getY())) {
						// 一度タッチとして処理したイベントは無視
						return result;
					}

					lastTouchPoint.x = (int) motionEvent.getX();
					lastTouchPoint.y = (int) motionEvent.getY();

					if (effectRenderer.getMode() == 2) {
						// エフェクト中の操作は無視
						return result;
					}
				} else {
					// In landscape horizontal flipping layout, mostly horizontal key movement is
					// left to the page-turn path in onKeyUp.
					if (keyScrolling) {
						// 十字キーの入力
						if ((viewWidth > viewHeight)
								&& (pageManager.getLayoutMode() == ScrollDirection.HORIZON)
								&& (pageManager.isFlipping())
								&& (Math.abs(deltaX) > Math.abs(deltaY))) {
							result = (deltaY != 0);
							return result;
						}
					}

					int tempX = scrollX;
					int tempY = scrollY;
					// A matching down point means the gesture is already a drag, so only the move
					// since lastEventPoint is applied; for keys the delta is applied as it is.
					if ((lastTouchPoint.x == (int) motionEvent.getX())
							&& (lastTouchPoint.y == (int) motionEvent.getY())) {
						if (!keyScrolling) {
							// 前回イベントからの移動量だけスクロール
							scrollX -= (motionEvent2.getX() - lastEventPoint.x);
							scrollY -= (motionEvent2.getY() - lastEventPoint.y);
						} else {
							// 十字キーの入力
							scrollX += deltaX;
							scrollY += deltaY;
						}
						scrolled = true;
					} else {
						// タッチ種類がドラッグに変更
						scrollFlags = 0;
						if (tempX == 0) {
							scrollFlags |= 1;
						}
						if (pageManager.canShowPage(tempX)) {
							scrollFlags |= 2;
						}
						lastTouchPoint.x = (int) motionEvent.getX();
						lastTouchPoint.y = (int) motionEvent.getY();

						// ドラッグ開始
						paintRequested = true;

						scrollX += deltaX;
						scrollY += deltaY;
						touchMode = TouchMode.DRAG;
						if (keyScrolling) {
							scrolled = true;
						} else {
							// In landscape horizontal layout with flipping, a touch drag is not
							// drawn here; it is settled when the finger is lifted.
							scrolled = ((viewWidth <= viewHeight)
									|| (pageManager.getLayoutMode() != ScrollDirection.HORIZON)
									|| (!pageManager.isFlipping()));
						}
					}

					lastEventPoint.x = (int) motionEvent2.getX();
					lastEventPoint.y = (int) motionEvent2.getY();

					if (keyScrolling) {
						// A key scroll that would go past an edge where a page turn is possible is
						// undone: from x 0, a left step of -17 gives -17 < 0, so x goes back to 0
						// and nothing is drawn.
						if (((tempX == 0) && (scrollX < 0))
								|| (pageManager.canShowPage(tempX) && (tempX < scrollX))
								|| ((tempY == 0) && (scrollY < 0))
								|| (pageManager.isPageInRange(tempY) && (tempY < scrollY))) {
							scrollX = tempX;
							scrollY = tempY;
							scrolled = false;
						}
					}

					// 初めてスクロールになったとき
					if ((paintRequested) && (scrolled)) {
						pageManager.stopPage();
					}
				}

				if (scrolled) {
					// 画像再表示
					Point point;
					// During a drag, key scrolling and touch scrolling render with different
					// renderPage flags; any other mode uses a plain draw.
					if (touchMode == TouchMode.DRAG) {
						if (keyScrolling) {
							point = pageManager.renderPage(surfaceHolder, scrollX, scrollY, true, false, true, true);
						} else {
							point = pageManager.renderPage(surfaceHolder, scrollX, scrollY, false, false, false, false);
						}
					} else {
						point = pageManager.drawCurrentPage(surfaceHolder, scrollX, scrollY);
					}

					scrollX = point.x;
					scrollY = point.y;
				}
			} catch (Throwable t) {
			    eventListener.onViewerException(new XmdfException2(74999, t));
			} finally {
				// Resetting the flag in finally makes every key scroll a single step, even when
				// rendering fails.
				keyScrolling = false;
			}
		}

		return result;
	}


	/**
	 * Starts a pinch when the down point differs from pinchPoint (endPinch sets it to -1,-1),
	 * capturing the current page image. If the image cannot be taken it returns true and stays out
	 * of pinch mode.
	 */
	private boolean handlePinchScroll(MotionEvent event, MotionEvent event2, float deltaX, float deltaY) {
		// ピンチイン/ピンチアウト操作でスクロールが発生した。
		if ((pinchPoint.x != (int) event.getX()) || (pinchPoint.y != (int) event.getY())) {
			// タッチ座標がピンチイン/ピンチアウト開始時と異なっているので、現在表示している画像を取得。
			try {
				pinchBitmap = pageManager.getPageBitmap();
			} catch (GimLoadException e) {
				return true;
			} catch (Exception e) {
				Logger.error(e);
				return true;
			}

			// ピンチイン/ピンチアウト開始時のタッチ座標をここで記憶
			pinchPoint.x = (int) event.getX();
			pinchPoint.y = (int) event.getY();

			// タッチ種類をピンチイン/ピンチアウトに変更。
			touchMode = TouchMode.PICH;

			// 中心座標をセットして
			pinchCenter.x = pinchPoint.x;
			pinchCenter.y = pinchPoint.y;
			// 基準値として記憶し、
			pinchBaseHeight = pinchCenter.y;
		}

		// 現在のタッチY座標を記憶
		pinchCurrentHeight = (int) event2.getY();

		// 拡大率の変更された表示領域を取得
		drawPinchPreview();

		keyScrolling = false;

		return true;
	}

	private boolean canTurnPage(boolean forward) {
		// Returns the negation of tryPageTurn; callers redraw the current page only when this is
		// true.
		return !touchController.tryPageTurn(forward);
	}

	/**
	 * エラー通知
	 *
	 * @param errorCode
	 *            エラーコード
	 */
	public static void reportError(int errorCode) {
        // Used when only an error code exists; the exception carries a click listener that does
        // nothing.
        XmdfException2 ve = new XmdfException2(errorCode, new NoOpClickListener());
        if (eventListener != null) {
        	eventListener.onViewerException(ve);
        } else {
        	Logger.error(ve);
        }
	}

	/**
	 * PaletteShowListenerにパレットを表示させるように依頼。
	 *
	 * @param show
	 *            非表示の場合は false 表示の場合はTrue
	 */
	private void showPalette(boolean show) {
		if (paletteControl != null) {
			paletteControl.setVisiblePalette(show);
		}
	}


	/** The option menu hides the palette while it is shown. */
	public boolean showMenu() {
		showPalette(false);
		return true;
	}

	/**
	 * Brings back the palette that showMenu hid.
	 */
	public void hideMenu() {
		showPalette(true);
	}

	/** Image books have no thumbnail list, as in the other content views. */
	public void openThumbnail() {
	}

	public int getCurrentPageIndex() {
		return pageManager.getCurrentIndex();
	}

	/**
	 * Jumps with mode 2; on success it notifies the listener and draws from the origin. An
	 * XmdfException2 is rethrown, any other failure is logged and reported as a failed move, and a
	 * false return from jumpToPage notifies nothing.
	 */
	public void goToPage(int pageIndex) throws XmdfException2 {
        try {
            if (pageManager.jumpToPage(surfaceHolder, pageIndex, 2)) {
            	notifyMoveComplete();
    			Point point = pageManager.drawCurrentPage(surfaceHolder, 0 , 0);
    			scrollX = point.x;
    			scrollY = point.y;
            }
        } catch (XmdfException2 xme) {
            throw xme;
        } catch (Throwable e) {
        	Logger.error(e);
        	notifyMoveFailed();
        }
	}

	public void openBook(ViewState viewState) throws XmdfException2 {
	    ViewStubs.isVisibleStub();

		try {
			ArrayList<?> booklist = null;
			// An empty or missing row list means there is no file: pageManager stays null and the
			// move listener handles it if it can. Otherwise 74999 is thrown, which the outer catch
			// re-wraps as 71012.
			booklist = viewState.getDbAccess().getTableRows(Daotbl_bigimage.getTableNameCst());
			if ((booklist == null) || (booklist.size() == 0)) {
			    // ファイル非存在
	            pageManager = null;
	            if ((viewMoveListener != null) && (viewMoveListener.canHandleMissingFile())) {
	                viewMoveListener.onFileMissing();
	            } else {
	                throw new XmdfException2(74999);
	            }
	            return;
			}

			effectType = viewState.getViewId().getCOLV_effect();
			if (effectType == 0) {
				if (SettingsManager.getInstance().isInitialized()) {
					effectType = SettingsManager.getInstance().getPageMode();
				}
			}

            // The page manager gets the rows, storage root, content item, bookmark control and
            // view id; its last argument is false only when effectType is 1.
            pageManager = new GimPageManager(new GimRowList(booklist), viewState.getManager(),
                    viewState.getViewId().getCOLV_root_folder(), viewState.getContentItem(),
                    BookmarkControl.getInstance(context),
                    viewState.getViewId().getCOLV_view_id(), (effectType != 1));
			pageManager.setDirection(viewState.getViewId().getCOLV_binding());
			pageManager.setObserver(viewMoveListener);
			pageManager.initLayout(linkBox, context, viewMoveListener);
			pageManager.setLayoutMode(SettingsManager.getInstance().isHorizonLayout()
					? ScrollDirection.HORIZON
					: ScrollDirection.NORMMAL);

			binding = viewState.getViewId().getCOLV_binding();
            zoomEffectEnabled = viewState.isFlagG();

			// If the surface already knows its size, the first page is drawn here; otherwise
			// surfaceCreated draws it once the surface exists.
			if ((viewWidth != 0) || (viewHeight != 0)) {
				touchController.setScrollMode(((viewWidth > viewHeight) &&  (pageManager.getLayoutMode() == ScrollDirection.HORIZON))
						? 2
						: effectType);

				pageManager.setViewSize(viewWidth, viewHeight);
				scrollX = 0;
				scrollY = 0;

				startZoomEffectIfNeeded();
				updateScrollPosition();
			}

            volumeNum = viewState.getViewId().getCOLV_volume_num();

            bookLoaded = true;
            if ( viewMoveListener != null ) {
            	viewMoveListener.onBookOpened(pageManager.hasBook());
            }
		} catch (Throwable e) {
	        throw new XmdfException2(71012, "90021", e);
		}
	}

	/**
	 * A null bookmark is ignored. The locator is turned into a page index and reached with mode 1,
	 * and errors are only logged.
	 */
	public void jumpToBookmark(BookmarkRecord bookmark) {
		if (bookmark == null) return;
		try {
			pageManager.jumpToPage(surfaceHolder, pageManager.parsePageIndex(bookmark.getLocator()), 1);
			Point point = pageManager.drawCurrentPage(surfaceHolder, 0 , 0);
			scrollX = point.x;
			scrollY = point.y;
		} catch (Throwable t) {
			Logger.error(t);
		}
	}

	/**
	 * Enables a fixed set of menu items. Item 2 follows the DAO listener, and item 21 shows the
	 * current layout and is enabled only when the view is wider than it is tall.
	 */
	public boolean buildMenu(MenuItemBuilder builder) {
		builder.setItemEnabled( 12 , true );
		builder.setItemEnabled( 3 , true );
		builder.setItemEnabled( 22 , true );
		builder.setItemEnabled( 0 , true );
		builder.setItemEnabled( 2 , daoListener.isChecked() );
		builder.setItemTitleResource( 21 , (pageManager.getLayoutMode() == ScrollDirection.HORIZON)
				? ResourceIds.layout_menu_horizon
				: ResourceIds.layout_menu_normal );
		builder.setItemEnabled( 21 , (this.viewHeight < this.viewWidth) );
		builder.setItemEnabled( 11 , true );
		builder.setItemEnabled( 24 , true );





		return true;
	}

	public String getPageString(int pageIndex) {
		return getResources().getString(ResourceIds.page_number_format, Integer.valueOf(pageIndex));
	}

	public void goToLastPage() throws XmdfException2 {
		// Uses the page total minus one as the last index.
		goToPage(pageManager.getPageTotal() - 1);
	}

	public void goToFirstPage() throws XmdfException2 {
		goToPage(0);
	}


	public boolean cancelSearch(int op) {

		return false;
	}

	/**
	 * Resets the char-select state to 0; setCharSelectMode sets it to 3.
	 */
	public boolean clearMode() {
		charSelectMode = 0;
		return true;
	}


	// / 動作系

	public boolean goPreviousPage() {

		// Returns true when the page moved, and also when already at the first page, where a toast
		// is shown and the bookmark saved; it returns false only if neither happened or an error
		// was logged.
		boolean moved = false;

		try {
			if (pageManager.previousPage()) {
                notifyMoveComplete();
				Point point = pageManager.renderPage(surfaceHolder, 0, 0, false, true, true, true);
				scrollX = point.x;
				scrollY = point.y;
				moved = true;
				return true;
			} else if ((touchController != null)
					&& (touchController.canScrollBackward(false) == false)) {
				DialogUtils.showToastResId(getContext(), ResourceIds.msg_first_page);
				// スクロールしなかったらブックマーク更新
				pageManager.updateBookmark();
            	notifyMoveFailed();
				moved = true;
			}
		} catch (Throwable e) {
			Logger.error(e);
        	notifyMoveFailed();
		}

		return moved;
	}
	/**
	 * 次のページへ移動する
	 *
	 * @return 移動した場合にTrue
	 */
	public boolean goNextPage() {

		// Same shape as goPreviousPage, except that at the end the event listener shows the
		// content-end screen and receives the navigation listener.
		boolean moved = false;

		try {
			if (pageManager.nextPage()) {
	            notifyMoveComplete();

                Point point = pageManager.renderPage(surfaceHolder, 0, 0, false, true, true, true);
	            scrollX = point.x;
	            scrollY = point.y;
				moved = true;
			} else if ((touchController != null)
					&& (touchController.canScrollBackward(true) == false)) {
				if (eventListener != null) {
					eventListener.showContentEnd(naviMoveListener);
				}
				// ブックマーク更新
				pageManager.updateBookmark();
                notifyMoveFailed();
				moved = true;
			}
		} catch (Throwable e) {
			Logger.error(e);

        	notifyMoveFailed();
		}

		return moved;
	}
	public void endSearch() {
	}


	public void endSearchPalette() {
		// Reverses startSearchPalette by unpausing the page and saving the bookmark.
		if (pageManager != null) {
			pageManager.setPaused(false);
			pageManager.updateBookmark();
		}
	}

	/**
	 * この本文表示にかかわるすべての領域を開放します。
	 *
	 * @return 表示していた位置
	 */
	public PageTitleInfo close() {
        ViewStubs.isEnabledStub();

		// The title info is read before release because getTitleInfo needs the page manager.
		// Clearing the static eventListener makes reportException and reportError only log after
		// this.
		PageTitleInfo titleInfo = getTitleInfo();
		this.pageManager.release();
		this.pageManager = null;
		eventListener = null;
        bookLoaded = false;
        context = null;
		touchController.release();
		return titleInfo;
	}


	public boolean firstTextSearch(String text) {
		return firstTextSearch(text, false);
	}


	public boolean firstTextSearch(String text, boolean reverse) {
		return false;
	}

	public PageTitleInfo getTitleInfo() {
		// Pairs the current page id with its index.
		return new PageTitleInfo(getPageId(), getCurrentPageIndex());
	}

	public String getPageId() {
		return pageManager.getCurrentPageId();
	}

	public boolean isLoaded() {
        return bookLoaded;
	}


	public boolean isCharSelect() {
		return false;
	}

	public boolean isDisableDictionaryPage() {
		return false;
	}

	public boolean isNowEffecting() {
		return false;
	}

	public boolean isOnPageFinished() {
		return true;
	}

	/**
	 * Uses the same single retry after pausePage as endPinch when memory runs out.
	 */
	public Bitmap loadCurrentBitmap() {
		Bitmap bitmap = null;
		try {
			bitmap = pageManager.getCurrentBitmap(scrollY);
		} catch (OutOfMemoryError e) {
            pageManager.pausePage();
			bitmap = pageManager.getCurrentBitmap(scrollY);
		}
		return bitmap;
	}

	public boolean isSplitLayout() {
		return pageManager.isSplitLayout();
	}

	public Rect getLeftPageRect() {
		return pageManager.getLeftPageRect();
	}

	public Rect getRightPageRect() {
		return pageManager.getRightPageRect();
	}

	public Rect getPageRect() {
		return pageManager.getPageRect();
	}

	public boolean nextTextSearch(String text) {
		return nextTextSearch(text, false);
	}


	public boolean nextTextSearch(String text, boolean reverse) {
		return false;
	}

	public float getPageScale() {
		return pageManager.getPageScale();
	}

	public boolean onDoubleTap(MotionEvent event) {

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		// Runs on the second tap's ACTION_UP. By then onTouchEvent has shifted the tap history, so
		// slot 0 holds the first tap.
		if (pageManager == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// ダブルタップのアップイベントをキャッチ
			float x2 = tapX[0] - event.getX();
			float y2 = tapY[0] - event.getY();
			// The taps count as the same point when the squared distance is below 2500: offsets of
			// 30 and 40 give 900 + 1600 = 2500, which is rejected.
			boolean isSameTapPoint = ((((int) x2) * ((int) x2))
					+ (((int) y2) * ((int) y2)) < tapSlopSquared);
			boolean isSameTapTime = (event.getEventTime() - tapTime[0]) > 80;
			if (isSameTapPoint && isSameTapTime && pageManager != null) {
				// 同じ座標でのタップであり、タップ間隔が80msを超えていればダブルタップ
				try {
					boolean bef = pageManager.isFlipping();
					// Zooms around the tap point. A null result, or a layout that is flipping both
					// before and after the call, means zoom is not available and a toast says so.
					Point point = pageManager.drawPage(surfaceHolder, scrollX,
							scrollY, (int) event.getX(), (int) event.getY());
					if (point == null) {
						DialogUtils.showToastResId(context, ResourceIds.msg_zoom_unavailable);
						return true;
					}
					scrollX = point.x;
					scrollY = point.y;

					boolean aft = pageManager.isFlipping();
					if (bef == true && aft == true) {
						DialogUtils.showToastResId(context, ResourceIds.msg_zoom_unavailable);
					}
					scrollFlags = 0;
				} catch (Throwable t) {
					eventListener.onViewerException(new XmdfException2(74001, t));
				}
			}
			default:
			break;
		}
		return true;
	}

	/**
	 * Any running fling animation is interrupted. The method returns false in that case and true
	 * otherwise.
	 */
	public boolean onDown(MotionEvent event) {
		// スクロールアニメーション中なら停止する
		if (scrollThread != null) {
			try {
				scrollThread.interrupt();
			} catch (NullPointerException e) {
			}
			scrollThread = null;
			return false;
		} else {
			return true;
		}
	}


	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		if (pageManager != null) {
			// A fling while pinching only ends the pinch.
			if (touchMode == TouchMode.PICH) {// ピンチイン/ピンチアウト操作が終了
				endPinch();
			} else {// フリック処理が発生したのでページめくりを発生させる。
				touchMode = TouchMode.NONE;
				try {
					if (pageManager.isDisplaying()) {
						if ((lastTouchPoint.x == (int) e1.getX())
								&& (lastTouchPoint.y == (int) e1.getY())) {
							// 前回処理済みのイベントなので無視
							return true;
						}
					} else {
						boolean pageTurned = false;
						// Horizontal flings in landscape horizontal layout always scroll.
						// Otherwise a rightward fling with bit0 set turns back, a leftward one
						// with bit1 set turns forward, and everything else starts ScrollAnimator
						// with the negated velocity.
						if (Math.abs(velocityX) > Math.abs(velocityY)) {
							if ((viewWidth > viewHeight)
									&& (pageManager.getLayoutMode() == ScrollDirection.HORIZON)) {
								scrollThread = new ScrollAnimator(this, (int) (-velocityX), (int) (-velocityY));
								scrollThread.start();
							} else if (((scrollFlags & 1) != 0) && (velocityX > 0)) {
								pageTurned = canTurnPage(false);
							} else if (((scrollFlags & 2) != 0) && (velocityX < 0)) {
								pageTurned = canTurnPage(true);
							} else {
								scrollThread = new ScrollAnimator(this, (int) (-velocityX), (int) (-velocityY));
								scrollThread.start();
							}
						} else {
							scrollThread = new ScrollAnimator(this, (int) (-velocityX), (int) (-velocityY));
							scrollThread.start();
						}

						// スクロールを発生させる
						if (pageTurned) {
							Point point = pageManager.drawCurrentPage(surfaceHolder, scrollX, scrollY);
							scrollX = point.x;
							scrollY = point.y;
						}
					}

					// The flags are single-use and are cleared after each fling, whether or not
					// the page turned.
					scrollFlags = 0;
				} catch (Throwable t) {
					eventListener.onViewerException(new XmdfException2(74999, t));
				}
			}
		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// 直前の入力がトラックボールによるものか
		boolean fromTrackball = trackballActive;
		trackballActive = false;
		if ((pageManager != null) && pageManager.isKeyInputReady()) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				// The centre key runs the tap action only when input is not locked, the key press
				// is recent and the effect renderer is in mode 1; with input locked it returns
				// false without calling super.
				try {
					if (inputLocked) {
						return result;
					}
					if (!ViewerUtil.isRecentDownTime(event.getDownTime())) {
						return super.onKeyUp(keyCode, event);
					}
					if (effectRenderer.getMode() != 1) {
						return super.onKeyUp(keyCode, event);
					}
					touchController.tryTapAction(true);
				} catch (Exception e) {
					eventListener.onViewerException(new XmdfException2(74999, e));
				}
				result = super.onKeyUp(keyCode, event);
			} else if (!pageManager.isDisplaying()
					&& ((viewWidth <= viewHeight)
							|| (pageManager.getLayoutMode() != ScrollDirection.HORIZON)
							|| (!pageManager.isFlipping())
							|| ((keyCode != KeyEvent.KEYCODE_DPAD_LEFT) && (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)))) {
				// 十字キーによるスクロール
				float deltaY;
				float deltaX;
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					deltaY = 0.0F;
					deltaX = KEY_SCROLL_STEP;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					deltaY = 0.0F;
					deltaX = -KEY_SCROLL_STEP;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					deltaY = KEY_SCROLL_STEP;
					deltaX = 0.0F;
				} else {
					if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
						return super.onKeyUp(keyCode, event);
					}
					deltaY = -KEY_SCROLL_STEP;
					deltaX = 0.0F;
				}
				int eventTime = (int) event.getEventTime();
				// A synthetic event at 0,0 is used as both events, and keyScrolling makes
				// handleScroll apply the deltas directly; for example, right gives deltaX 17.
				MotionEvent scrollEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, eventTime, eventTime, 0);
				keyScrolling = true;
				onScroll(scrollEvent, scrollEvent, deltaX, deltaY);
				result = super.onKeyUp(keyCode, event);
			} else if (!ViewerUtil.isRecentDownTime(event.getDownTime())) {
				result = super.onKeyUp(keyCode, event);
			} else if (effectRenderer.getMode() != 1) {
				result = super.onKeyUp(keyCode, event);
			} else {
				// 左右キーによるページめくり
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (fromTrackball) {
						result = true;
					}
				} else {
					if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
						return super.onKeyUp(keyCode, event);
					}
					if (!fromTrackball) {
						result = true;
					}
				}
				if (canTurnPage(result)) {
					try {
						Point point = pageManager.drawCurrentPage(surfaceHolder, scrollX, scrollY);
						scrollX = point.x;
						scrollY = point.y;
					} catch (Throwable t) {
						eventListener.onViewerException(new XmdfException2(74999, t));
					}
				}
				result = super.onKeyUp(keyCode, event);
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}


	public void onLongPress(MotionEvent event) {
		try {
			// The context menu is not shown while the effect renderer is in mode 2.
			if (effectRenderer.getMode() != 2) {
				showContextMenu();
			}
		} catch (Exception e) {
			eventListener.onViewerException(new XmdfException2(74002, e));
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY) {

		boolean result = true;
		// In pinch mode, touch input becomes a pinch while key input still scrolls. Outside pinch
		// mode a scroll is ignored while a pinch is in progress and returns true.
		if ((XmdfUIActivity.isPinchMode()) && (!(keyScrolling))) {
			result = handlePinchScroll(e1, e2, deltaX, deltaY);
		} else if (touchMode != TouchMode.PICH) {
			result = handleScroll(e1, e2, deltaX, deltaY);
		}
		return result;
	}

	public void onShowPress(MotionEvent event) {
	}

	/**
	 * Returns true only when no book is open.
	 */
	public boolean onSingleTapConfirmed(MotionEvent ev) {
		// ページが開かれていない場合のみ処理済みとする
		return (pageManager == null);
	}

	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
		// The XOR is 1 only when the orientation flips: 800x480 to 480x800 gives 1 ^ 0. Resizes
		// that keep the orientation are ignored.
		if((( oldw > oldh ?  1 : 0 ) ^ ( w > h ? 1 : 0)) != 0) {
			// If the surface already has the new size, the resize runs now; otherwise it waits
			// until surfaceChanged reports a matching size.
			if( getHolder().getSurfaceFrame().width() == w && getHolder().getSurfaceFrame().height() == h ) {
				handleResize();
			} else {
				pendingResize  = true;
			}
		}
    }


	public boolean onTouchEvent(final MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Every ACTION_UP shifts a two-slot history, even with no book open, so
			// onDoubleTapEvent can compare the last two taps.
			tapX[0] = tapX[1];
			tapX[1] = event.getX();
			tapY[0] = tapY[1];
			tapY[1] = event.getY();
			tapTime[0] = tapTime[1];
			tapTime[1] = event.getEventTime();
			break;
		default:
			break;
		}

		if (pageManager == null) {
			// ページが開かれていない
			return true;
		}

		boolean isActionDone;
		try {
			isActionDone =  touchController.onTouchEvent(event);
		} catch (Throwable t) {
			eventListener.onViewerException(new XmdfException2(74003, t));
			return super.onTouchEvent(event);
		}
		// A finger-up that the controller did not consume ends a drag, and the flags captured at
		// the drag's start decide whether the page turns.
		if ((isActionDone == false) &&
				(((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_POINTER_UP)
						|| (event.getAction() == MotionEvent.ACTION_POINTER_2_UP)
						|| (event.getAction() == MotionEvent.ACTION_POINTER_3_UP))
				&& (touchMode == TouchMode.DRAG))) {
			// 直前までドラッグ種類でイベントが上がってきた
			touchMode = TouchMode.NONE;

			try {
				boolean scrolled;
				if (!pageManager.isFlipping()) {
					// Without flipping, a drag past the left edge (scrollX < 0) with bit0 goes
					// back, and a drag past the right edge with bit1 goes forward: page 1000, view
					// 800 and scrollX 250 give 1050 > 1000. Anything else just redraws.
					if (((scrollFlags & 1) != 0) && (scrollX < 0)) {
						scrolled = canTurnPage(false);
					} else if (((scrollFlags & 2) != 0)
							&& (scrollX + viewWidth > pageManager.getPageWidth())) {
						scrolled = canTurnPage(true);
					} else {
						scrolled = true;
					}
				} else {
					scrolled = true;
				}
				scrollFlags = 0;

				if (scrolled) {
					// スクロールする
					Point point = pageManager.drawCurrentPage(surfaceHolder, scrollX, scrollY);
					scrollX = point.x;
					scrollY = point.y;
				}
			} catch (Throwable t) {
				eventListener.onViewerException(new XmdfException2(74003, t));
			}
		}

		return true;
	}


	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Trackball input is ignored until surfaceCreated has drawn and for events that are not
		// recent.
		if ((!surfaceReady) || (!ViewerUtil.isRecentEvent(event))) {
			return true;
		}

		boolean handled = true;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!inputLocked) {
				keyScrolling = true;
				trackballActive = true;
				// Trackball movement is scaled by 100, so an x of 0.5 becomes a 50-pixel key-style
				// scroll. Any action other than ACTION_MOVE returns false.
				handled = onScroll(event, event,
						event.getX() * TRACKBALL_SCALE,
						event.getY() * TRACKBALL_SCALE);
			}
		} else {
			handled = false;
		}

		return handled;
	}

	public boolean isReady() {

		return true;
	}


	public boolean prevTextSearch(String text) {
		return prevTextSearch(text, false);
	}


	public boolean prevTextSearch(String text, boolean reverse) {
		return false;
	}


	/**
	 * Switches between NORMMAL and HORIZON layout. Only when setLayoutMode accepts the change does
	 * it recompute the scroll mode, redraw from the origin, save the bookmark, show a toast and
	 * store the choice in settings.
	 */
	public void resume() {

		try {
            ScrollDirection nextLayout =
                    pageManager.getLayoutMode() == ScrollDirection.NORMMAL
                    ? ScrollDirection.HORIZON
                    : ScrollDirection.NORMMAL;
			if (pageManager.setLayoutMode(nextLayout)) {
				touchController.setScrollMode(((viewWidth > viewHeight) && (pageManager.getLayoutMode() == ScrollDirection.HORIZON))
						? 2
						: effectType);

				Point point = pageManager.renderPage(surfaceHolder, 0, 0, true, false, true, true);
				scrollX = point.x;
				scrollY = point.y;
				pageManager.updateBookmark();

				if (nextLayout == ScrollDirection.HORIZON) {
				    DialogUtils.showToastResId(getContext(), ResourceIds.msg_layout_horizon);
				} else {
                    DialogUtils.showToastResId(getContext(), ResourceIds.msg_layout_normal);
				}
				SettingsManager.getInstance().setHorizonLayout( nextLayout == ScrollDirection.HORIZON);
			}
		} catch (Throwable t) {
			eventListener.onViewerException(new XmdfException2(74003, t));
		}
	}

	public int getBackgroundColor() {
		// The page colour is made opaque by forcing the alpha byte, so 0x00336699 becomes
		// 0xFF336699; with no book, -1 is opaque white.
		return (pageManager != null)
				? pageManager.getPageColor() | 0xff000000
				: -1;


	}
	public void removeCharSelDecideViewAndChangePoint() {
	}


	public void requestSearch(String searchString) {
		if (searchListener != null) {
			searchListener.showSearchResult(searchString);
		}
	}
	public void returnStartPos() {
	}

    public int getVolumeNum() {
        return volumeNum;
    }

	public boolean setCharSelectMode() {
		charSelectMode = 3;
		return true;
	}

	public void setContentEventListener(ContentEventListener listener) {
		eventListener = listener;
	}


	public void setDaoListener(Checkable listener) {
		daoListener = listener;
	}


	public void setDictSearchListener(SearchResultListener listener) {
		searchListener = listener;
	}

	public void setEffectView(RenderCallback view, View v) {
		// handleScroll, onKeyUp and onLongPress call getMode on this renderer, so it has to be set
		// before input arrives.
		effectRenderer = view;
		touchController.attachView(effectRenderer, v, this);
	}


	public void setISelectPaletteListener(PaletteControl listener) {
		paletteControl = listener;
	}

	public LoupeCallback setIXELoupe(BitmapListener listener) {
		// Only stores the listener and always returns null.
		bitmapListener = listener;
		return null;
	}

	public void setLinkBox(LinearLayout linkBox) {
		this.linkBox = linkBox;
	}

	public void setLookaheadCompleteListener(LookaheadListener listener) {
		lookaheadListener = listener;
	}

    private NaviMoveCompleteListener naviMoveListener;
	public void setNaviMoveCompleteListener(
			NaviMoveCompleteListener listener) {
	    this.naviMoveListener = listener;
	}

	public void setPaletShowNowListener(boolean visible) {
	}

	public void setSettingChangeListener(ViewCallback listener) {
	}
	public void setShowCallButton(boolean flag) {
		// Maps the call-button flag onto two-page display and needs an open book.
		pageManager.setDualPage(flag);
	}

	public void setViewFocus() {
		setFocusable(true);
		requestFocus();
	}

	public void setViewMoveListener(ViewMoveListener listener) {
		// The listener becomes the controller's pager and, if a book is open, the page manager's
		// observer; openBook also attaches it when it is set earlier.
		viewMoveListener = listener;
		touchController.setPager(viewMoveListener);
		if (pageManager != null) {
			pageManager.setObserver(viewMoveListener);
		}
	}


	public void showBookMarkIcon() {
	}


	public void startSearch() {
	}


	public void startSearchPalette() {
		if (pageManager != null) {
			pageManager.setPaused(true);
			pageManager.refreshLayout();
		}
	}


	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		// Finishes a resize delayed by onSizeChanged once the surface matches the view, and starts
		// lookahead on every surface change.
		if (pendingResize && (width == getWidth()) && (height == getHeight())) {
			handleResize();
		}

		if (lookaheadListener != null) {
			lookaheadListener.onLookaheadStart();
		}
	}


	public void surfaceCreated(SurfaceHolder holder) {
		// Draws the first page only if a book is already open; otherwise openBook draws it.
		// surfaceReady becomes true only after a successful draw, which enables trackball input.
		if (pageManager != null) {
			viewWidth = this.getWidth();
			viewHeight = this.getHeight();

			try {
				touchController.setScrollMode(((viewWidth > viewHeight) && (pageManager.getLayoutMode() == ScrollDirection.HORIZON))
						? 2
						: effectType);

				pageManager.setViewSize(viewWidth, viewHeight);
				scrollX = 0;
				scrollY = 0;

	            startZoomEffectIfNeeded();

				// 表示
	            // 背景色で塗りつぶす
	            Canvas canvas = holder.lockCanvas();
	            if (canvas != null) {
	                Paint paint = new Paint();
	                paint.setColor(getBackgroundColor());
	                canvas.drawRect(new Rect(0, 0, viewWidth, viewHeight), paint);
	                holder.unlockCanvasAndPost(canvas);
	            }
				pageManager.renderPage(surfaceHolder, scrollX, scrollY, true, false, true, true);
				// ブックマーク作成
				pageManager.updateBookmark();

				surfaceReady = true;

				if (touchController != null) {
					touchController.openContentInfo(eventListener, false);
				}
			} catch (Throwable t) {
				eventListener.onViewerException(new XmdfException2(74999, t));
			}
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public Bitmap getBitmap() {
		return loadCurrentBitmap();
	}

    public int getBinding() {
        // binding is set only by openBook and is unboxed here.
        return binding;
    }

    public void clearViewMoveListener() {
        pageManager.setObserver(null);
    }

    public void notifyPageScrolled() {
        // Passes the current scroll position to the page manager.
        pageManager.onPageScrolled(scrollX, scrollY);
    }

    public void pausePage() {
        pageManager.pausePage();
    }

    public boolean isLayoutReady() {
        return pageManager.isLayoutReady();
    }

    /**
     * Built from a field initializer, so it already exists when initView installs it as the touch
     * filter.
     */
    private MultiTouchListener multiTouchListener = new PinchTouchListener(this);

}
