/*
 * Draws a tiled image held by a GimBlock onto Android canvases and surfaces, one block at a time,
 * with view-size clamping, centering padding and an optional scaled preview bitmap painted
 * underneath. The scroll-and-draw entry points clamp the requested offset into the image, paint
 * the preview, draw the blocks on the calling thread, and may then start a BlockDrawThread with
 * the same clamped values. Block loading and drawing share the data object's monitor, and the
 * volatile aborted flag lets a new draw or cancelDrawing make a running tile loop throw
 * GimLoadException and release that lock. While scrollSmoothly runs, animating and pendingRedraw
 * defer cancellation, and onLowMemory hands the current origin and view size to the block store.
 * setViewSize must supply nonzero sizes before drawing, because tile counts are derived from
 * viewWidth and viewHeight.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashSet;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

public class GimImg implements LowMemoryListener {
	/**
	 * Upper bound on frames in scrollSmoothly; the loop stops earlier once the target offset is
	 * reached.
	 */
	public static final int ANIMATION_STEPS = 16;
	protected GimBlock data;
	/**
	 * Last top-left image offset that was drawn or clamped; drawAt and both scroll-and-draw
	 * methods update it, and renderToBitmap, onLowMemory and applySet read it.
	 */
	protected Point origin = new Point(0, 0);
	protected RenderListener callback;
	protected Thread drawThread;
	/**
	 * Raised to make a running tile loop throw GimLoadException; whoever next acquires the data
	 * lock clears it again.
	 */
	protected volatile boolean aborted = false;
	protected volatile boolean drawing = false;
	/**
	 * True only while scrollSmoothly runs; cancelDrawing then just sets pendingRedraw instead of
	 * stopping work.
	 */
	protected volatile boolean animating = false;
	/**
	 * Records a cancellation deferred during animation; the next scroll-and-draw call that reaches
	 * the drawing step carries it out.
	 */
	protected volatile boolean pendingRedraw = false;
	/**
	 * Handle created in the constructor and released in dispose.
	 */
	RegistryHandle cacheToken;
	/**
	 * Zero until setViewSize is called.
	 */
	protected int viewWidth;
	protected int viewHeight;

	/**
	 * Registration with BitmapPool is what delivers onLowMemory; dispose removes it.
	 */
	public GimImg(GimBlock gd) {
		data = gd;
		BitmapPool.addListener(this);
		cacheToken = ObjectRegistry.createHandle();
	}

	/**
	 * When a clip rectangle is given and the destination does not cover it, the background is
	 * filled first so the uncovered edges get the background color.
	 */
	private void drawBitmapClipped(Canvas canvas, int x, int y, int scrollX, int scrollY,
			int leftPad, int topPad, Bitmap src, Rect bounds, float scaleFactor,
			Rect clipRect) {
		Rect outRect = new Rect();
		RectF outRectF = new RectF();
		computeTileRect(outRect, outRectF, x, y, scrollX, scrollY, leftPad, topPad, bounds, scaleFactor);
		if (clipRect != null && !outRectF.contains(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom)) {
			fillBackground(canvas);
		}
		canvas.drawBitmap(src, outRect, outRectF, null);
	}

	/**
	 * Maps a view offset to a source rectangle inside bounds and an on-screen destination. Example
	 * with scaleFactor 2, offX 5 and bounds.left 0: leftScaled = 2 and bounds_x = 5 - 4 = 1, so
	 * the destination starts one pixel further left to absorb the remainder the division dropped.
	 * With zero scroll on an axis, two extra source pixels are taken on that axis.
	 */
	private void computeTileRect(Rect outInt, RectF outFloat, int offX, int offY, int scrollX, int scrollY,
			int leftPad, int topPad, Rect bounds, float scaleFactor) {
		if (outInt == null || outFloat == null) {
			return;
		}
		int leftScaled = (int)(offX / scaleFactor) + bounds.left;
		int bounds_x = offX - (int)((int)(offX / scaleFactor) * scaleFactor);
		int topScaled = (int)(offY / scaleFactor) + bounds.top;
		int bounds_y = offY - (int)((topScaled - bounds.top) * scaleFactor);
		int bounds_width = leftScaled + (int)(viewWidth / scaleFactor);
		int bounds_height = topScaled + (int)(viewHeight / scaleFactor);
		// The source rectangle is kept inside bounds, so the preview stops at the image edge.
		if (bounds_width > bounds.right) {
			bounds_width = bounds.right;
		}
		if (bounds_height > bounds.bottom) {
			bounds_height = bounds.bottom;
		}
		int draw_original_x = -scrollX + leftPad - bounds_x;
		int draw_original_y = -scrollY + topPad - bounds_y;
		if (scrollX == 0) {
			bounds_width += 2;
		}
		if (scrollY == 0) {
			bounds_height += 2;
		}
		outInt.set(leftScaled, topScaled, bounds_width, bounds_height);
		// Destination size is the source size times scaleFactor, so every source pixel maps to the
		// same on-screen size.
		outFloat.set(draw_original_x, draw_original_y, draw_original_x + (bounds_width - leftScaled) * scaleFactor,
				draw_original_y + (bounds_height - topScaled) * scaleFactor);
	}

	/**
	 * Paints the preview, then every block covering the view, loading missing ones, all in one
	 * locked frame. getBlockIndex returns a linear block number, so column = index % columns and
	 * row = index / columns.
	 */
	void drawTilesToSurface(SurfaceHolder holder, int offX, int offY, int scrollX, int scrollY,
			int leftPad, int topPad, Bitmap src, Rect bounds, float scaleFactor) throws GimLoadException {
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		int cell_id = data.getBlockIndex(offX, offY);
		int bx = cell_id % data.getBlockColumns();
		int by = cell_id / data.getBlockColumns();
		// Example with 4 columns: a left-edge block index of 5 and a right-edge index of 7 on the
		// same row gives 3 tiles across.
		int horizontalTiles = data.getBlockIndex(viewWidth + offX, offY) - cell_id + 1;
		int verticalTiles = data.getBlockIndex(offX, viewHeight + offY) / data.getBlockColumns() - by + 1;
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				if (src != null && !src.isRecycled()) {
					drawBitmapClipped(canvas, offX, offY, scrollX, scrollY, leftPad, topPad, src, bounds, scaleFactor,
							holder.getSurfaceFrame());
				} else {
					fillBackground(canvas);
				}
				int startY = (by * data.getBlockHeight()) - offY;
				int pos_y = startY;
				int yIdx = 0;
				// Each loop ends at whichever comes first, the tile count or the image extent
				// measured from the first block.
				while (pos_y < startY + data.getImgHeight() && yIdx < verticalTiles) {
					int startX = (bx * data.getBlockWidth()) - offX;
					int pos_x = startX;
					int xIdx = 0;
					while (pos_x < startX + data.getImgWidth() && xIdx < horizontalTiles) {
						if (aborted) {
							throw new GimLoadException();
						}
						// The cached block is used when present; loadBlock runs only when it is
						// absent or its bitmap is null.
						ScaledBitmap origin = data.getBlock(cell_id);
						if (origin == null || origin.getBitmap() == null) {
							origin = data.loadBlock(cell_id);
						}
						if (origin != null && origin.getBitmap() != null) {
							int drawX = pos_x - scrollX + leftPad;
							int drawY = pos_y - scrollY + topPad;
							// Clipping happens in scaled coordinates and the result is divided by
							// getScale to get bitmap pixels; example: drawX = -10 at scale 2 moves
							// the source start 10 scaled pixels, which is 5 bitmap pixels.
							Rect srcInRect = origin.getScaledRect();
							Rect dstRect = new Rect(drawX, drawY, drawX + srcInRect.width(), drawY + srcInRect.height());
							if (drawX < 0) {
								srcInRect.left -= drawX;
								dstRect.left = 0;
							}
							if (drawY < 0) {
								srcInRect.top -= drawY;
								dstRect.top = 0;
							}
							if (dstRect.right > viewWidth) {
								dstRect.right = viewWidth;
								srcInRect.right = srcInRect.left + dstRect.right - dstRect.left;
							}
							if (dstRect.bottom > viewHeight) {
								dstRect.bottom = viewHeight;
								srcInRect.bottom = srcInRect.top + dstRect.bottom - dstRect.top;
							}
							srcInRect.top = (int)(srcInRect.top / origin.getScale());
							srcInRect.right = (int)(srcInRect.right / origin.getScale());
							srcInRect.bottom = (int)(srcInRect.bottom / origin.getScale());
							srcInRect.left = (int)(srcInRect.left / origin.getScale());
							canvas.drawBitmap(origin.getBitmap(), srcInRect, dstRect, paint);
						}
						cell_id++;
						pos_x += data.getBlockWidth();
						xIdx++;
					}
					by++;
					// Each new row restarts at column bx; the cell_id++ inside the row only walks
					// across.
					cell_id = by * data.getBlockColumns() + bx;
					pos_y += data.getBlockHeight();
					yIdx++;
				}
			} finally {
				// Posting in finally releases the surface even when an abort throws mid-frame.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Draws the preview and then the blocks through drawImage, loading missing ones, in one locked
	 * frame.
	 */
	void redrawSurface(SurfaceHolder holder, int offX, int offY, int scrollX, int scrollY,
			int leftPad, int topPad, Bitmap src, Rect bounds, float scaleFactor) throws GimLoadException {
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				if (src != null && !src.isRecycled()) {
					drawBitmapClipped(canvas, offX, offY, scrollX, scrollY, leftPad, topPad, src, bounds, scaleFactor,
							holder.getSurfaceFrame());
				} else {
					fillBackground(canvas);
				}
				drawImage(canvas, offX, offY, scrollX, scrollY, leftPad, topPad, true, false);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Animates from the full scroll offset toward zero, drawing with scrollX - currentX. Example
	 * scrollX = 160: the integer division runs before the multiply, so steps are 130, 13, 13
	 * (current 130, 143, 156); then (160 - 156) / 16 * 13 = 0 and the snap makes current 160.
	 */
	final void scrollSmoothly(SurfaceHolder holder, int offX, int offY, int scrollX, int scrollY,
			int leftPad, int topPad, Bitmap src, Rect bounds, float scaleFactor) throws GimLoadException {
		if (scrollX == 0 && scrollY == 0) {
			return;
		}
		int currentX = 0;
		int currentY = 0;
		animating = true;
		try {
			for (int i = 0; i < ANIMATION_STEPS; i++) {
				if (aborted) {
					throw new GimLoadException();
				}
				// Each step advances by about 13/16 of the remaining distance.
				int stepX = (Math.abs(scrollX) - Math.abs(currentX)) / ANIMATION_STEPS * 13;
				int stepY = (Math.abs(scrollY) - Math.abs(currentY)) / ANIMATION_STEPS * 13;
				// Moves currentX in the same direction as scrollX whatever its sign.
				currentX -= scrollX < 0 ? stepX : -stepX;
				currentY -= scrollY < 0 ? stepY : -stepY;
				// Snapping when the step rounds to zero guarantees the target is reached; any
				// remaining distance under 16 gives a zero step.
				if (Math.abs(scrollX) <= Math.abs(currentX) || stepX == 0) {
					currentX = scrollX;
				}
				if (Math.abs(scrollY) <= Math.abs(currentY) || stepY == 0) {
					currentY = scrollY;
				}
				Canvas canvas = holder.lockCanvas();
				// A null canvas ends the animation by throwing GimLoadException.
				if (canvas == null) {
					throw new GimLoadException();
				}
				try {
					if (src != null && !src.isRecycled()) {
						drawBitmapClipped(canvas, offX, offY, scrollX - currentX, scrollY - currentY,
								leftPad, topPad, src, bounds, scaleFactor, holder.getSurfaceFrame());
					} else {
						fillBackground(canvas);
					}
					drawImage(canvas, offX, offY, scrollX - currentX, scrollY - currentY, leftPad, topPad, false, false);
				} finally {
					holder.unlockCanvasAndPost(canvas);
				}
				if (currentX == scrollX && currentY == scrollY) {
					break;
				}
			}
		} finally {
			// Cleared even after an abort, so later cancelDrawing calls stop work again.
			animating = false;
		}
	}

	/**
	 * Draws the area of view size starting at the stored origin into a new pooled bitmap,
	 * centering an image smaller than the target; example: target width 800 and image width 600
	 * give leftM = 100. On failure the bitmap is returned to the pool before rethrowing.
	 */
	public Bitmap renderToBitmap(int targetWidth, int targetHeight, Bitmap.Config config)
			throws GimLoadException {
		Bitmap bmp = BitmapPool.createBitmap(targetWidth, targetHeight, config);
		Canvas canvas = new Canvas(bmp);
		try {
			int leftM = 0;
			int topM = 0;
			if (data.getImgWidth() < targetWidth) {
				leftM = (targetWidth - data.getImgWidth()) / 2;
			}
			if (data.getImgHeight() < targetHeight) {
				topM = (targetHeight - data.getImgHeight()) / 2;
			}
			drawImage(canvas, origin.x, origin.y, 0, 0, leftM, topM, true, true);
			return bmp;
		} catch (Exception ex) {
			BitmapPool.recycleBitmap(bmp);
			throw ex;
		} catch (OutOfMemoryError err) {
			BitmapPool.recycleBitmap(bmp);
			Logger.warn("OutOfMemoryError in GimImg$getDispImg");
			throw err;
		}
	}

	/**
	 * reset zeroes the scroll so blocks are drawn unshifted; blocks are drawn only if already
	 * loaded.
	 */
	public Point drawAt(Canvas canvas, int offX, int offY, int scrollX, int scrollY,
			int leftPad, int topPad, boolean full, boolean reset) throws GimLoadException {
		origin.x = offX;
		origin.y = offY;
		if (reset) {
			scrollX = 0;
			scrollY = 0;
		}
		drawImage(canvas, offX, offY, scrollX, scrollY, leftPad, topPad, full, false);
		if (callback != null) {
			callback.onSizeChanged(offX, offY);
		}
		return new Point(offX, offY);
	}

	/**
	 * Clamps the request into the image. Example with viewWidth 400, imgW 1000, offX 700: scrollX
	 * = 100 and pos_x = 599; with offX -30, scrollX = -30 and pos_x = 0. When the image fits,
	 * padding centers it and the scroll stays 0. Unless reset or forceFull, the returned point
	 * adds the scroll back.
	 */
	public Point scrollAndDraw(SurfaceHolder holder, int offX, int offY, boolean useSmooth, boolean reset,
			Bitmap src, Rect bounds, float scaleFactor, boolean full, boolean forceFull) throws GimLoadException {
		if (reset || useSmooth) {
			cancelDrawing();
		}
		final int imgW = data.getImgWidth();
		final int imgH = data.getImgHeight();
		int scrollX = 0;
		int scrollY = 0;
		if (viewWidth < imgW) {
			if (viewWidth + offX >= imgW) {
				scrollX = viewWidth + offX - imgW;
			} else if (offX < 0) {
				scrollX = offX;
			}
		}
		if (viewHeight < imgH) {
			if (viewHeight + offY >= imgH) {
				scrollY = viewHeight + offY - imgH;
			} else if (offY < 0) {
				scrollY = offY;
			}
		}
		int pad_left = 0;
		int pad_top = 0;
		int pos_x = 0;
		int pos_y = 0;
		if (viewWidth < imgW) {
			pos_x = offX < 0 ? 0 : offX;
			if (viewWidth + pos_x >= imgW) {
				pos_x = imgW - viewWidth - 1;
			}
		} else {
			pad_left = (viewWidth - imgW) / 2;
		}
		if (viewHeight < imgH) {
			pos_y = offY < 0 ? 0 : offY;
			if (viewHeight + pos_y >= imgH) {
				pos_y = imgH - viewHeight - 1;
			}
		} else {
			pad_top = (viewHeight - imgH) / 2;
		}
		if (forceFull) {
			scrollX = 0;
			scrollY = 0;
		}
		origin.x = pos_x;
		origin.y = pos_y;
		boolean erase = false;
		synchronized (holder) {
			final Canvas canvas = holder.lockCanvas();
			if (canvas == null) {
				return new Point(pos_x, pos_y);
			}
			try {
				// The background fill is skipped only when an unscrolled preview or full draw
				// covers the whole view; erase records which case happened and goes to the draw
				// thread.
				if ((src != null || full) && !(bounds.width() * scaleFactor < viewWidth) &&
						!(bounds.height() * scaleFactor < viewHeight) && scrollX == 0 && scrollY == 0) {
					erase = false;
				} else {
					fillBackground(canvas);
					erase = true;
				}
				if (src != null) {
					drawBitmapClipped(canvas, pos_x, pos_y, scrollX, scrollY, pad_left, pad_top,
							src, bounds, scaleFactor, null);
					// At scale 1 the preview alone is the frame, so blocks are not drawn.
					if (scaleFactor == 1.0f) {
						if (callback != null) {
							callback.onSizeChanged(pos_x, pos_y);
						}
						return new Point(pos_x, pos_y);
					}
				}
				// While animating, a request that needed no clamping is dropped and any deferred
				// cancellation is forgotten.
				if (animating && offX == pos_x && offY == pos_y) {
					pendingRedraw = false;
					return new Point(pos_x, pos_y);
				}
				// A cancellation deferred during animation is carried out before drawing.
				if (pendingRedraw) {
					pendingRedraw = false;
					cancelDrawing();
				}
				drawImage(canvas, pos_x, pos_y, scrollX, scrollY, pad_left, pad_top, full, false);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
		if (useSmooth) {
			drawThread = new BlockDrawThread(this, holder, pos_x, pos_y, scrollX, scrollY,
					pad_left, pad_top, reset, erase, src, bounds, scaleFactor);
			drawThread.start();
		} else if (callback != null && (useSmooth || reset)) {
			callback.onSizeChanged(pos_x, pos_y);
		}
		if (reset || forceFull) {
			return new Point(pos_x, pos_y);
		}
		return new Point(pos_x + scrollX, pos_y + scrollY);
	}

	/**
	 * Fills the whole canvas; nothing is drawn when data is null.
	 */
	public void fillBackground(Canvas canvas) {
		if (data != null) {
			Paint paint = new Paint();
			paint.setColor(0xff000000 | data.getViewWidth());
			canvas.drawRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), paint);
		}
	}

	/**
	 * isDrawing reports true only for the duration of this call.
	 */
	public void drawWithBusyFlag(Canvas canvas, int offX, int offY, int scrollX, int scrollY,
			int leftPad, int topPad, boolean full) throws GimLoadException {
		try {
			drawing = true;
			drawImage(canvas, offX, offY, scrollX, scrollY, leftPad, topPad, true, false);
		} finally {
			drawing = false;
		}
	}

	public void clearSurface(SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				fillBackground(canvas);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Adds the block bitmaps to set, then logs the origin and the block state.
	 */
	public void applySet(HashSet set) {
		data.collectBitmaps(set);
		Logger.verbose("     x=" + origin.x + ", y=" + origin.y);
		data.dumpBlocks();
	}

	/**
	 * The previous listener is detached before it receives onReset.
	 */
	public void setCallback(RenderListener callback) {
		if (this.callback != null) {
			RenderListener oldCallback = this.callback;
			this.callback = null;
			oldCallback.onReset();
		}
		this.callback = callback;
	}

	/**
	 * True when the image fits inside the view on both axes.
	 */
	public boolean isScrolledToEnd() {
		return viewWidth >= data.getImgWidth() && viewHeight >= data.getImgHeight();
	}

	/**
	 * True when the view's right edge at offX is within one pixel of the image end, matching the
	 * clamp to imgW - viewWidth - 1.
	 */
	public boolean canScrollRight(int offX) {
		return (viewWidth + offX) + 1 >= data.getImgWidth();
	}

	/**
	 * Zero sizes are ignored; returns true only when the stored size changed.
	 */
	public boolean setViewSize(int width, int height) {
		boolean changed = false;
		if (width != 0 && height != 0 && (viewWidth != width || viewHeight != height)) {
			viewWidth = width;
			viewHeight = height;
			changed = true;
		}
		return changed;
	}

	/**
	 * Same clamping and drawing as scrollAndDraw; forceFull has already zeroed the scroll, so the
	 * return value matches that method.
	 */
	public Point scrollAndDrawAt(SurfaceHolder holder, int offX, int offY, boolean useSmooth,
			boolean reset, Bitmap src, Rect bounds, float scaleFactor, boolean full, boolean forceFull)
			throws GimLoadException {
		if (reset || useSmooth) {
			cancelDrawing();
		}
		final int imgW = data.getImgWidth();
		final int imgH = data.getImgHeight();
		int scrollX = 0;
		int scrollY = 0;
		if (viewWidth < imgW) {
			if (viewWidth + offX >= imgW) {
				scrollX = viewWidth + offX - imgW;
			} else if (offX < 0) {
				scrollX = offX;
			}
		}
		if (viewHeight < imgH) {
			if (viewHeight + offY >= imgH) {
				scrollY = viewHeight + offY - imgH;
			} else if (offY < 0) {
				scrollY = offY;
			}
		}
		int pad_left = 0;
		int pad_top = 0;
		int pos_x = 0;
		int pos_y = 0;
		if (viewWidth < imgW) {
			pos_x = offX < 0 ? 0 : offX;
			if (viewWidth + pos_x >= imgW) {
				pos_x = imgW - viewWidth - 1;
			}
		} else {
			pad_left = (viewWidth - imgW) / 2;
		}
		if (viewHeight < imgH) {
			pos_y = offY < 0 ? 0 : offY;
			if (viewHeight + pos_y >= imgH) {
				pos_y = imgH - viewHeight - 1;
			}
		} else {
			pad_top = (viewHeight - imgH) / 2;
		}
		if (forceFull) {
			scrollX = 0;
			scrollY = 0;
		}
		origin.x = pos_x;
		origin.y = pos_y;
		boolean erase = false;
		synchronized (holder) {
			final Canvas canvas = holder.lockCanvas();
			if (canvas == null) {
				return new Point(pos_x, pos_y);
			}
			try {
				if ((src != null || full) && !(bounds.width() * scaleFactor < viewWidth) &&
						!(bounds.height() * scaleFactor < viewHeight) && scrollX == 0 && scrollY == 0) {
					erase = false;
				} else {
					fillBackground(canvas);
					erase = true;
				}
				if (src != null) {
					drawBitmapClipped(canvas, pos_x, pos_y, scrollX, scrollY, pad_left, pad_top,
							src, bounds, scaleFactor, null);
					if (scaleFactor == 1.0f) {
						if (callback != null) {
							callback.onSizeChanged(pos_x, pos_y);
						}
						return new Point(pos_x, pos_y);
					}
				}
				if (animating && offX == pos_x && offY == pos_y) {
					pendingRedraw = false;
					return new Point(pos_x, pos_y);
				}
				if (pendingRedraw) {
					pendingRedraw = false;
					cancelDrawing();
				}
				drawImage(canvas, pos_x, pos_y, scrollX, scrollY, pad_left, pad_top, full, false);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
		if (useSmooth) {
			drawThread = new BlockDrawThread(this, holder, pos_x, pos_y, scrollX, scrollY,
					pad_left, pad_top, reset, erase, src, bounds, scaleFactor);
			drawThread.start();
		} else if (callback != null && (useSmooth || reset)) {
			callback.onSizeChanged(pos_x, pos_y);
		}
		if (reset) {
			return new Point(pos_x, pos_y);
		}
		return new Point(pos_x + scrollX, pos_y + scrollY);
	}

	public void close() {
		dispose();
	}

	/**
	 * Loads, without drawing, the blocks that would cover the view at this offset, under the data
	 * lock. The first load failure is logged and ends the preload silently, leaving later blocks
	 * unloaded; an abort still throws.
	 */
	public void preloadBlocks(int offX, int offY) throws GimLoadException {
		int cell_id = data.getBlockIndex(offX, offY);
		int bx = cell_id % data.getBlockColumns();
		int by = cell_id / data.getBlockColumns();
		int horizontalTiles = data.getBlockIndex(viewWidth + offX, offY) - cell_id + 1;
		int verticalTiles = data.getBlockIndex(offX, viewHeight + offY) / data.getBlockColumns() - by + 1;
		synchronized (data) {
			int startY = (by * data.getBlockHeight()) - offY;
			int pos_y = startY;
			int yIdx = 0;
			while (pos_y < startY + data.getImgHeight() && yIdx < verticalTiles) {
				int xIdx = 0;
				int startX = (bx * data.getBlockWidth()) - offX;
				int pos_x = startX;
				while (pos_x < startX + data.getImgWidth() && xIdx < horizontalTiles) {
					if (aborted) {
						throw new GimLoadException();
					}
					ScaledBitmap origin = data.getBlock(cell_id);
					if (origin == null) {
						try {
							data.loadBlock(cell_id);
						} catch (OutOfMemoryError err) {
							Logger.warn(err + String.format(
									"bno=%d, bx=%d, by=%d, b_w_max=%d, b_h_max=%d",
									cell_id, bx, by, horizontalTiles, verticalTiles));
							return;
						} catch (Exception ex) {
							Logger.warn(ex + String.format(
									"bno=%d, bx=%d, by=%d, b_w_max=%d, b_h_max=%d",
									cell_id, bx, by, horizontalTiles, verticalTiles));
							return;
						}
					}
					cell_id++;
					pos_x += data.getBlockWidth();
					xIdx++;
				}
				by++;
				cell_id = by * data.getBlockColumns() + bx;
				pos_y += data.getBlockHeight();
				yIdx++;
			}
		}
	}

	protected void drawImage(Canvas canvas, int offX, int offY, int scrollX, int scrollY,
			int leftPad, int topPad, boolean loadIfMissing, boolean clearBackground) throws GimLoadException {
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		if (data == null) {
			return;
		}
		// Ask a draw in progress to stop; it releases the lock when it sees the flag.
		aborted = true;
		// The flag is cleared only after the lock is held, so the request aimed at the previous
		// holder never stops this draw.
		synchronized (data) {
			aborted = false;
			if (clearBackground) {
				fillBackground(canvas);
			}
			int ncol = data.getBlockColumns();
			int cell_id = data.getBlockIndex(offX, offY);
			int bx = cell_id % ncol;
			int by = cell_id / ncol;
			int horizontalTiles = data.getBlockIndex(viewWidth + offX, offY) - cell_id + 1;
			int verticalTiles = data.getBlockIndex(offX, viewHeight + offY) / ncol - by + 1;
			int tilesDrawn = 0;
			int imgH = data.getImgHeight();
			int imgW = data.getImgWidth();
			int blockH = data.getBlockHeight();
			int blockW = data.getBlockWidth();
			Rect dstRect = new Rect();
			Rect srcRect = new Rect();
			int pos_y = (by * blockH) - offY;
			int endY = pos_y + imgH;
			int yIdx = 0;
			while (pos_y < endY && yIdx < verticalTiles) {
				int pos_x = (bx * blockW) - offX;
				int endX = pos_x + imgW;
				int xIdx = 0;
				while (pos_x < endX && xIdx < horizontalTiles) {
					tilesDrawn++;
					if (aborted) {
						throw new GimLoadException();
					}
					ScaledBitmap origin = data.getBlock(cell_id);
					// Without loadIfMissing only cached blocks appear and the others are skipped.
					if ((origin == null || origin.getBitmap() == null) && loadIfMissing) {
						try {
							origin = data.loadBlock(cell_id);
						} catch (ArrayStoreException ase) {
							Logger.warn("ArrayStoreException in GimImg$drawImg. cnt=" + tilesDrawn);
							throw ase;
						}
					}
					if (origin == null || origin.getBitmap() == null) {
						cell_id++;
						pos_x += blockW;
						xIdx++;
						continue;
					}
					int drawX = pos_x - scrollX + leftPad;
					int drawY = pos_y - scrollY + topPad;
					int drawRight = drawX + origin.getScaledRect().width();
					int drawBottom = drawY + origin.getScaledRect().height();
					// Blocks wholly outside the view are skipped; partly visible ones are drawn
					// whole and the canvas clips them.
					if (drawRight <= 0 || drawX >= viewWidth ||
							drawBottom <= 0 || drawY >= viewHeight) {
						xIdx++;
						pos_x += blockW;
						cell_id++;
						continue;
					}
					dstRect.left = drawX;
					dstRect.top = drawY;
					dstRect.right = drawRight;
					dstRect.bottom = drawBottom;
					// The full bitmap is stretched to the scaled rectangle, so its pixel size may
					// differ from its on-screen size.
					srcRect.left = 0;
					srcRect.top = 0;
					srcRect.right = origin.getBitmap().getWidth();
					srcRect.bottom = origin.getBitmap().getHeight();
					canvas.drawBitmap(origin.getBitmap(), srcRect, dstRect, paint);
					xIdx++;
					pos_x += blockW;
					cell_id++;
				}
				yIdx++;
				by++;
				pos_y += blockH;
				cell_id = by * ncol + bx;
			}
		}
	}

	/**
	 * Same one-pixel tolerance as canScrollRight, vertically.
	 */
	public boolean canScrollDown(int offY) {
		return viewHeight + offY + 1 >= getImageHeight();
	}

	/**
	 * Blocks are released under the data lock so no tile loop is mid-draw when they go.
	 */
	public void dispose() {
		BitmapPool.removeListener(this);
		synchronized (data) {
			data.releaseAll();
		}
		ObjectRegistry.releaseHandle(cacheToken);
	}

	@Override
	public void onLowMemory(int requestedBytes) {
		// Passes the requested byte count together with the currently visible region.
		data.drawRegion(requestedBytes, origin.x, origin.y, viewWidth, viewHeight);
	}

	public void notifyPosition(int offX, int offY) {
		if (callback != null) {
			callback.onSizeChanged(offX, offY);
		}
	}

	/**
	 * Centers the image in the given surface; the rectangle always has the image's own size.
	 */
	public Rect getDisplayRect(int surfaceWidth, int surfaceHeight) {
		int leftOffset = 0;
		int topOffset = 0;
		if (data.getImgWidth() < surfaceWidth) {
			leftOffset = (surfaceWidth - data.getImgWidth()) / 2;
		}
		if (data.getImgHeight() < surfaceHeight) {
			topOffset = (surfaceHeight - data.getImgHeight()) / 2;
		}
		return new Rect(leftOffset, topOffset,
				leftOffset + data.imgWidth, topOffset + data.imgHeight);
	}

	public int getImageWidth() {
		return data != null ? data.getImgWidth() : 0;
	}

	public int getImageHeight() {
		return data != null ? data.getImgHeight() : 0;
	}

	public int getStepX() {
		return data != null ? data.getScaleNum() : 0;
	}

	/**
	 * Defaults to 1, not 0, when data is null.
	 */
	public int getStepY() {
		return data != null ? data.getScaleDen() : 1;
	}

	/**
	 * Largest offset the clamping produces on this axis.
	 */
	public int getRemainingWidth() {
		return data.getImgWidth() - viewWidth - 1;
	}

	public int getRemainingHeight() {
		return getImageHeight() - viewHeight - 1;
	}

	/**
	 * During animation only pendingRedraw is set. Otherwise raising aborted and then taking the
	 * data lock returns only after any tile loop holding it has exited; the worker thread is then
	 * interrupted and joined, and the listener gets onReset.
	 */
	public void cancelDrawing() {
		if (animating) {
			pendingRedraw = true;
			return;
		}
		// Stop the current draw and wait until it has left the lock.
		aborted = true;
		if (data != null) {
			synchronized (data) {
				aborted = false;
			}
		}
		if (drawThread != null) {
			try {
				drawThread.interrupt();
				drawThread.join();
			} catch (InterruptedException e) {
			} catch (NullPointerException ex) {
			}
			drawThread = null;
		}
		if (callback != null) {
			try {
				callback.onReset();
			} catch (NullPointerException ignored) {
			}
		}
	}

	public boolean isDrawing() {
		return drawing;
	}

	/**
	 * Releases under the data lock so a running draw finishes its block first.
	 */
	public void clearImageData() {
		synchronized (data) {
			data.releaseAll();
		}
	}

	/**
	 * Origin is fixed at zero, unlike the centered getDisplayRect.
	 */
	public Rect getImageRect() {
		return new Rect(0, 0, data.imgWidth, data.imgHeight);
	}
}
