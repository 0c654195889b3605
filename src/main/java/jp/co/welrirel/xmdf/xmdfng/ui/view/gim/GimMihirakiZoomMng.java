/*
 * Shows two pages as one spread by pairing two ImageZoomManager pages, with a DummyImageBlock
 * standing in for a missing one, and driving both through one ViewScaleManager zoom state.
 * setViewSize, applyViewScale and toPagePoint change size or zoom and then call updateOffsets,
 * whose offsets every draw path uses to place the pages side by side and centre them.
 * fitPointToSurface and scrollToSurface paint a SurfaceHolder canvas with either a centred shrunk
 * fitBitmap or both pages at a clamped scroll position plus overflow. Page completions reach the
 * outer listener or a deferred RenderThread through counting callbacks; onPause stops threads and
 * frees the bitmap and handle.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import java.util.HashSet;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

/** 見開きズーム管理クラス */
public class GimMihirakiZoomMng implements GimViewController {
	/**
	 * Guards creation and recycling of fitBitmap; getLock hands it out so other code can
	 * synchronize on the same object.
	 */
	Object lock = new Object();
	/**
	 * View-sized RGB_565 image of both pages; null until getFitImage fills it, and set back to
	 * null after recycling in onPause or after an interrupted join.
	 */
	Bitmap fitBitmap;

	/**
	 * 左ページのオフセット位置
	 */
	Point leftOffset = new Point();

	/**
	 * 右ページのオフセット位置
	 */
	Point rightOffset = new Point();

	private int viewWidth;
	private int viewHeight;
	private ImageZoomManager mainPage;
	/**
	 * Where the spread lies inside fitBitmap; assigned only by renderFitBitmap and read by
	 * drawFitImage as the limits of its source rectangle.
	 */
	private Rect visibleRect;
	/**
	 * Background thread building the fit image; joined before the bitmap is used, and interrupted
	 * then joined by onStop.
	 */
	private Thread fitThread;
	/**
	 * RenderThread built by the surface methods but not started there; in fitPointToSurface a
	 * ThreadStartCallback starts it once every visible page has drawn. onStop interrupts and drops
	 * it.
	 */
	Thread pageThread;

	/**
	 * Outer listener; reached through the page callbacks, directly by setScrollPosition and the
	 * fit path, and sent onReset by onStop, onStart and setRenderListener.
	 */
	RenderListener listener;

	/**
	 * Margin that centres the spread when it is smaller than the view, set by updateOffsets; zero
	 * on an axis the spread fills or exceeds.
	 */
	private Point centerOffset = new Point();

	/**
	 * Scroll position with overflow removed, written by the surface methods and used by the render
	 * and fit-image methods as the page origin.
	 */
	private Point scrollPos = new Point(0, 0);

	/**
	 * True while animateScroll runs; makes onStop defer itself by setting pendingRedraw.
	 */
	protected volatile boolean zooming = false;
	/**
	 * Deferred onStop request, carried out by the next non-onPaint surface call, or dropped when
	 * that call finds the position unchanged during animation.
	 */
	protected volatile boolean pendingRedraw = false;

	ImageZoomManager rightPage;
	ImageZoomManager leftPage;

	private ViewScaleManager renderer;
	/**
	 * View height of the sub page, or of the only real page when one is missing; returned by
	 * getViewHeight.
	 */
	private int pageSpread;
	/**
	 * 1 when both pages are real, 0 when one is a dummy; returned by getLevel.
	 */
	private int singleFlag;

	/**
	 * Number of real pages, 1 or 2; the counting callbacks wait for this many completions.
	 */
	int visiblePages;

	/**
	 * Created in the constructor and released in onPause.
	 */
	RegistryHandle cacheToken;
	
	/**
	 * With one argument null, a DummyImageBlock modelled on the other stands in and only one page
	 * counts as visible. swap=true puts sub on the right and mainPage on the left; otherwise
	 * mainPage goes on the right. The zoom state starts from mainPage's page size, and its fit
	 * size from the whole spread.
	 */
	public GimMihirakiZoomMng(ImageZoomManager mainPage,
			ImageZoomManager sub, boolean swap) {
		// 片方のページが無い場合はダミーページで補う
		if (mainPage == null) {
			mainPage = new DummyImageBlock(sub);
			this.pageSpread = sub.getViewHeight();
			this.singleFlag = 0;
			this.visiblePages = 1;
		} else if (sub == null) {
			sub = new DummyImageBlock(mainPage);
			this.pageSpread = mainPage.getViewHeight();
			this.singleFlag = 0;
			this.visiblePages = 1;
		} else {
			this.pageSpread = sub.getViewHeight();
			this.singleFlag = 1;
			this.visiblePages = 2;
		}
		this.mainPage = mainPage;
		if (swap) {
			this.rightPage = sub;
			this.leftPage = mainPage;
		} else {
			this.rightPage = mainPage;
			this.leftPage = sub;
		}

		// The last argument is false only when both pages report getLastViewLength() == 2.
		this.renderer = new ViewScaleManager(this.mainPage.getPageWidth(),
				this.mainPage.getPageHeight(), 0, this.rightPage.getLastViewLength() != 2
						|| this.leftPage.getLastViewLength() != 2);
		if ((this.rightPage.hasLimits())|| (this.leftPage.hasLimits())) {
			this.renderer.resetScale();
		}
		this.renderer.setBaseSize(1, 1);
		// Fit size uses combined width and taller height; e.g. right 600x900 and left 600x800 give
		// 1200x900.
		this.renderer.computeFitSize(getPageWidth(), getPageHeight());

		this.cacheToken = ObjectRegistry.createHandle();
	}

	@Override
	public int getViewWidth() {
		return this.mainPage.getViewWidth();
	}

	@Override
	public int getViewHeight() {
		return this.pageSpread;
	}

	@Override
	public int getPageCount() {
		return this.mainPage.getPageCount();
	}

	@Override
	public Rect getPageRect() {
		// Combined width and taller height, shifted by the centring margin.
		return new Rect(this.centerOffset.x, this.centerOffset.y,
				this.centerOffset.x + getPageWidth(), this.centerOffset.y + getPageHeight());
	}

	// 右側の領域。ダミーページの場合は相手ページの右隣に置く
	@Override
	public Rect getDrawRect() {
		Rect rect;
		if (this.leftPage instanceof DummyImageBlock) {
			rect = this.rightPage.getDrawRect();
			int x = this.centerOffset.x + rect.width();
			int y = this.centerOffset.y;
			rect.set(x, y, rect.width() + x, rect.height() + y);
		} else {
			// In the normal case the rect comes from leftPage and is placed with rightOffset, the
			// same offset leftPage is drawn with.
			rect = this.leftPage.getDrawRect();
			int x = this.centerOffset.x + this.rightOffset.x;
			int y = this.centerOffset.y + this.rightOffset.y;
			rect.set(x, y, rect.width() + x, rect.height() + y);
		}
		return rect;
	}

	// 左側の領域。ダミーページの場合は相手ページの左隣に置く
	@Override
	public Rect getBoundsRect() {
		Rect rect;
		if (this.rightPage instanceof DummyImageBlock) {
			rect = this.leftPage.getBoundsRect();
			int x = this.centerOffset.x - rect.width();
			int y = this.centerOffset.y;
			rect.set(x, y, rect.width() + x, rect.height() + y);
		} else {
			// Likewise rightPage's rect is placed with leftOffset, the offset rightPage is drawn
			// with.
			rect = this.rightPage.getBoundsRect();
			int x = this.centerOffset.x + this.leftOffset.x;
			int y = this.centerOffset.y + this.leftOffset.y;
			rect.set(x, y, rect.width() + x, rect.height() + y);
		}
		return rect;
	}

	@Override
	public float getScale() {
		// Combined page width when both pages are real; twice getPageWidth() when either is a
		// dummy.
		return !(this.leftPage instanceof DummyImageBlock) && !(this.rightPage instanceof DummyImageBlock)
				? (this.leftPage instanceof DummyImageBlock && this.rightPage instanceof DummyImageBlock
						? 0.0F : (float) getPageWidth())
				: getPageWidth() * 2;
	}

	@Override
	public int getLevel() {
		return this.singleFlag;
	}

	@Override
	public void scrollBy(int ofs, int rpage) throws GimLoadException {
		// Each page scrolls by the request minus its own offset; the y parts, and rightPage's x
		// part, scale that offset by the renderer's current width/height ratio.
		this.rightPage.scrollBy(
				ofs - this.leftOffset.x * this.renderer.getCurrentWidth()
						/ this.renderer.getCurrentHeight(),
				rpage - this.leftOffset.y * this.renderer.getCurrentWidth()
						/ this.renderer.getCurrentHeight());
		this.leftPage.scrollBy(ofs - this.rightOffset.x,
				rpage - this.rightOffset.y * this.renderer.getCurrentWidth()
						/ this.renderer.getCurrentHeight());
	}

	@Override
	public int getScrollX() {
		return this.mainPage.getScrollX();
	}

	@Override
	public void setScrollPosition(int x, int y) {
		// Only forwards the coordinates to the listener; no scroll state is stored.
		if (this.listener != null) {
			this.listener.onSizeChanged(x, y);
		}
	}

	@Override
	public boolean isZoomed() {
		return this.renderer.isFirstLevel();
	}

	@Override
	public boolean isLandscape() {
		return this.renderer.isLastLevel();
	}

	@Override
	public boolean isFitWidth() {
		return this.renderer.isSameAspect();
	}

	@Override
	public int getPageWidth() {
		return this.rightPage.getPageWidth() + this.leftPage.getPageWidth();
	}

	@Override
	public int getPageHeight() {
		return this.rightPage.getPageHeight() > this.leftPage.getPageHeight() ? this.rightPage
				.getPageHeight() : this.leftPage.getPageHeight();
	}

	@Override
	public int getScrollY() {
		// Combined width minus view width, the largest x offset; isPageVisible(startX) is true
		// exactly when startX reaches this value.
		return this.rightPage.getPageWidth() + this.leftPage.getPageWidth()
				- this.viewWidth;
	}

	@Override
	public int getTouchCount() {
		// Taller page height minus view height minus 1; isPageCached(startY) is true exactly when
		// startY reaches this value.
		return getPageHeight() - this.viewHeight - 1;
	}

	@Override
	public float getMinScale() {
		return this.mainPage.getMinScale();
	}

	@Override
	public float getMaxScale() {
		return 0;
	}

	@Override
	public Rect getVisibleRect() {
		return this.visibleRect;
	}

	@Override
	public float getZoom() {
		return this.mainPage.getZoom();
	}

	@Override
	public Bitmap getBitmap() throws InterruptedException, GimLoadException {
		return getFitImage();
	}

	@Override
	public boolean hasBitmap() {
		// Picks the draw path: when the renderer's current width is at most its current height,
		// the surface methods show the shrunk fitBitmap instead of the pages.
		return this.renderer.getCurrentWidth() <= this.renderer
				.getCurrentHeight();
	}

	@Override
	public void onPause() {
		// Captured before onStop, which nulls pageThread without joining it.
		Thread running = this.pageThread;
		// Cleared first so onStop performs the stop instead of deferring it through pendingRedraw.
		this.zooming = false;
		onStop();
		if (running != null) {
			try {
				running.join();
			} catch (InterruptedException e) {
				// 無視する
			}
		}
		this.rightPage.onPause();
		this.leftPage.onPause();
		// Under lock so the bitmap is not recycled while getFitImage is creating it.
		synchronized (this.lock) {
			if (this.fitBitmap != null) {
				BitmapPool.recycleBitmap(this.fitBitmap);
				this.fitBitmap = null;
			}
		}

		ObjectRegistry.releaseHandle(this.cacheToken);
	}

	@Override
	public void onResume() {
		this.rightPage.onResume();
		this.leftPage.onResume();
	}

	@Override
	public void onStart() {
		this.rightPage.onStart();
		this.leftPage.onStart();
		// The listener is reset and detached on start, so a new one must be set after onStart.
		if (this.listener != null) {
			this.listener.onReset();
			this.listener = null;
		}
	}

	@Override
	public void onStop() {
		// While animateScroll is running, stopping is postponed.
		if (this.zooming) {
			this.pendingRedraw = true;
		} else {
			if (this.fitThread != null) {
				// Interrupt then join so the fit thread has finished before the pages stop;
				// clearing the field makes startFitThread create a fresh thread.
				this.fitThread.interrupt();
				try {
					this.fitThread.join();
				} catch (InterruptedException e) {
					// 無視する
				}
				this.fitThread = null;
			}
			this.rightPage.onStop();
			this.leftPage.onStop();
			// pageThread is interrupted but not joined here; onPause does the join.
			if (this.pageThread != null) {
				try {
					this.pageThread.interrupt();
				} catch (NullPointerException e) {
					// 無視する
				}
				this.pageThread = null;
			}
			// The listener stays attached; it only receives onReset.
			if (this.listener != null) {
				try {
					this.listener.onReset();
				} catch (NullPointerException e) {
					// 無視する
				}
			}
		}
	}

	@Override
	public boolean isBusy() {
		return this.rightPage.isBusy() || this.leftPage.isBusy();
	}

	@Override
	public void clearCache() {
		// Resets the zoom state and drops both pages' caches; fitBitmap is kept.
		this.renderer.requestReset();
		this.rightPage.clearCache();
		this.leftPage.clearCache();
	}
	
	// 全体画像生成
	private Bitmap renderBitmap(int sw, int sh, Bitmap.Config cfg) throws GimLoadException {
		// The bitmap comes from BitmapPool and goes back to it on any failure before the exception
		// is rethrown, so the caller owns it only on success.
		Bitmap bmp = BitmapPool.createBitmap(sw, sh, cfg);
		try {
			Canvas g = new Canvas(bmp);
			drawTo(g);
			// Same choice as the surface methods: the shrunk fit image when hasBitmap is true,
			// otherwise both pages at scrollPos with no overflow.
			if (hasBitmap()) {
				drawFitBitmap(g);
			} else {
				this.rightPage.drawAt(g, this.scrollPos.x
						- this.leftOffset.x, this.scrollPos.y
						- this.leftOffset.y, 0, 0,
						this.centerOffset.x, this.centerOffset.y, true, true);
				this.leftPage.drawAt(g, this.scrollPos.x
						- this.rightOffset.x, this.scrollPos.y
						- this.rightOffset.y, 0, 0,
						this.centerOffset.x, this.centerOffset.y, true, true);
			}
		} catch (Exception e) {
			BitmapPool.recycleBitmap(bmp);
			throw e;
		}
		return bmp;
	}
	
	// ディスプレイに合わせたイメージ生成
	Bitmap renderFitBitmap(Bitmap.Config cfg) throws GimLoadException {
		// Sized to the view, not the spread, and drawn at the current scrollPos.
		Bitmap bmp = BitmapPool.createBitmap(this.viewWidth, this.viewHeight,
				cfg);
		Canvas g = new Canvas(bmp);
		drawTo(g);
		try {
			this.rightPage.drawAt(g, this.scrollPos.x - this.leftOffset.x,
					this.scrollPos.y - this.leftOffset.y, 0, 0,
					this.centerOffset.x, this.centerOffset.y, true, true);
			this.leftPage.drawAt(g, this.scrollPos.x - this.rightOffset.x,
					this.scrollPos.y - this.rightOffset.y, 0, 0,
					this.centerOffset.x, this.centerOffset.y, true, true);
		} catch (Exception e) {
			// GimLoadException is rethrown without logging; any other exception is logged first;
			// the bitmap is recycled either way.
			if (!(e instanceof GimLoadException)) {
				Logger.error(e);
			}
			BitmapPool.recycleBitmap(bmp);
			throw e;
		}
		// Records where the spread starts in this bitmap, at the centring margin, for
		// drawFitImage.
		int startX = this.centerOffset.x;
		int startY = this.centerOffset.y;
		int endX = this.centerOffset.x + this.rightPage.getPageWidth()
				+ this.leftPage.getPageWidth();
		int endY = (this.centerOffset.y + this.rightPage.getPageHeight() < this.leftPage
				.getPageHeight()) ? this.leftPage.getPageHeight() : this.rightPage
				.getPageHeight();
		this.visibleRect = new Rect(startX, startY, endX, endY);
		return bmp;
	}

	@Override
	public boolean isReady() {
		// Ready means only that fitBitmap has been built.
		return this.fitBitmap != null;
	}

	@Override
	public Object getLock() {
		return this.lock;
	}

	@Override
	public void startRendering() {
		// 見開きモードでは未対応。
	}

	@Override
	public ScrollDirection getCurrentPage() {
		return ScrollDirection.NORMMAL;
	}

	@Override
	public void invalidateView() {
		this.rightPage.invalidateView();
		this.leftPage.invalidateView();
	}

	@Override
	public Bitmap getCurrentBitmap() {
		return null;
	}

	@Override
	public boolean isDrawing() {
		return false;
	}

	// メインイメージ作成
	public Bitmap getFitImage() throws InterruptedException, GimLoadException {
		// Waits for a running fit thread; if that wait is interrupted, the bitmap is recycled and
		// the interrupt rethrown.
		if (this.fitThread != null) {
			try {
				this.fitThread.join();
			} catch (InterruptedException e) {
				synchronized (this.lock) {
					if (this.fitBitmap != null) {
						BitmapPool.recycleBitmap(this.fitBitmap);
						this.fitBitmap = null;
					}
				}
				throw e;
			}
		}
		// Double-checked creation: the second test under lock keeps two callers from both
		// rendering the bitmap.
		if (this.fitBitmap == null) {
			synchronized (this.lock) {
				if (this.fitBitmap == null) {
					this.fitBitmap = renderFitBitmap(Bitmap.Config.RGB_565);
				}
			}
		}
		return this.fitBitmap;
	}

	// ディスプレイに合わせた描画位置計算
	@Override
	public Point fitPointToSurface(SurfaceHolder holder, int offX, int offY,
			boolean animate, boolean securedPaint, boolean onPaint,
			boolean directPkt) throws GimLoadException {
		// Animated or secured paints stop running work before drawing.
		if ((animate) || (securedPaint)) {
			onStop();
		}
		synchronized (holder) {
			Canvas g = holder.lockCanvas();
			// With no surface to draw on, nothing is drawn and the requested offsets come back
			// unchanged.
			if (g == null) {
				return new Point(offX, offY);
			}
			try {
				// mainPage's drawTo is painted first, under either path.
				drawTo(g);
				int targetX;
				int targetY;
				if (!hasBitmap()) {
					int overflowX = 0;
					int overflowY = 0;
					int h = (this.rightPage.getPageHeight() > this.leftPage
							.getPageHeight()) ? this.rightPage.getPageHeight()
							: this.leftPage.getPageHeight();

					// Only a spread with no horizontal margin scrolls; overflow is how far the
					// request passes an edge. E.g. pages 1200 wide, view 800, offX 500: 1300 >=
					// 1200 gives overflowX 100 and scrollPos.x 400; offX -30 gives overflowX -30
					// and scrollPos.x 0.
					if (this.centerOffset.x == 0) {
						if (offX + this.viewWidth >= this.rightPage.getPageWidth()
								+ this.leftPage.getPageWidth()) {
							targetX = offX;
							overflowX = offX + this.viewWidth
									- (this.rightPage.getPageWidth() + this.leftPage
											.getPageWidth());
						} else if (offX < 0) {
							targetX = offX;
							overflowX = offX;
						} else {
							targetX = offX;
						}
					} else {
						// A centred spread does not scroll on this axis.
						targetX = 0;
					}

					// Same clamping vertically, against the taller page height h.
					if (this.centerOffset.y == 0) {
						if (offY + this.viewHeight >= h) {
							targetY = offY;
							overflowY = offY + this.viewHeight - h;
						} else if (offY < 0) {
							targetY = offY;
							overflowY = offY;
						} else {
							targetY = offY;
						}
					} else {
						targetY = 0;
					}
					// scrollPos is the clamped position; the target keeps the overflow and is what
					// the caller gets back unless securedPaint or directPkt is set.
					this.scrollPos.x = targetX - overflowX;
					this.scrollPos.y = targetY - overflowY;

					RenderListener callback = null;
					// The forwarding callback is built only when a listener exists; otherwise the
					// pages receive null.
					if (onPaint) {
						if (this.listener != null)
							callback = new ForwardingCallback(this);
					} else {
						// 見開き時とfit領域描画
						if ((overflowX != 0) || (overflowY != 0)) {
							drawTo(g);
						}
						// This early return still unlocks and posts the canvas through finally.
						if ((this.zooming) && (offX == targetX) && (offY == targetY)) {
							// アニメーション中で位置が変わらない場合はここで終える
							this.pendingRedraw = false;
							return new Point(targetX, targetY);
						}
						if (this.pendingRedraw) {
							// 保留していた停止処理をここで行う
							this.pendingRedraw = false;
							onStop();
						}
						// The thread is only prepared here; ThreadStartCallback starts it once
						// every visible page has reported.
						if ((animate) || (securedPaint)) {
							this.pageThread = new RenderThread(this,
									holder, targetX - overflowX, targetY
											- overflowY, overflowX, overflowY,
									this.centerOffset.x, this.centerOffset.y,
									securedPaint);
							callback = new ThreadStartCallback(this);
						}

						// The shrunk image is painted first, then the pages on top of it.
						drawFitImage(g, targetX, targetY, overflowX, overflowY);
					}
					// Both pages share one callback so it can count both completions.
					this.rightPage.setRenderListener(callback);
					this.leftPage.setRenderListener(callback);
					this.rightPage.drawAt(g, this.scrollPos.x
							- this.leftOffset.x, this.scrollPos.y
							- this.leftOffset.y, overflowX, overflowY,
							this.centerOffset.x, this.centerOffset.y, onPaint,
							directPkt);
					this.leftPage.drawAt(g, this.scrollPos.x
							- this.rightOffset.x, this.scrollPos.y
							- this.rightOffset.y, overflowX, overflowY,
							this.centerOffset.x, this.centerOffset.y, onPaint,
							directPkt);
					// Secured or direct paints report the clamped position instead of the target.
					if ((securedPaint) || (directPkt)) {
						return new Point(this.scrollPos.x, this.scrollPos.y);
					}
					return new Point(targetX, targetY);
				}
				// Fit path: use the ready bitmap, or draw both pages unscrolled and start building
				// the bitmap in the background.
				if (this.fitBitmap != null)
					drawFitBitmap(g);
				else if (this.fitBitmap == null) {
					this.rightPage.drawAt(g, 0 - this.leftOffset.x,
							0 - this.leftOffset.y,
							0, 0,
							this.centerOffset.x, this.centerOffset.y, true, true);
					this.leftPage.drawAt(g, 0 - this.rightOffset.x,
							0 - this.rightOffset.y,
							0, 0,
							this.centerOffset.x, this.centerOffset.y, true, true);
					try {
						startFitThread();
					} catch (InterruptedException e) {
						// 無視する
					}
				}
				// The fit path reports completion at once with (0, 0).
				if (this.listener != null) {
					this.listener.onSizeChanged(0, 0);
				}
				return new Point(0, 0);
			} finally {
				holder.unlockCanvasAndPost(g);
			}
		}
	}

	// ディスプレイに合わせた描画位置計算
	@Override
	public Point scrollToSurface(SurfaceHolder holder, int offX, int offY,
			boolean animate, boolean securedPaint, boolean onPaint,
			boolean directPkt) throws GimLoadException {
		// Same steps as fitPointToSurface, including the overflow clamping and deferred-stop
		// handling; it differs only in wiring a CountingListener for onPaint and a ThreadStarter
		// for the new RenderThread.
		if ((animate) || (securedPaint)) {
			onStop();
		}
		synchronized (holder) {
			Canvas g = holder.lockCanvas();
			if (g == null) {
				return new Point(offX, offY);
			}
			try {
				drawTo(g);
				int targetX;
				int targetY;
				if (!hasBitmap()) {
					int overflowX = 0;
					int overflowY = 0;
					int h = (this.rightPage.getPageHeight() > this.leftPage
							.getPageHeight()) ? this.rightPage.getPageHeight()
							: this.leftPage.getPageHeight();

					if (this.centerOffset.x == 0) {
						if (offX + this.viewWidth >= this.rightPage.getPageWidth()
								+ this.leftPage.getPageWidth()) {
							targetX = offX;
							overflowX = offX + this.viewWidth
									- (this.rightPage.getPageWidth() + this.leftPage
											.getPageWidth());
						} else if (offX < 0) {
							targetX = offX;
							overflowX = offX;
						} else {
							targetX = offX;
						}
					} else {
						targetX = 0;
					}

					if (this.centerOffset.y == 0) {
						if (offY + this.viewHeight >= h) {
							targetY = offY;
							overflowY = offY + this.viewHeight - h;
						} else if (offY < 0) {
							targetY = offY;
							overflowY = offY;
						} else {
							targetY = offY;
						}
					} else {
						targetY = 0;
					}
					this.scrollPos.x = targetX - overflowX;
					this.scrollPos.y = targetY - overflowY;

					RenderListener callback = null;
					if (onPaint) {
						if (this.listener != null)
							callback = new CountingListener(this);
					} else {
						// 見開き時とfit領域描画
						if ((overflowX != 0) || (overflowY != 0)) {
							drawTo(g);
						}
						if ((this.zooming) && (offX == targetX) && (offY == targetY)) {
							// アニメーション中で位置が変わらない場合はここで終える
							this.pendingRedraw = false;
							return new Point(targetX, targetY);
						}
						if (this.pendingRedraw) {
							// 保留していた停止処理をここで行う
							this.pendingRedraw = false;
							onStop();
						}
						if ((animate) || (securedPaint)) {
							this.pageThread = new RenderThread(this,
									holder, targetX - overflowX, targetY
											- overflowY, overflowX, overflowY,
									this.centerOffset.x, this.centerOffset.y,
									securedPaint);
							callback = new ThreadStarter(this);
						}

						drawFitImage(g, targetX, targetY, overflowX, overflowY);
					}
					this.rightPage.setRenderListener(callback);
					this.leftPage.setRenderListener(callback);
					this.rightPage.drawAt(g, this.scrollPos.x
							- this.leftOffset.x, this.scrollPos.y
							- this.leftOffset.y, overflowX, overflowY,
							this.centerOffset.x, this.centerOffset.y, onPaint,
							directPkt);
					this.leftPage.drawAt(g, this.scrollPos.x
							- this.rightOffset.x, this.scrollPos.y
							- this.rightOffset.y, overflowX, overflowY,
							this.centerOffset.x, this.centerOffset.y, onPaint,
							directPkt);
					if ((securedPaint) || (directPkt)) {
						return new Point(this.scrollPos.x, this.scrollPos.y);
					}
					return new Point(targetX, targetY);
				}
				if (this.fitBitmap != null)
					drawFitBitmap(g);
				else if (this.fitBitmap == null) {
					this.rightPage.drawAt(g, 0 - this.leftOffset.x,
							0 - this.leftOffset.y,
							0, 0,
							this.centerOffset.x, this.centerOffset.y, true, true);
					this.leftPage.drawAt(g, 0 - this.rightOffset.x,
							0 - this.rightOffset.y,
							0, 0,
							this.centerOffset.x, this.centerOffset.y, true, true);
					try {
						startFitThread();
					} catch (InterruptedException e) {
						// 無視する
					}
				}
				if (this.listener != null) {
					this.listener.onSizeChanged(0, 0);
				}
				return new Point(0, 0);
			} finally {
				holder.unlockCanvasAndPost(g);
			}
		}
	}

	/**
	 * メインページの描画処理に委譲する。
	 */
	@Override
	public void drawTo(Canvas g) {
		this.mainPage.drawTo(g);
	};

	// 縮小イメージを拡大率に応じて描画する
	void drawFitImage(Canvas g, int offX, int offY, int overflowX,
			int overflowY) {
		// Maps the view window into fitBitmap using the right page's minimum scale. E.g. ratio 2,
		// scrollPos.x 101, visibleRect.left 10 give srcLeft 60 and dstLeft 1, so the image is
		// drawn 1 pixel further left to make up the pixel lost by truncation.
		float ratio = this.rightPage.getMinScale();
		int srcLeft = (int) (this.scrollPos.x / ratio) + this.visibleRect.left;
		int dstLeft = this.scrollPos.x
				- (int) ((srcLeft - this.visibleRect.left) * ratio);
		int srcTop = (int) (this.scrollPos.y / ratio) + this.visibleRect.top;
		int dstTop = this.scrollPos.y
				- (int) ((srcTop - this.visibleRect.top) * ratio);
		int srcRight = srcLeft + (int) (this.viewWidth / ratio);
		int srcBottom = srcTop + (int) (this.viewHeight / ratio);
		// Clamp the source to the spread's area in the bitmap.
		if (srcRight > this.visibleRect.right) {
			srcRight = this.visibleRect.right;
		}
		if (srcBottom > this.visibleRect.bottom) {
			srcBottom = this.visibleRect.bottom;
		}

		// With no overflow on an axis the source grows by 2 bitmap pixels, so the scaled
		// destination reaches past the view edge despite truncation.
		if (overflowX == 0) {
			srcRight += 2;
		}
		if (overflowY == 0) {
			srcBottom += 2;
		}

		Rect srcRect = new Rect(srcLeft, srcTop, srcRight, srcBottom);
		// The destination starts at the margin minus overflow and the rounding remainder and spans
		// the source size times ratio, so overflow slides the whole image.
		RectF dstRect = new RectF(-overflowX + this.centerOffset.x - dstLeft,
				-overflowY + this.centerOffset.y - dstTop, (srcRight - srcLeft) * ratio
						+ (-overflowX + this.centerOffset.x - dstLeft), (srcBottom - srcTop) * ratio
						+ (-overflowY + this.centerOffset.y - dstTop));

		g.drawBitmap(fitBitmap, srcRect, dstRect, null);

	}

	// はみ出した分を戻すアニメーション描画
	void animateScroll(SurfaceHolder holder, int offX, int offY,
			int sx, int sy) throws GimLoadException {
		// Eases the overflow back to zero over at most 16 frames, redrawing background, fit image
		// and pages each frame.
		if ((sx != 0) || (sy != 0)) {
			this.zooming = true;
			try {
				int t = 0;
				int py = 0;
				for (int px = 0; (px < 16)
						&& ((sx != t) || (sy != py)); px++) {
					// Each frame advances 13/16 of the remaining distance, divided by 16 first in
					// integers. E.g. sx 160: t goes 130, 143, 156, then a zero step snaps it to
					// 160, drawing overflow 30, 17, 4, 0.
					int step = (Math.abs(sx) - Math.abs(t)) / 16 * 13;
					int step2 = (Math.abs(sy) - Math.abs(py)) / 16 * 13;
					t -= sx < 0 ? step : -step;
					py -= sy < 0 ? step2 : -step2;
					// Snap to the end on overshoot or a zero step, which ends the loop.
					if ((Math.abs(sx) <= Math.abs(t)) || (step == 0)) {
						t = sx;
					}
					if ((Math.abs(sy) <= Math.abs(py)) || (step2 == 0)) {
						py = sy;
					}
					Canvas g = holder.lockCanvas();
					if (g != null) {
						try {
							drawTo(g);
							drawFitImage(g, offX, offY, sx - t, sy - py);
							this.rightPage.drawAt(g, offX - this.leftOffset.x,
									offY - this.leftOffset.y, sx - t, sy - py,
									this.centerOffset.x, this.centerOffset.y, true, false);
							this.leftPage.drawAt(g, offX - this.rightOffset.x,
									offY - this.rightOffset.y, sx - t, sy - py,
									this.centerOffset.x, this.centerOffset.y, true, false);
						} finally {
							holder.unlockCanvasAndPost(g);
						}
					} else {
						// Stops animating when the surface cannot be locked.
						break;
					}
				}
			} finally {
				// Cleared in finally so onStop no longer defers, even if drawing throws.
				this.zooming = false;
			}
		}
	}

	// 縮小表示用イメージ作成スレッド起動
	private void startFitThread() throws InterruptedException {
		// Joins an earlier build and returns if it left a bitmap; an interrupted join discards the
		// bitmap and rethrows.
		if (this.fitThread != null) {
			try {
				this.fitThread.join();
			} catch (InterruptedException e) {
				synchronized (this.lock) {
					if (this.fitBitmap != null) {
						BitmapPool.recycleBitmap(this.fitBitmap);
						this.fitBitmap = null;
					}
				}
				throw e;
			}
			if (this.fitBitmap != null) {
				return;
			}
		}
		// BitmapLoader receives this manager; the thread name carries both pages' view widths.
		this.fitThread = new Thread(new BitmapLoader(this));
		this.fitThread
				.setName("GimMihirakiZoomMng$createFitImgTH:" + getThreadName());
		this.fitThread.start();
	}
	
	// 縮小表示イメージ作成・表示
	private void drawFitBitmap(Canvas g) throws GimLoadException {
		// Scales the view size by the renderer's current width/height and centres it; e.g. view
		// 1000x800 at 1/2 gives 500x400 at (250, 200). An interrupted wait leaves the image
		// undrawn.
		int W = this.viewWidth * this.renderer.getCurrentWidth()
				/ this.renderer.getCurrentHeight();
		int H = this.viewHeight * this.renderer.getCurrentWidth()
				/ this.renderer.getCurrentHeight();
		int X = (this.viewWidth - W) / 2;
		int Y = (this.viewHeight - H) / 2;
		try {
			g.drawBitmap(getFitImage(), null, new Rect(X, Y, W + X, H + Y),
					null);
		} catch (InterruptedException e) {
			// 無視する
		}
	}

	// スレッド名作成
	private String getThreadName() {
		return this.rightPage.getViewWidth() + "-" + this.leftPage.getViewWidth();
	}

	// 拡大率に応じた両ページのオフセット値再計算
	private void updateOffsets() {
		// leftOffset, used for rightPage, stays at x 0; rightOffset, used for leftPage, starts at
		// rightPage's width; the shorter page is centred against the taller. E.g. right 600x900,
		// left 600x800 give leftOffset (0, 0), rightOffset (600, 50).
		this.leftOffset.x = 0;
		this.rightOffset.x = this.rightPage.getPageWidth();
		if (this.rightPage.getPageHeight() >= this.leftPage.getPageHeight()) {
			this.leftOffset.y = 0;
			this.rightOffset.y = (this.rightPage.getPageHeight() - this.leftPage
					.getPageHeight()) / 2;
		} else {
			this.leftOffset.y = (this.leftPage.getPageHeight() - this.rightPage
					.getPageHeight()) / 2;
			this.rightOffset.y = 0;
		}
		// With a dummy and no fit-width, the whole spread is centred; otherwise the line between
		// the pages goes to the view middle when each page fits in half the view, e.g. view 1280
		// and right width 600 give margin 40.
		if (!isFitWidth() && ((this.rightPage instanceof DummyImageBlock)
				|| ((this.leftPage instanceof DummyImageBlock)))) {
			int w = this.rightPage.getPageWidth() + this.leftPage.getPageWidth();
			if (this.viewWidth > w)
				this.centerOffset.x = (this.viewWidth - w) / 2;
			else
				this.centerOffset.x = 0;
		} else {
			int w = (this.rightPage.getPageWidth() >= this.leftPage.getPageWidth()) ? this.rightPage
					.getPageWidth() : this.leftPage
					.getPageWidth();
			if (this.viewWidth / 2 >= w) {
				this.centerOffset.x = this.viewWidth / 2
						- this.rightPage.getPageWidth();
			} else {
				this.centerOffset.x = 0;
			}
		}
		// The vertical margin centres the taller page; e.g. view height 1000 and height 900 give
		// 50.
		int h = 0;
		if (this.rightPage.getPageHeight() >= this.leftPage.getPageHeight()) {
			h = this.rightPage.getPageHeight();
		} else {
			h = this.leftPage.getPageHeight();
		}
		if (this.viewHeight > h)
			this.centerOffset.y = (this.viewHeight - h) / 2;
		else {
			this.centerOffset.y = 0;
		}
	}
	
	// ズーム表示座標決定
	@Override
	public Point toPagePoint(int scrollX, int scrollY, int x, int y) {
		// Steps the zoom level around a touch and returns the scroll offset that keeps the touched
		// point under it; stops running work first, and returns null without zooming when the
		// renderer is not wider than tall.
		Point point = null;
		onStop();
		if (!this.renderer.isWiderThanTall()) {
			return point;
		}
		int pageX;
		// Touch x to spread x: scroll plus x when the spread is wider than the view; otherwise
		// clamped against where the centred spread, or the real page beside a dummy, lies on
		// screen.
		if ((this.rightPage.getPageWidth() + this.leftPage.getPageWidth() > this.viewWidth)) {
			pageX = scrollX + x;
		}
		else {
			if ((isFitWidth()) && ((this.rightPage instanceof DummyImageBlock))) {
				int dx3 = this.viewWidth / 2;
				int dx2 = dx3 + getPageWidth();
				pageX = x <= dx3 ? 0 : x >= dx2 ? this.viewWidth : x - dx3;
			} else if ((isFitWidth()) && ((this.leftPage instanceof DummyImageBlock))) {
				int dx2 = (this.viewWidth / 2 - getPageWidth());
				int dx = (x <= dx2) ? 0 : x >= this.viewWidth / 2 ? this.viewWidth : x - dx2;
				pageX = dx;
			} else {
				int dx = (this.viewWidth - getPageWidth()) / 2;
				int dx3 = dx + getPageWidth();
				pageX = x <= dx ? 0 : x >= dx3 ? getPageWidth() : x - dx;
			}
		}

		int pageY;
		int h = (this.rightPage.getPageHeight() > this.leftPage.getPageHeight()) ? this.rightPage
				.getPageHeight() : this.leftPage.getPageHeight();
		// Vertically the same: scroll plus y when taller than the view, else clamped to 0..h
		// inside the centred band.
		if (h > this.viewHeight)
			pageY = scrollY + y;
		else {
			int dy = (this.viewHeight - h) / 2;
			pageY = y <= dy ? 0 : y < dy + h ? y - dy : h;
		}

		// Width of the real page before zooming, to measure the scale change.
		float w;
		if (this.rightPage instanceof DummyImageBlock) {
			w = this.leftPage.getPageWidth();
		} else {
			w = this.rightPage.getPageWidth();
		}

		// A zoom state outside the limits is reset before stepping.
		if (!this.renderer.isWithinLimits(getPageWidth(), getPageHeight())) {
			this.renderer.requestReset();
		}
		// Old values captured crossed: w2 = oldHeight*newWidth and h2 = oldWidth*newHeight, so
		// w2/h2 equals the new width/height ratio divided by the old one.
		int cw = this.renderer.getCurrentHeight();
		int ch = this.renderer.getCurrentWidth();
		this.renderer.nextLevel();
		// Back at the first level the pages refresh instead of rescaling and the scroll returns to
		// (0, 0).
		if (this.renderer.isFirstLevel()) {
			this.rightPage.refresh();
			this.leftPage.refresh();
		} else {
			long w2 = cw * this.renderer.getCurrentWidth();
			long h2 = ch * this.renderer.getCurrentHeight();
			this.rightPage.applyViewScale(w2, h2);
			this.leftPage.applyViewScale(w2, h2);
		}
		updateOffsets();
		if (this.renderer.isFirstLevel()) {
			return new Point(0, 0);
		}
		// sw is new width over old width of the real page; e.g. 600 to 1200 gives 2, so pageX 300
		// touched at x 300 yields offX 600 - 300 = 300.
		float sw;
		if (this.rightPage instanceof DummyImageBlock)
			sw = this.leftPage.getPageWidth() / w;
		else {
			sw = this.rightPage.getPageWidth() / w;
		}

		int offX = 0;
		int offY = 0;
		if (getPageWidth() > this.viewWidth)
			offX = (int) (pageX * sw) - x;
		if (getPageHeight() > this.viewHeight)
			offY = (int) (pageY * sw) - y;
		// Keeps the view from running past the spread's right edge.
		if (this.viewWidth + offX > this.rightPage.getPageWidth() + this.leftPage.getPageWidth()) {
			offX = this.rightPage.getPageWidth() + this.leftPage.getPageWidth() - this.viewWidth;
		}
		return new Point(offX, offY);
	}

	// 拡大率を適用する
	@Override
	public boolean applyViewScale(long scaleX, long scaleY) {
		// Read before applyScale to form the same crossed ratio as in toPagePoint; returns false,
		// changing nothing, when not wider than tall.
		int cw = this.renderer.getCurrentHeight();
		int ch = this.renderer.getCurrentWidth();
		if (!this.renderer.isWiderThanTall()) {
			return false;
		}
		this.renderer.applyScale(scaleX, scaleY);
		long w2 = cw * this.renderer.getCurrentWidth();
		long h2 = ch * this.renderer.getCurrentHeight();
		this.rightPage.applyViewScale(w2, h2);
		this.leftPage.applyViewScale(w2, h2);
		updateOffsets();
		return true;
	}

	// 表示イメージ作成関係
	@Override
	public Bitmap loadRegion(int reqWidth, int reqHeight, int param3, int param4)
			throws GimLoadException {
		// The third and fourth arguments become the size; the first two are not used.
		return loadPage(param3, param4);
	}

	// 表示イメージ作成関係
	@Override
	public Bitmap loadPage(int reqWidth, int reqHeight) throws GimLoadException {
		// ARGB_4444 for pages, RGB_565 for thumbnails; both go through renderBitmap.
		return renderBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_4444);
	}

	// 表示イメージ作成関係
	@Override
	public Bitmap loadThumbnail(int reqWidth, int reqHeight)
			throws GimLoadException {
		return renderBitmap(reqWidth, reqHeight, Bitmap.Config.RGB_565);
	}

	// 表示イメージ作成関係
	@Override
	public Bitmap loadPageBitmap(int reqWidth, int reqHeight) throws InterruptedException,
			GimLoadException{
	
		
		// Returns the shared fitBitmap, which onPause later recycles.
		return getFitImage();
	}	
	
	// 保持しているビットマップを集める
	@Override
	public void releaseBitmaps(HashSet dst) {
		// Collects without freeing: the fit image and both pages' bitmaps are added to dst.
		if (this.fitBitmap != null) {
			Logger.verbose("GimMihirakiZoomMng$_fitImg: w=" + this.fitBitmap.getWidth()
					+ ", h=" + this.fitBitmap.getHeight() + ": " + this.fitBitmap);
			dst.add(this.fitBitmap);
		}
		Logger.verbose("GimMihirakiZoomMng$_leftPage...");
		this.rightPage.releaseBitmaps(dst);
		Logger.verbose("GimMihirakiZoomMng$_rightPage...");
		this.leftPage.releaseBitmaps(dst);
	}

	// レンダリングリスナー
	@Override
	public void setRenderListener(RenderListener listener) {
		// The old listener is detached before its onReset runs, so during onReset this manager has
		// no listener.
		if (this.listener != null) {
			RenderListener prev = this.listener;
			this.listener = null;
			prev.onReset();
		}
		this.listener = listener;
	}
	
	@Override
	public void setRenderer(ButtonPanel renderer) {
		this.rightPage.setRenderer(renderer);
		this.leftPage.setRenderer(renderer);
	}
	
	@Override
	public void setPageInfo(ScrollDirection direction) {
		
	}

	@Override
	public boolean isPageCached(int startY) {
		return this.viewHeight + startY + 1 >= getPageHeight();
	}

	@Override
	public boolean isPageVisible(int startX) {
		return this.viewWidth + startX >= this.rightPage.getPageWidth() + this.leftPage.getPageWidth();
	}

	@Override
	public void setViewSize(int width, int height) {
		// Pages always get the new size; offsets and fit size are recomputed only when the size
		// changed or no fit image exists yet.
		this.rightPage.setViewSize(width, height);
		this.leftPage.setViewSize(width, height);

		if ((this.viewWidth != width) || (this.viewHeight != height) || (this.fitBitmap == null)) {
			this.viewWidth = width;
			this.viewHeight = height;
			updateOffsets();
			this.renderer.computeFitSize(getPageWidth(), getPageHeight());
		}
	}
}
