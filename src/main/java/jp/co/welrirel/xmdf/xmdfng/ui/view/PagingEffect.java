/*
 * Runs page-turn animations for a reader view by drawing frames onto a SurfaceView's holder.
 * attach supplies the page view, its RenderState listener and the target surface. setAnimation or
 * setLayer then turns a mode and a direction into effectType and calls runEffect: mode 1 ends at
 * once, 2 leads to slide types 4 to 7 and 3 to curl types 8 to 11. runEffect is a three-step state
 * machine: state 1 captures the current page and obtains the incoming one, state 2 dispatches to
 * dragSlide or dragCurl, and state 3 rearranges the bitmap slots and ends through scheduleFinish.
 * Later steps are queued as PagingEffectHandler messages 1 to 4 or as the PagingScrollTask
 * runnable. Page images live in five bitmap fields that recycleBitmap, setDrawMode and reset free,
 * and finishEffect hides the surface and returns state to 1.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.welrirel.util.SoundId;
import jp.co.welrirel.xmdf.xmdfng.BaseWebView;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.SoundPlayer;
import jp.co.welrirel.xmdf.xmdfng.exception.ExceptionHandler;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderState;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.util.GradientUtil;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

public class PagingEffect implements RenderCallback {
	/**
	 * Slot ids for recycleBitmap, one for each bitmap field: current, next, prev, saved and
	 * tempBitmap; setDrawMode combines them.
	 */
	private static final byte SLOT_PAGE_CURRENT = 0x00;
	private static final byte SLOT_PAGE_NEXT = 0x01;
	private static final byte SLOT_PAGE_PREV = 0x02;
	private static final byte SLOT_PAGE_SAVED = 0x03;
	private static final byte SLOT_PAGE_EXTRA = 0x04;
	/**
	 * Pixel margin from a page edge: the slide and curl end sounds play only when the release
	 * point was more than this far from the edge.
	 */
	private static final int SCROLL_THRESHOLD = 30;
	private static final int DURATION_FRAMES = 60;
	private static final int INITIAL_STATE = 0;
	/**
	 * Degrees that the curl formulas add to the fold angle across the folding width; tan of 45
	 * plus a share of this gives the fold line's slope.
	 */
	private static final float ROTATE_ANGLE = 45.0f;
	/**
	 * Width in pixels of the curl's shadow strip, and the default shadowSize passed to
	 * GradientUtil.
	 */
	private static final float SHADOW_WIDTH = 25.0f;
	private View view;
	private ViewGroup parentGroup;
	private PagingEffectHandler handler;
	private ViewSlotList pageViews;
	/**
	 * Package-private because EffectableSurfaceView reads its first rect when the effect has no
	 * current bitmap.
	 */
	RenderState listener;
	private View pageView;
	/**
	 * Package-private so EffectableSurfaceView can call obtainBitmap on it; attach sets it
	 * together with surfaceHolder.
	 */
	SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Mode given to setLayer: 1 ends the effect at once, 2 leads to slide types and 3 to curl
	 * types. clampPosition and continueAnimation branch on it.
	 */
	private int mode;
	/**
	 * Horizontal touch or start position; clampPosition rewrites it relative to the page, and
	 * autoFlip stores each frame's position here.
	 */
	private float scrollX;
	/**
	 * Position of the last curl frame; drawFrame skips any frame whose integer part matches it.
	 */
	private float lastPosition;
	/**
	 * Top-left of the captured page inside the surface. loadCurrentBitmap takes it from the
	 * listener's rect, every bitmap draw adds it, and reset zeroes it.
	 */
	private int originX;
	private int originY;
	private float pageWidth;
	private float pageHeight;
	/**
	 * Page area in surface coordinates, built in runEffect from the origin and the current
	 * bitmap's size; incoming pages are cropped to it.
	 */
	private Rect clipRect;
	/**
	 * Fold geometry computed by drawFoldedPage and read by drawCurl, drawCurlEdge and drawShadow,
	 * so drawFoldedPage must run first within a frame.
	 */
	private float curveX;
	private float curveSlope;
	private Matrix transformMatrix;
	private Paint paint;
	private Canvas offscreenCanvas;
	/**
	 * Page slots: current holds the page on screen when the effect begins and next the one being
	 * revealed; prev, saved and temp hold pages around them. In a backward turn runEffect moves
	 * prev into next, so the drawing code reads only current and next.
	 */
	private Bitmap currentBitmap;
	private Bitmap nextBitmap;
	private Bitmap prevBitmap;
	private Bitmap savedBitmap;
	private Bitmap tempBitmap;
	private Bitmap blankBitmap;
	/**
	 * Direction flag from setLayer; it picks rect B or C in loadCurrentBitmap and the curl side on
	 * spreads. forward is the same choice corrected for reading direction, and pendingFlag keeps a
	 * direction for handler-driven steps.
	 */
	private boolean isForward;
	/**
	 * Phase of the effect: 1 idle, 2 running, 3 finishing; runEffect branches on it.
	 */
	private int state;
	/**
	 * 0 means no effect. setAnimation sets the drag types 4, 5, 8 and 9, and setLayer or
	 * setTouchPoint use the automatic types 6, 7, 10 and 11; isDrawing tells the two groups apart.
	 */
	private int effectType;
	private boolean forward;
	/**
	 * Set by setEnabled. While true, steps are posted to the handler instead of called directly,
	 * and a BitmapImageView overlay covers the page at the end.
	 */
	boolean surfaceMode = false;
	private int backColor;
	private int prevColor;
	private int nextColor;
	private int shadowColor;
	/**
	 * True while the overlay must stay up; finishEffect then skips resumeRender, and reset re-arms
	 * firstFrame.
	 */
	private boolean pendingRelease;
	/**
	 * True until drawBitmap stores a rendered page in tempBitmap; state 3 promotes tempBitmap only
	 * when this is false.
	 */
	private boolean firstFrame;
	/**
	 * Lets slideOut play the slide sound once per effect; reset re-arms it.
	 */
	private boolean playSlideSound;
	private boolean animating;
	private float shadowSize;
	private int shadowColorStart;
	private int shadowColorEnd;
	private float offsetX;
	private float offsetY;
	private float slideX;
	private float slideY;
	/**
	 * Width in pixels of the black band that fillRect draws between the two pages while they
	 * slide.
	 */
	private int slideGap;
	/**
	 * Stays 0 until a drag ends in a branch that swaps current and next, which sets 1 or 2.
	 * dragSlide and dragCurl then ignore further steps, and state 3 of runEffect rearranges the
	 * slots by this value.
	 */
	private byte direction;
	/**
	 * Cleared by reset; the first dragSlide or dragCurl call of an effect takes pageWidth and
	 * pageHeight from the current bitmap.
	 */
	private boolean matrixReady;
	/**
	 * Set by setOffset and start; once true, dragSlide and dragCurl finish the turn instead of
	 * drawing a single frame.
	 */
	private boolean touchActive;
	/**
	 * False while a double-page curl runs backward. autoFlip picks its loop and end image from it
	 * and sets it back to true.
	 */
	private boolean reverseDone;
	/**
	 * Both follow listener.isDoublePage in updateDirection. On spreads factor becomes 1, so
	 * pageWidth*factor/2 is half the spread width.
	 */
	private boolean isDoublePage;
	private boolean hasShadow;
	/**
	 * True when listener.getType() is 1. It sets dir to -1 and startX to 0 in the curl math;
	 * otherwise the geometry is mirrored.
	 */
	private boolean isLeftward;
	private int lastX;
	private int velocity;
	ExceptionHandler errorReporter;
	/**
	 * Set by recycle; animateSlide and state 2 of runEffect check it to jump to the end.
	 */
	private boolean cancelRequested;
	/**
	 * Counter for advanceStep: 0 and 1 advance it, while 2 and the initial 3 do nothing, so
	 * message 4 is sent at most once between resets.
	 */
	private int stepCount;
	private Rect surfaceBounds;
	/**
	 * begin is called in setLayer and end in finishEffect.
	 */
	private RegistryHandle registryHandle;
	/**
	 * Posted by scheduleDraw when a cancel arrives during state 2; release removes it from the
	 * handler.
	 */
	private Runnable drawRunnable;
	/**
	 * Static image that showOverlay adds over the page view; resumeRender and stop remove it.
	 */
	private BitmapImageView overlay;
	private boolean isTopHalf;
	/**
	 * Direction saved for steps that the handler runs later; continueAnimation reads it in surface
	 * mode.
	 */
	private boolean pendingFlag;

	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}

	/**
	 * Sets the defaults and then builds the helpers in init. stepCount starts at 3, so advanceStep
	 * does nothing before the first reset, and the shadow values equal the fallback that
	 * drawCanvas uses.
	 */
	public PagingEffect(View view, ViewGroup parentGroup) {
		this.mode = 1;
		this.surfaceMode = false;
		this.isTopHalf = false;
		this.backColor = 0;
		this.prevColor = 0;
		this.nextColor = 0;
		this.shadowColor = 0;
		this.pendingRelease = false;
		this.playSlideSound = true;
		this.firstFrame = true;
		this.animating = false;
		this.shadowSize = SHADOW_WIDTH;
		this.shadowColorStart = 285212671;
		this.shadowColorEnd = -1065320320;
		this.offsetX = 0.0f;
		this.offsetY = 0.0f;
		this.slideX = 0.0f;
		this.slideY = 0.0f;
		this.slideGap = 32;
		this.direction = 0;
		this.matrixReady = false;
		this.touchActive = false;
		this.reverseDone = true;
		this.isDoublePage = false;
		this.hasShadow = false;
		this.isLeftward = true;
		this.lastX = -9999;
		this.velocity = 0;
		this.cancelRequested = false;
		this.stepCount = 3;
		this.drawRunnable = new PagingScrollTask(this);
		this.view = view;
		this.parentGroup = parentGroup;
		init();
	}

	/**
	 * Turns scrollX into the distance the page has moved, capped at pageWidth. When the first page
	 * view is wider than the page, scrollX is first made page-relative: past the right edge it
	 * becomes pageWidth, inside the page it loses originX, and left of the page it takes the
	 * argument. Mode 3 then uses that distance for leftward pages and pageWidth minus it
	 * otherwise, and mode 2 uses it as is. Example: view 1080, page 540 at originX 270, scrollX
	 * 500 gives 230, or 310 in mode 3 when not leftward. scrollX is rewritten in place.
	 */
	float clampPosition(float x) {
		if (pageViews.getView(0).getWidth() > pageWidth) {
			if (scrollX > originX + pageWidth) {
				scrollX = pageWidth;
			} else if (scrollX >= originX && scrollX <= originX + pageWidth) {
				scrollX -= originX;
			} else if (scrollX < originX) {
				scrollX = x;
			}
		}
		if (mode == 3) {
			if (isLeftward) {
				x = scrollX;
			} else {
				x = pageWidth - scrollX;
			}
		} else if (mode == 2) {
			x = scrollX;
		}
		return (x > pageWidth) ? pageWidth : x;
	}

	/**
	 * Clamps a source rect to the bitmap so that Bitmap.createBitmap is not asked to read past the
	 * bitmap's edges. Negative left/top become 0, and width/height are capped so that the rect
	 * ends within the bitmap. For example, (-10,5,500,805) on a 480x800 bitmap gives (0,5,480,800).
	 */
	private Rect cropToBitmap(Rect ru, Bitmap b) {
		int x = ru.left;
		int y = ru.top;
		int w = ru.width();
		int h = ru.height();
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		// A rect starting at or past the bitmap's edge gives a width of zero or less;
		// loadCurrentBitmap treats that as no page.
		int newW = (b.getWidth() - x <= w) ? b.getWidth() - x : w;
		int newH = (b.getHeight() - y <= h) ? b.getHeight() - y : h;
		return new Rect(x, y, x + newW, y + newH);
	}

	/**
	 * Puts the incoming page one full page off-screen before an automatic slide. Type 7 starts
	 * next at minus its width and type 6 at plus the current width, and types 2 and 3 do the same
	 * vertically. Example: a 480-wide page under type 7 gives slideX -480, which slideOut then
	 * moves toward 0.
	 */
	private void resetSlide(int type) {
		offsetX = 0.0f;
		offsetY = 0.0f;
		slideX = 0.0f;
		slideY = 0.0f;
		if (type == 7) {
			slideX = nextBitmap.getWidth() * -1;
		} else if (type == 6) {
			slideX = currentBitmap.getWidth();
		} else if (type == 2) {
			slideY = nextBitmap.getHeight() * -1;
		} else if (type == 3) {
			slideY = currentBitmap.getHeight();
		}
	}

	/**
	 * Fills a rect in opaque black. Integer.toHexString(Color.BLACK) has eight digits because the
	 * alpha byte is nonzero, so each pair of digits is one channel; the paint stays black
	 * afterwards.
	 */
	private void fillRect(Canvas canvas, float x0, float y0, float x1, float y1) {
		String hex = Integer.toHexString(Color.BLACK);
		int a = Integer.valueOf(hex.substring(0, 2), 16);
		int r = Integer.valueOf(hex.substring(2, 4), 16);
		int g = Integer.valueOf(hex.substring(4, 6), 16);
		int b = Integer.valueOf(hex.substring(6, 8), 16);
		paint.setARGB(a, r, g, b);
		canvas.drawRect(x0, y0, x1, y1, paint);
		paint.setARGB(255, 0, 0, 0);
	}

	/**
	 * Paints backColor over clipRect only when bounds does not contain it, so a page smaller than
	 * the surface gets its surroundings filled; callers draw the page after this. The parameter
	 * clipRect hides the field of the same name.
	 */
	void clipBackground(Canvas canvas, Rect clipRect, Rect bounds) {
		if (clipRect != null && bounds != null) {
			if (!bounds.contains(clipRect)) {
				canvas.save();
				canvas.clipRect(clipRect);
				canvas.drawColor(backColor);
				canvas.restore();
			}
		}
	}

	/**
	 * Draws the page that stays flat under the curl at the origin: current when isNext is true,
	 * next otherwise.
	 */
	private void drawCurrentPage(Canvas canvas, boolean isNext) {
		if (isNext) {
			canvas.drawBitmap(currentBitmap, originX, originY, null);
		} else {
			canvas.drawBitmap(nextBitmap, originX, originY, null);
		}
		paint.reset();
	}

	/**
	 * Draws the page being revealed, clipped to the region the fold has uncovered, shades its
	 * edge, and sets curveX and curveSlope for drawCurl. factor is 2 on single pages and 1 on
	 * spreads, so pageWidth*factor/2 is the folding width.
	 */
	private void drawFoldedPage(Canvas canvas, boolean isNext, float x) {
		int factor = 2;
		if (isDoublePage) {
			factor = 1;
		}
		int dir = -1;
		if (!isLeftward) {
			dir = 1;
		}
		int topSign = 1;
		if (isTopHalf) {
			topSign = -1;
		}
		float startX = 0.0f;
		if (!isLeftward) {
			startX = pageWidth;
		}
		float startY = pageHeight;
		if (isTopHalf) {
			startY = 0.0f;
		}
		float clipOffset = 0.0f;
		if (isTopHalf) {
			clipOffset = pageHeight / -2.0f;
		}
		float angle;
		// The angle runs from -135 degrees at x 0 by a further -45 across the folding width, then
		// dir and topSign flip it. Example: single page 480 wide, x 240 gives -135 - 45/480*240 =
		// -157.5 degrees.
		angle = ((-135.0f - ROTATE_ANGLE / (pageWidth * factor / 2.0f) * x) * dir) * topSign;
		// curveX is startX on a single page and half of it on a spread. curveSlope is tan(45 +
		// 45*x/width degrees) times x, e.g. tan(67.5) * 240 ≈ 579 for the example above;
		// 0.01745... converts degrees to radians.
		curveX = (factor * startX) / 2.0f;
		curveSlope = (float) Math.tan(0.017453292519943295d
				* (ROTATE_ANGLE * x / (pageWidth * factor / 2.0f) + ROTATE_ANGLE)) * x;
		transformMatrix.setTranslate(originX + (startX - curveX - x) * dir,
				originY + pageHeight * topSign);
		transformMatrix.postRotate(angle, originX + (startX - x) * dir,
				originY + startY);
		canvas.setMatrix(transformMatrix);

		// In the rotated space, limits drawing to the strip the fold has passed; REPLACE drops any
		// earlier clip.
		canvas.clipRect(0.0f, clipOffset, (pageWidth * factor / 2.0f),
				(2.0f * pageHeight), Region.Op.REPLACE);

		// Keeps the rotated matrix and switches to identity, so the page rect is intersected and
		// the page drawn in surface coordinates; the rotated matrix is restored afterwards for the
		// shading.
		Matrix tempMatrix = new Matrix(transformMatrix);
		transformMatrix.setRotate(0.0f);
		canvas.setMatrix(transformMatrix);

		canvas.clipRect(clipRect, Region.Op.INTERSECT);

		if (isNext) {
			canvas.drawBitmap(nextBitmap, originX, originY, null);
		} else {
			canvas.drawBitmap(currentBitmap, originX, originY, null);
		}
		drawOverlay(canvas);

		canvas.clipRect(clipRect, Region.Op.REPLACE);
		canvas.setMatrix(tempMatrix);

		canvas.clipRect(0.0f, clipOffset, (pageWidth * factor / 2.0f),
				(2.0f * pageHeight), Region.Op.INTERSECT);
		// The shade width shrinks from 150 at x 0 to 25 at the full folding width, e.g. 87.5 at x
		// 240 of 480.
		float w = 150.0f - (125.0f * x) / (pageWidth * factor / 2.0f);
		int[] colors = makeGradientColors(48, 64, 255);
		// DST_OUT uses only the gradient's alpha, removing that share of what is already drawn
		// instead of painting grey over it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		if (isLeftward) {
			Shader shader = new LinearGradient(0.0f, 0.0f, w, 0.0f, colors,
					null, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setDither(true);
			canvas.drawRect(0.0f, clipOffset, w, pageHeight * 3.0f / 2.0f, paint);
		} else {
			Shader shader = new LinearGradient((pageWidth * factor / 2.0f), 0.0f, (pageWidth
							* factor / 2.0f - w), 0.0f, colors, null,
					Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setDither(true);
			canvas.drawRect((pageWidth * factor / 2.0f - w), clipOffset, (pageWidth * factor / 2.0f),
					(2.0f * pageHeight), paint);
		}
		paint.setShader(null);
		paint.reset();
	}

	private void setListener(RenderState listener, View pageView) {
		this.listener = listener;
		this.pageView = pageView;
	}

	/**
	 * Draws one curl frame at position x, and returns without drawing when the integer part equals
	 * the last frame's. x is first adjusted by DeviceCompat, and the adjusted value is the one
	 * stored. The order matters: the flat page, then the fold that sets curveX and curveSlope,
	 * then the curl that reads them. Spreads always draw as forward, and outside surface mode each
	 * frame also checks whether the curl has ended.
	 */
	private void drawFrame(boolean isNext, float x) throws XmdfException2 {
		if ((int) lastPosition != (int) x) {
			x = DeviceCompat.adjustFontSize(x, isNext, isDoublePage, listener.getScale(), view.getContext());
			// Locks only surfaceBounds; on a null canvas the frame is skipped, but the position
			// and step counter still advance.
			Canvas canvas = surfaceHolder.lockCanvas(surfaceBounds);
			if (canvas != null) {
				canvas.drawColor(backColor);
				if (!isDoublePage) {
					drawCurrentPage(canvas, isNext);
					drawFoldedPage(canvas, isNext, x);
					drawCurl(canvas, isNext, x);
				} else {
					drawCurrentPage(canvas, true);
					drawFoldedPage(canvas, true, x);
					drawCurl(canvas, true, x);
				}
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
			advanceStep();
			lastPosition = x;
			if (!surfaceMode) {
				checkCurlEnd(isNext, x);
			}
		}
	}

	/**
	 * Draws one slide frame with the pages offset by offset pixels and a slideGap black band
	 * between them. Type 4: current moves left by the width minus offset, and next starts the
	 * width plus the gap to the right of it, never left of 0; e.g. width 480, offset 300 puts
	 * current at -180, the band at 300 to 332 and next from 332. Type 5: current sits at offset
	 * and next ends the gap left of it, never right of 0; offset 300 puts next at -212.
	 */
	private void drawSlideFrame(boolean isNext, int direction, float offset) {
		int dx = 0;
		int h = 0;
		if (direction == 4) {
			int w = nextBitmap.getWidth();
			h = nextBitmap.getHeight();
			dx = slideGap;
			offsetX = (w - offset) * -1.0f;
			slideX = offsetX + w + dx;
			if (slideX <= 0.0f) {
				slideX = 0.0f;
			}
		} else if (direction == 5) {
			int w = currentBitmap.getWidth();
			h = currentBitmap.getHeight();
			dx = -1 * slideGap;
			offsetX = offset;
			slideX = offsetX + w * -1 + dx;
			if (slideX >= 0.0f) {
				slideX = 0.0f;
			}
		}
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas != null) {
			try {
				clipBackground(canvas, surfaceHolder.getSurfaceFrame(), clipRect);
				canvas.clipRect(clipRect);
				if (direction == 4) {
					canvas.drawBitmap(currentBitmap, originX + offsetX, originY + offsetY, paint);
					fillRect(canvas, originX + slideX - dx, originY + offsetY,
							originX + slideX, originY + offsetY + h);
					canvas.drawBitmap(nextBitmap, originX + slideX, originY + slideY, paint);
				} else if (direction == 5) {
					canvas.drawBitmap(nextBitmap, originX + slideX, originY + slideY, paint);
					fillRect(canvas, originX + offsetX + dx, originY + offsetY,
							originX + offsetX, originY + offsetY + h);
					canvas.drawBitmap(currentBitmap, originX + offsetX, originY + offsetY, paint);
				}
			} finally {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Finishes a released slide by drawing frames, all within this call, in steps of a tenth of
	 * pageWidth from currentPos toward 0 or pageWidth, as chosen by isLeftward and isNext.
	 * Example: 480 wide, currentPos 100, moving down: frames at 52 and 4, then -44 stops the loop.
	 * In the touch branches, a release beyond half on type 4 or before half on type 5 first swaps
	 * current and next and sets direction; a position exactly at half matches no branch.
	 */
	private void animateSlide(boolean isNext, int direction, int currentPos) throws XmdfException2 {
		int left = (int) pageWidth / 10;
		if (isLeftward) {
			if (!isNext) {
				int i = currentPos - left;
				while (i <= pageWidth && i > 0) {
					drawSlideFrame(isNext, direction, i);
					if (i - left > (int) pageWidth) {
						i = (int) pageWidth;
						continue;
					}
					i -= left;
				}
			} else {
				int i = currentPos + left;
				while (i <= pageWidth && i < (int) pageWidth) {
					drawSlideFrame(isNext, direction, i);
					// Stepping past pageWidth clamps to pageWidth, which then fails the loop test,
					// so no frame is drawn at pageWidth itself.
					if (i + left > (int) pageWidth) {
						i = (int) pageWidth;
						continue;
					}
					i += left;
				}
			}
		} else {
			if (isNext) {
				int i = currentPos - left;
				while (i <= pageWidth && i > 0) {
					drawSlideFrame(isNext, direction, i);
					if (i - left > (int) pageWidth) {
						i = (int) pageWidth;
						continue;
					}
					i -= left;
				}
			} else {
				int i = currentPos + left;
				while (i <= pageWidth && i < (int) pageWidth) {
					drawSlideFrame(isNext, direction, i);
					if (i + left > (int) pageWidth) {
						i = (int) pageWidth;
						continue;
					}
					i += left;
				}
			}
		}
		if (cancelRequested) {
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				try {
					clipBackground(canvas, surfaceHolder.getSurfaceFrame(), clipRect);
					canvas.clipRect(clipRect);
					canvas.drawBitmap(nextBitmap, originX, originY, paint);
				} finally {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			// The slide sound plays only when the release point was more than SCROLL_THRESHOLD
			// pixels from the left edge.
			if (currentPos - SCROLL_THRESHOLD > 0) {
				SoundPlayer.play(view.getContext(), SoundId.PAGE_SLIDE);
			}
			state = 3;
			runEffect(pendingFlag, direction);
		} else if (touchActive) {
			animating = true;
			if (currentPos < pageWidth * 1.0f / 2.0f && direction == 4) {
				Canvas canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					try {
						clipBackground(canvas, surfaceHolder.getSurfaceFrame(), clipRect);
						canvas.clipRect(clipRect);
						canvas.drawBitmap(nextBitmap, originX, originY, paint);
					} finally {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
				if (currentPos - SCROLL_THRESHOLD > 0) {
					SoundPlayer.play(view.getContext(), SoundId.PAGE_SLIDE);
				}
				state = 3;
				runEffect(pendingFlag, direction);
			} else if (currentPos > pageWidth * 1.0f / 2.0f && direction == 4) {
				if (!isLeftward) {
					this.direction = 1;
					Bitmap bTemp = currentBitmap;
					currentBitmap = nextBitmap;
					nextBitmap = bTemp;
				} else {
					this.direction = 2;
					Bitmap bTemp = currentBitmap;
					currentBitmap = nextBitmap;
					nextBitmap = bTemp;
				}
				Canvas canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					try {
						clipBackground(canvas, surfaceHolder.getSurfaceFrame(), clipRect);
						canvas.clipRect(clipRect);
						canvas.drawBitmap(nextBitmap, originX, originY, paint);
					} finally {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
				state = 3;
				runEffect(pendingFlag, direction);
			} else if (currentPos > pageWidth * 1.0f / 2.0f && direction == 5) {
				Canvas canvas = surfaceHolder.lockCanvas(clipRect);
				if (canvas != null) {
					canvas.drawBitmap(nextBitmap, originX, originY, paint);
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
				if (currentPos < pageWidth - SCROLL_THRESHOLD) {
					SoundPlayer.play(view.getContext(), SoundId.PAGE_SLIDE);
				}
				state = 3;
				runEffect(pendingFlag, direction);
			} else if (currentPos < pageWidth * 1.0f / 2.0f && direction == 5) {
				if (!isLeftward) {
					this.direction = 2;
					Bitmap bTemp = currentBitmap;
					currentBitmap = nextBitmap;
					nextBitmap = bTemp;
				} else {
					this.direction = 1;
					Bitmap bTemp = currentBitmap;
					currentBitmap = nextBitmap;
					nextBitmap = bTemp;
				}
				Canvas canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					try {
						clipBackground(canvas, surfaceHolder.getSurfaceFrame(), clipRect);
						canvas.clipRect(clipRect);
						canvas.drawBitmap(nextBitmap, originX, originY, paint);
					} finally {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
				state = 3;
				runEffect(pendingFlag, direction);
			}
		}
	}

	/**
	 * Builds |end-start| grey colors, the i-th with grey level start+i; alpha steps down by one
	 * every round(length/alpha) entries and never goes below 1. Example (48, 64, 255): 191 colors
	 * with a step of 4, so alpha is 48 for entries 0-3 and 47 for 4-7, and reaches 1 at entry 188.
	 * LinearGradient spreads the colors evenly when positions are null.
	 */
	private int[] makeGradientColors(int alpha, int start, int end) {
		int[] colors = new int[Math.abs(end - start)];
		int interval = Math.round((float) colors.length / (float) alpha);
		int count = 0;
		for (int i = 0; i < colors.length; i++) {
			if (count == interval) {
				if (--alpha <= 1) {
					alpha = 1;
					count = 0;
				} else {
					count = 0;
				}
			}
			count++;
			colors[i] = Color.argb(alpha, start + i, start + i, start + i);
		}
		return colors;
	}

	/**
	 * Recycles and clears one slot by id; an empty slot or an unknown id does nothing.
	 */
	private void recycleBitmap(byte type) {
		if (type == SLOT_PAGE_CURRENT && currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap = null;
		} else if (type == SLOT_PAGE_NEXT && nextBitmap != null) {
			nextBitmap.recycle();
			nextBitmap = null;
		} else if (type == SLOT_PAGE_PREV && prevBitmap != null) {
			prevBitmap.recycle();
			prevBitmap = null;
		} else if (type == SLOT_PAGE_SAVED && savedBitmap != null) {
			savedBitmap.recycle();
			savedBitmap = null;
		} else if (type == SLOT_PAGE_EXTRA && tempBitmap != null) {
			tempBitmap.recycle();
			tempBitmap = null;
		}
	}

	/**
	 * A y above half the first page view's height makes the curl start from the top, which flips
	 * topSign in all the curl math.
	 */
	private void updateHalf(float y) {
		if ((int) y < pageViews.getView(0).getHeight() / 2) {
			isTopHalf = true;
		} else {
			isTopHalf = false;
		}
	}

	/**
	 * Reruns runEffect with the stored forward flag and effectType; the argument is not used.
	 */
	void startFlip(int type) throws XmdfException2 {
		runEffect(this.forward, this.effectType);
	}

	/**
	 * Draws the back of the turned page and its shadow. It applies a matrix rotated by -90 degrees
	 * plus up to -90 more across the folding width, and lets drawCurlEdge and drawShadow draw
	 * under it. It then clips to the shape between curveX, the moving edge edgeX and the fold
	 * line, shows the mirrored page there on spreads or shadowColor on single pages, and finally
	 * draws a SHADOW_WIDTH gradient along the fold.
	 */
	private void drawCurl(Canvas canvas, boolean isNext, float x) {
		int factor = 2;
		if (isDoublePage) {
			factor = 1;
		}
		int dir = -1;
		if (!isLeftward) {
			dir = 1;
		}
		int topSign = 1;
		if (isTopHalf) {
			topSign = -1;
		}
		float startX = 0.0f;
		if (!isLeftward) {
			startX = pageWidth;
		}
		float pivotX = 0.0f;
		if (isTopHalf) {
			pivotX = pageWidth * factor / 2.0f;
		}
		float pivotY = pageHeight;
		if (isTopHalf) {
			pivotY = 0.0f;
		}

		float angle = topSign * ((-90.0f - ROTATE_ANGLE / (pageWidth * factor / 2.0f) * x * 2.0f) * dir);
		float edgeX = curveX - dir * x;
		float clipY = isTopHalf ? pageHeight : 0.0f;

		transformMatrix.setTranslate(originX + startX - curveX * dir,
				originY + pageHeight * topSign);
		transformMatrix.postRotate(angle, (originX + (startX - x) * dir),
				originY + pivotY);
		canvas.setMatrix(transformMatrix);
		drawCurlEdge(canvas, isNext, x);
		drawShadow(canvas, isNext, x);

		Path pagePath = new Path();
		pagePath.moveTo(curveX, clipY);
		pagePath.lineTo(edgeX, clipY);
		// The fold line reaches curveSlope from the edge. If that stays within the page height the
		// clip is a triangle; otherwise the line is cut at pivotY, giving four corners. Example: a
		// page 800 high with curveSlope 579 from the bottom gives a triangle.
		if ((!isTopHalf && (clipY + curveSlope * topSign <= pivotY))
				|| (isTopHalf && (clipY + curveSlope * topSign > pivotY))) {
			pagePath.lineTo(curveX, clipY + curveSlope * topSign);
		} else {
			pagePath.lineTo(edgeX + (pivotY - clipY)
					/ -(curveSlope * topSign) * (edgeX - curveX), pivotY);
			pagePath.lineTo(curveX, pivotY);
		}
		canvas.clipPath(pagePath, Region.Op.REPLACE);
		paint.setDither(true);
		// Start of the shadow strip, SHADOW_WIDTH beyond the moving edge; the branches below keep
		// it from crossing curveX. Example: curveX 0 and a leftward x of 10 give -15, which is
		// raised to 0.
		float shadowEdge = curveX - dir * x - SHADOW_WIDTH;
		if (hasShadow) {
			if (!isDoublePage) {
				// The 180-degree turn about the page center followed by the mirror flips the
				// bitmap top to bottom. Drawing at minus its width lands it back on 0 to width,
				// and the two reverse calls after it restore the canvas.
				canvas.rotate(180.0f, pageWidth / 2.0f, pageHeight / 2.0f);
				canvas.scale(-1.0f, 1.0f);
				if (isNext) {
					canvas.drawBitmap(currentBitmap, -currentBitmap.getWidth(), 0.0f, paint);
				} else {
					canvas.drawBitmap(nextBitmap, -nextBitmap.getWidth(), 0.0f, paint);
				}
				if (isLeftward) {
					if (shadowEdge < curveX) {
						shadowEdge = curveX;
					}
				} else {
					shadowEdge = curveX - dir * x + SHADOW_WIDTH;
					if (shadowEdge > curveX) {
						shadowEdge = curveX;
					}
				}
				canvas.scale(-1.0f, 1.0f);
				canvas.rotate(-180.0f, pageWidth / 2.0f, pageHeight / 2.0f);
			} else {
				canvas.rotate(180.0f, pageWidth / 2.0f, pageHeight / 2.0f);
				if (!isForward) {
					canvas.translate(pageWidth / 2.0f, 0.0f);
				}
				canvas.drawBitmap(nextBitmap, 0.0f, 0.0f, paint);
				if (!isForward) {
					canvas.translate(-pageWidth / 2.0f, 0.0f);
					shadowEdge = curveX - dir * x + SHADOW_WIDTH;
					if (shadowEdge > curveX) {
						shadowEdge = curveX;
					}
				} else {
					if (shadowEdge < curveX) {
						shadowEdge = curveX;
					}
				}
				canvas.rotate(-180.0f, pageWidth / 2.0f, pageHeight / 2.0f);
			}
		} else {
			paint.setColor(shadowColor);
			canvas.drawRect(0.0f, 0.0f, pageWidth, pageHeight, paint);
			paint.reset();
			paint.setDither(true);
			if (isLeftward) {
				if (shadowEdge < curveX) {
					shadowEdge = curveX;
				}
			} else {
				shadowEdge = curveX - dir * x + SHADOW_WIDTH;
				if (shadowEdge > curveX) {
					shadowEdge = curveX;
				}
			}
		}
		Path shadowPath = new Path();
		shadowPath.moveTo(shadowEdge, clipY);
		shadowPath.lineTo(edgeX, clipY);
		shadowPath.lineTo(curveX, clipY + curveSlope * topSign);
		// Resets the clip to the page, then keeps only the strip between shadowEdge, the moving
		// edge and the fold point.
		canvas.clipRect(0.0f, 0.0f, pageWidth, pageHeight, Region.Op.REPLACE);
		canvas.clipPath(shadowPath, Region.Op.INTERSECT);

		float shadowAngle = (-225.0f - ROTATE_ANGLE / (pageWidth * factor / 2.0f) * x) * dir * topSign;
		transformMatrix.setTranslate(originX + pageWidth - pageHeight * 2.0f
				- dir * x, originY + pageHeight * topSign);
		transformMatrix.postRotate(shadowAngle, originX + (startX - x) * dir, originY + pivotY);
		canvas.setMatrix(transformMatrix);
		LinearGradient shadowShader;
		if (hasShadow) {
			int[] shadowColors = makeGradientColors(96, 128, 255);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			shadowShader = new LinearGradient(0.0f, clipY, 0.0f, clipY + topSign * SHADOW_WIDTH, shadowColors, null,
					Shader.TileMode.CLAMP);
		} else {
			int[] shadowColors = makeGradientColors(96, 0, 255);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			shadowShader = new LinearGradient(0.0f, clipY, 0.0f, clipY + topSign * SHADOW_WIDTH, shadowColors, null,
					Shader.TileMode.CLAMP);
		}
		paint.setDither(true);
		paint.setShader(shadowShader);

		if (isLeftward) {
			// Pages shorter than the first page view get a wider rect for the rotated gradient.
			if (pageHeight < pageViews.getView(0).getHeight()) {
				canvas.drawRect(2.0f * -pageHeight, -pivotX, 4.0f * pageHeight, (pageWidth * factor / 2.0f) + pivotX, paint);
			} else {
				canvas.drawRect(0.0f, pivotX, pageHeight * 3.0f, (pageWidth * factor / 2.0f) + pivotX, paint);
			}
		} else {
			if (pageHeight < pageViews.getView(0).getHeight()) {
				canvas.drawRect(0.0f, -pivotX, 2.0f * pageHeight, (pageWidth * factor / 2.0f) + pivotX, paint);
			} else {
				canvas.drawRect(0.0f, pivotX, pageHeight * 2.0f, (pageWidth * factor / 2.0f) + pivotX, paint);
			}
		}
		paint.setShader(null);
		paint.reset();
	}

	/**
	 * Ends a drag curl of type 8 or 9 while touchActive is still false, once it reaches the far
	 * end. Type 8 ends when (startX - x)*dir comes within 1% of pageWidth of startX - curveX, and
	 * type 9 when it comes within 1% of the folding width. The method then draws next in full with
	 * the edge overlay, enters state 3 and finishes, with the direction taken from
	 * listener.getType() and inverted between the two types. Example: a leftward single page 480
	 * wide under type 9 ends at x 476 or more.
	 */
	private void checkCurlEnd(boolean isNext, float x) throws XmdfException2 {
		int factor = 2;
		if (isDoublePage) {
			factor = 1;
		}
		int dir = -1;
		if (!isLeftward) {
			dir = 1;
		}
		float startX = 0.0f;
		if (!isLeftward) {
			startX = pageWidth;
		}
		int modelLevel = listener.getType();
		// The (int) cast applies to startX - x before the multiplication by dir.
		if ((int) (startX - x) * dir <= startX - curveX + pageWidth / 100.0f
				&& effectType == 8 && !touchActive) {
			Canvas canvas = surfaceHolder.lockCanvas(surfaceBounds);
			if (canvas != null) {
				canvas.drawColor(backColor);
				canvas.drawBitmap(nextBitmap, originX, originY, paint);
				drawOverlay(canvas);
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
			state = 3;
			if (modelLevel == 1) {
				runEffect(false, this.effectType);
			} else {
				runEffect(true, this.effectType);
			}
		} else if ((dir * (int) (startX - x) >= (factor * pageWidth / 2.0f) - (pageWidth / 100.0f))
				&& effectType == 9 && !touchActive) {
			Canvas canvas = surfaceHolder.lockCanvas(surfaceBounds);
			if (canvas != null) {
				canvas.drawColor(backColor);
				canvas.drawBitmap(nextBitmap, originX, originY, paint);
				drawOverlay(canvas);
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
			state = 3;
			if (modelLevel == 1) {
				runEffect(true, this.effectType);
			} else {
				runEffect(false, this.effectType);
			}
		}
	}

	/**
	 * Drives the effect through its states, makes the surface visible on every call, and is
	 * re-entered from every later step. State 1 captures the current page and, once a canvas can
	 * be locked, draws it, fetches the incoming page and dispatches. State 2 continues a running
	 * effect or, after a cancel, posts drawRunnable, and state 3 rearranges the slots and
	 * finishes. Any OutOfMemoryError becomes an XmdfException2 with the code the other allocations
	 * use.
	 */
	private void runEffect(boolean isForward, int type) throws XmdfException2 {
		try {
			EffectableSurfaceView effectView = findSurfaceView((FrameLayout) parentGroup);
			if (effectView != null) {
				effectView.setVisibility(View.VISIBLE);
			}
			if (state == 1) {
				if (!(surfaceView instanceof EffectableSurfaceView)) {
					loadCurrentBitmap();
				} else {
					loadCurrentBitmap();
				}
				if (currentBitmap != null) {
					clipRect = new Rect(originX,
							originY,
							originX + currentBitmap.getWidth(),
							originY + currentBitmap.getHeight());
					Canvas canvas = surfaceHolder.lockCanvas();
					// While the surface cannot be locked, message 1 is queued with the type so the
					// attempt is repeated; a missing current page does the same further down.
					if (canvas == null) {
						handler.sendMessage(handler.obtainMessage(1, type, 0, this));
					} else {
						state = 2;
						// pageView must implement ViewHost; its background color fills the surface
						// for the whole effect.
						backColor = ((ViewHost) pageView).getBackColor();
						// The color shown on the back of a single curled page comes from the side
						// being revealed.
						if (isForward) {
							shadowColor = this.nextColor;
						} else {
							shadowColor = this.prevColor;
						}
						canvas.drawColor(backColor);
						canvas.drawBitmap(currentBitmap, originX, originY, paint);
						if (mode == 3) {
							drawOverlay(canvas);
						}
						surfaceHolder.unlockCanvasAndPost(canvas);
						// Backward turns keep the old next page in savedBitmap and move prev into
						// next, so later drawing reads only current and next. XMDFView is asked
						// for a bitmap first when prev is empty.
						if (!isForward) {
							try {
								if (pageView instanceof XMDFView && prevBitmap == null) {
									((XMDFView) pageView).requestBitmap(isForward);
								}
								if (nextBitmap != null) {
									savedBitmap = nextBitmap;
									nextBitmap = null;
								}
								if (prevBitmap != null) {
									nextBitmap = prevBitmap;
									prevBitmap = null;
								}
							} catch (OutOfMemoryError oom) {
								throw new XmdfException2(76426, oom);
							}
						} else if (pageView instanceof XMDFView && nextBitmap == null) {
							((XMDFView) pageView).requestBitmap(isForward);
						}
						// In surface mode no page is fetched here; the slots hold whatever
						// drawBitmapAt and drawBitmapLayer stored, or setLayer's blank
						// placeholder.
						if (surfaceMode) {
							if (surfaceView instanceof EffectableSurfaceView) {
								resetSlide(type);
								dispatchEffect(isForward, type);
							}
						} else {
							// With no incoming page available the effect is dropped: a backward
							// turn puts the saved page back into next, and the state jumps to 3
							// and finishes without drawing frames.
							if (nextBitmap == null) {
								if (loadNextBitmap(isForward) == null) {
									if (!isForward) {
										nextBitmap = savedBitmap;
										savedBitmap = null;
									}
									state = 3;
									scheduleFinish(type);
									return;
								}
							} else if (nextBitmap.getWidth() != clipRect.width()
									|| nextBitmap.getHeight() != clipRect.height()) {
								// A next page whose size differs from clipRect is cropped to it so
								// that both pages line up.
								trimNextBitmap();
							}
							resetSlide(type);
							dispatchEffect(isForward, type);
						}
						// The page is drawn now, so any retry queued earlier is dropped.
						if (handler.hasMessages(1)) {
							handler.removeMessages(1);
						}
					}
				} else if (handler != null) {
					handler.sendMessage(handler.obtainMessage(1, type, 0, this));
				}
			} else if (state == 2) {
				if (handler.hasMessages(1)) {
					handler.removeMessages(1);
				}
				if (cancelRequested) {
					scheduleDraw(isForward);
				} else {
					dispatchEffect(isForward, type);
				}
			} else if (state == 3) {
				// Direction 0 means no swap happened during the drag. In surface mode the overlay
				// shows next, next and prev are freed, and a page rendered meanwhile into
				// tempBitmap becomes prev or next according to pendingFlag; without one,
				// tempBitmap is freed and firstFrame re-armed. Outside surface mode a copy of
				// current becomes prev after a forward turn or next after a backward one, and the
				// color goes along with it.
				if (direction == 0) {
					if (surfaceMode) {
						pendingRelease = true;
						showOverlay(pendingRelease);
						setDrawMode((byte) 3);
						if (!firstFrame) {
							if (tempBitmap != null) {
								if (pendingFlag) {
									prevBitmap = tempBitmap;
								} else {
									nextBitmap = tempBitmap;
								}
								tempBitmap = null;
							} else {
								setDrawMode((byte) 2);
								firstFrame = true;
							}
						} else {
							setDrawMode((byte) 2);
							firstFrame = true;
						}
						if (listener != null) {
							listener.setFlags(pendingFlag, firstFrame);
						}
						invalidate();
					} else {
						setDrawMode((byte) 3);
						if (isForward) {
							prevBitmap = Bitmap.createBitmap(currentBitmap);
							prevColor = nextColor;
						} else {
							nextBitmap = Bitmap.createBitmap(currentBitmap);
							nextColor = prevColor;
						}
						if (listener != null) {
							listener.setFlags(isForward, firstFrame);
						}
					}
				} else if (direction == 1) {
					// Direction 1 on single pages or slides: a savedBitmap that is the same object
					// as next or prev is forgotten, then next becomes a copy of current and
					// current takes the old next.
					if (!isDoublePage || mode != 3) {
						if (savedBitmap != null
								&& (savedBitmap.equals(nextBitmap) || savedBitmap
										.equals(prevBitmap))) {
							savedBitmap = null;
						}
						Bitmap nextTemp = nextBitmap;
						nextBitmap = Bitmap.createBitmap(currentBitmap);
						recycleBitmap(SLOT_PAGE_CURRENT);
						currentBitmap = nextTemp;
					} else {
						if (prevBitmap != null && prevBitmap.equals(nextBitmap)) {
							nextBitmap = null;
						}
						if (savedBitmap != null) {
							if (savedBitmap.equals(nextBitmap)
									|| savedBitmap.equals(prevBitmap)) {
								savedBitmap = null;
							} else {
								recycleBitmap(SLOT_PAGE_NEXT);
								nextBitmap = savedBitmap;
								savedBitmap = null;
							}
						}
					}
					if (surfaceMode) {
						pendingRelease = false;
						showOverlay(pendingRelease);
					}
					if (listener != null) {
						listener.reset();
					}
				} else if (direction == 2) {
					// Direction 2: with a saved page, next becomes a copy of it, current takes the
					// old next, and prev is filled from current if empty. In surface mode without
					// one, current takes the old next and next is cleared.
					Bitmap nextTemp = nextBitmap;
					if (savedBitmap != null) {
						nextBitmap = Bitmap.createBitmap(savedBitmap);
						if (savedBitmap.equals(prevBitmap)) {
							savedBitmap = null;
						}
						if (prevBitmap == null) {
							prevBitmap = Bitmap.createBitmap(currentBitmap);
						}
						recycleBitmap(SLOT_PAGE_CURRENT);
						currentBitmap = nextTemp;
					} else if (surfaceMode) {
						if (prevBitmap == null) {
							prevBitmap = Bitmap.createBitmap(currentBitmap);
						}
						recycleBitmap(SLOT_PAGE_CURRENT);
						currentBitmap = nextTemp;
						nextBitmap = null;
					}
					if (surfaceMode) {
						pendingRelease = false;
						showOverlay(pendingRelease);
					}
					if (listener != null) {
						listener.reset();
					}
				}
				animating = false;
				scheduleFinish(type);
			}
		} catch (OutOfMemoryError oom) {
			throw new XmdfException2(76426, oom);
		}
	}

	/**
	 * Finishes a slide or curl from a given start position: the integer received as type is used
	 * as that position, matching the one that dragSlide and dragCurl put into message 2. Curl mode
	 * calls autoFlip, and slide mode calls animateSlide for drag types and slideOut otherwise.
	 * Queued message 2 entries are dropped first.
	 */
	void continueAnimation(int type) throws XmdfException2 {
		if (handler.hasMessages(2)) {
			handler.removeMessages(2);
		}
		boolean isForward;
		if (surfaceMode) {
			isForward = this.pendingFlag;
		} else {
			isForward = this.forward;
		}
		if (mode == 3) {
			autoFlip(isForward, type);
		} else if (mode == 2) {
			if (isDrawing()) {
				animateSlide(isForward, this.effectType, type);
			} else {
				slideOut(isForward, this.effectType);
			}
		}
	}

	/**
	 * Fills a light grey band two pixels outside the back-page outline, in the same rotated space,
	 * so a thin rim shows around the back that drawCurl draws next. It uses drawCurl's
	 * triangle-or-quadrilateral test, shifted by 2 pixels.
	 */
	private void drawCurlEdge(Canvas canvas, boolean isNext, float x) {
		int dir = -1;
		if (!isLeftward) {
			dir = 1;
		}
		int topSign = 1;
		if (isTopHalf) {
			topSign = -1;
		}
		float edgeX = curveX - (2.0f + x) * dir;
		float baseY = isTopHalf ? pageHeight : 0.0f;
		float startY = baseY - topSign * 2;
		float adjusted = topSign * 2 + (isTopHalf ? 0.0f : pageHeight);
		Path edgePath = new Path();
		edgePath.moveTo(curveX + dir * 2, startY);
		edgePath.lineTo(edgeX, startY);
		if ((!isTopHalf && (baseY + curveSlope * topSign <= adjusted))
				|| (isTopHalf && (curveSlope * topSign + baseY > adjusted))) {
			edgePath.lineTo(dir * 2 + curveX, topSign * (curveSlope + 6.0f) + startY);
		} else {
			edgePath.lineTo((adjusted - startY) / -(topSign * curveSlope) * (edgeX - (curveX + dir * 2)) + edgeX,
					adjusted);
			edgePath.lineTo(dir * 2 + curveX, adjusted);
		}
		canvas.clipPath(edgePath, Region.Op.REPLACE);
		paint.setARGB(255, 224, 224, 224);
		canvas.drawPath(edgePath, paint);
		paint.reset();
	}

	/**
	 * Saves the direction for the runnable and posts it instead of drawing now.
	 */
	private void scheduleDraw(boolean isForward) {
		this.pendingFlag = isForward;
		handler.post(drawRunnable);
	}

	/**
	 * Ends without frames, as mode 1 requires: state 3, listener flags, then finishEffect.
	 */
	private void endAnimation(boolean isForward, int type) {
		state = 3;
		if (surfaceMode) {
			pendingRelease = true;
		}
		if (listener != null) {
			listener.setFlags(isForward, firstFrame);
		}
		finishEffect(type);
	}

	/**
	 * Takes the listener's page bitmap for the given side and stores a crop of it to clipRect in
	 * nextBitmap; a null from the listener clears nextBitmap. Returns the new nextBitmap.
	 */
	private Bitmap loadNextBitmap(boolean isNext) throws XmdfException2 {
		Bitmap bitmap = listener.getPageBitmap(isNext);
		if (bitmap != null) {
			try {
				Rect ru = cropToBitmap(clipRect, bitmap);
				nextBitmap = Bitmap.createBitmap(bitmap, ru.left, ru.top, ru.width(), ru.height());
			} catch (OutOfMemoryError oom) {
				throw new XmdfException2(76426, oom);
			}
		} else {
			nextBitmap = null;
		}
		return nextBitmap;
	}

	/**
	 * Hides the surface, closes the registry block opened in setLayer and, in surface mode,
	 * removes the overlay unless pendingRelease keeps it. Queued messages 1 and 2 are dropped
	 * while 3 and 4 stay, and reset returns the effect to state 1.
	 */
	void finishEffect(int type) {
		EffectableSurfaceView effectView = findSurfaceView((FrameLayout) parentGroup);
		if (effectView != null) {
			effectView.setVisibility(View.INVISIBLE);
		}
		registryHandle.end();
		if (surfaceMode) {
			ensureParent();
			if (!pendingRelease) {
				resumeRender();
			}
		}
		if (handler.hasMessages(1)) {
			handler.removeMessages(1);
		}
		if (handler.hasMessages(2)) {
			handler.removeMessages(2);
		}
		reset();
	}

	/**
	 * Draws three DST_OUT gradient strips around the fold: one along the fold line, one along the
	 * base between curveX and the moving edge, and a darker one just outside the edge. Before each
	 * strip the clip is reset to clipRect in identity space and the curl matrix re-applied,
	 * because each clipPath INTERSECT would otherwise narrow the next. dx and dy are 10% of x and
	 * of curveSlope.
	 */
	private void drawShadow(Canvas canvas, boolean isNext, float x) {
		int dir = -1;
		if (!isLeftward) {
			dir = 1;
		}
		int topSign = 1;
		if (isTopHalf) {
			topSign = -1;
		}
		float pivotY = 0.0f;
		if (isTopHalf) {
			pivotY = pageHeight;
		}
		float edgeX = curveX - dir * x;
		float dx = 0.1f * x * dir;
		float dy = curveSlope * -0.1f;
		paint.setDither(true);
		// Two ramps: a faint one for the fold strips and a stronger one, starting at alpha 128,
		// for the edge strip.
		int[] shadowColors = makeGradientColors(32, 32, 255);
		int[] deepColors = makeGradientColors(128, 0, 64);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		Matrix clipMatrix = new Matrix();
		clipMatrix.setRotate(0.0f);
		canvas.setMatrix(clipMatrix);
		canvas.clipRect(clipRect, Region.Op.REPLACE);
		canvas.setMatrix(transformMatrix);

		Path foldPath = new Path();
		foldPath.moveTo(curveX, pivotY);
		foldPath.lineTo(curveX, curveSlope * topSign + pivotY);
		foldPath.lineTo(curveX + dx, (curveSlope - dy) * topSign + pivotY);
		foldPath.lineTo(curveX + 2.0f * dx, 2.0f * dy * topSign + pivotY);
		Shader foldShader = new LinearGradient(curveX, (curveSlope - dy) * 0.5f * topSign + pivotY,
				curveX + 2.0f * dx, (curveSlope - dy) * 0.5f * topSign + pivotY,
				shadowColors, null, Shader.TileMode.CLAMP);
		paint.setShader(foldShader);
		canvas.clipPath(foldPath, Region.Op.INTERSECT);
		canvas.drawPath(foldPath, paint);
		paint.setShader(null);

		clipMatrix.setRotate(0.0f);
		canvas.setMatrix(clipMatrix);
		canvas.clipRect(clipRect, Region.Op.REPLACE);
		canvas.setMatrix(transformMatrix);

		Path pivotPath = new Path();
		pivotPath.moveTo(curveX, pivotY);
		pivotPath.lineTo(edgeX, pivotY);
		pivotPath.lineTo(edgeX - dx, topSign * dy + pivotY);
		pivotPath.lineTo(curveX + 2.0f * dx, 2.0f * dy * topSign + pivotY);
		Shader pivotShader = new LinearGradient((edgeX - dx) * 0.5f, pivotY, 0.5f
				* (edgeX - dx), pivotY + 2.0f * dy * topSign, shadowColors, null,
				Shader.TileMode.CLAMP);
		paint.setShader(pivotShader);
		canvas.clipPath(pivotPath, Region.Op.INTERSECT);
		canvas.drawPath(pivotPath, paint);
		paint.setShader(null);

		clipMatrix.setRotate(0.0f);
		canvas.setMatrix(clipMatrix);
		canvas.clipRect(clipRect, Region.Op.REPLACE);
		canvas.setMatrix(transformMatrix);

		Path endPath = new Path();
		endPath.moveTo(curveX - dir * x / 7, topSign * -2 + pivotY);
		endPath.lineTo(edgeX, topSign * -2 + pivotY);
		endPath.lineTo(edgeX, (-2.0f - x / 30.0f) * topSign + pivotY);
		endPath.lineTo(curveX - dir * x / 6, (-2.0f - x / 10.0f) * topSign + pivotY);
		Shader endShader = new LinearGradient(0.0f, topSign * 2, SHADOW_WIDTH, -x / 10.0f
				* topSign, deepColors, null, Shader.TileMode.CLAMP);
		paint.setShader(endShader);
		canvas.clipPath(endPath, Region.Op.INTERSECT);
		canvas.drawPath(endPath, paint);
		paint.setShader(null);
		paint.reset();
	}

	/**
	 * Types 4 to 7 slide and 8 to 11 curl; any other type, such as 0, jumps to state 3 and
	 * finishes.
	 */
	private void dispatchEffect(boolean isForward, int type) throws XmdfException2 {
		if (type >= 4 && type <= 7) {
			dragSlide(isForward, type);
		} else if (type >= 8 && type <= 11) {
			dragCurl(isForward, type);
		} else {
			state = 3;
			runEffect(isForward, type);
		}
	}

	/**
	 * In surface mode the finish runs later as message 3, queued at most once, and queued messages
	 * 1 and 2 are dropped; otherwise finishEffect runs now.
	 */
	void scheduleFinish(int type) {
		if (surfaceMode) {
			if (!handler.hasMessages(3)) {
				handler.sendMessage(handler.obtainMessage(3, type, 0, this));
			}
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
			if (handler.hasMessages(2)) {
				handler.removeMessages(2);
			}
		} else {
			finishEffect(type);
		}
	}

	/**
	 * Adds a BitmapImageView over the page view, showing next when the argument is true and
	 * current otherwise, with the first page view's layout params. It does nothing when that
	 * bitmap is missing or there is no parent; callers pass pendingRelease.
	 */
	private void showOverlay(boolean isForward) throws XmdfException2 {
		if ((isForward && nextBitmap == null) || (!isForward && currentBitmap == null)) {
			return;
		}
		if (parentGroup != null) {
			overlay = new BitmapImageView(view.getContext());
			if (isForward) {
				overlay.setBitmap(nextBitmap);
			} else {
				overlay.setBitmap(currentBitmap);
			}
			overlay.setLayoutParams(pageViews.getView(0).getLayoutParams());
			parentGroup.addView(overlay);
			invalidate();
		}
	}

	/**
	 * Handles one slide step and ignores all steps after a swap has set direction. The first step
	 * of an effect sets the paint black and takes the page size. Automatic types queue message 2
	 * with the position while in state 2. Drag types draw one frame until touchActive is set, then
	 * finish from the release position by half-page rules. Example: 480 wide, type 4 released at
	 * 100 keeps the direction, at 300 the direction becomes isLeftward, and a release exactly at
	 * 240 only draws a frame.
	 */
	private void dragSlide(boolean isForward, int type) throws XmdfException2 {
		if (direction != 0) {
			return;
		}
		if (!matrixReady) {
			matrixReady = !matrixReady;
			paint.setARGB(255, 0, 0, 0);
			pageWidth = currentBitmap.getWidth();
			pageHeight = currentBitmap.getHeight();
		}
		float x = 0.0f;
		// The 0 is used as the position only when scrollX lies left of a page narrower than its
		// view.
		x = clampPosition(x);
		if (!isDrawing()) {
			if (surfaceMode) {
				this.pendingFlag = isForward;
			}
			if (state == 2) {
				handler.sendMessage(handler.obtainMessage(2, (int) x, 0, this));
			}
		} else if (touchActive && x < pageWidth * 1.0f / 2.0f && type == 4) {
			this.pendingFlag = isForward;
			if (surfaceMode) {
				handler.sendMessage(handler.obtainMessage(2, (int) x, 0, this));
			} else {
				animateSlide(isForward, type, (int) x);
			}
		} else if (touchActive && x > pageWidth * 1.0f / 2.0f && type == 4) {
			this.pendingFlag = false;
			if (isLeftward) {
				this.pendingFlag = true;
			}
			if (surfaceMode) {
				handler.sendMessage(handler.obtainMessage(2, (int) x, 0, this));
			} else {
				animateSlide(this.pendingFlag, type, (int) x);
			}
		} else if (touchActive && x > pageWidth * 1.0f / 2.0f && type == 5) {
			this.pendingFlag = isForward;
			if (surfaceMode) {
				handler.sendMessage(handler.obtainMessage(2, (int) x, 0, this));
			} else {
				animateSlide(this.pendingFlag, type, (int) x);
			}
		} else if (touchActive && x < pageWidth * 1.0f / 2.0f && type == 5) {
			this.pendingFlag = true;
			if (isLeftward) {
				this.pendingFlag = false;
			}
			if (surfaceMode) {
				handler.sendMessage(handler.obtainMessage(2, (int) x, 0, this));
			} else {
				animateSlide(this.pendingFlag, type, (int) x);
			}
		} else {
			drawSlideFrame(isForward, type, x);
		}
	}

	/**
	 * Moves the automatic slide one step and calls itself until the incoming page reaches 0, so
	 * the whole slide runs within one call. The step is w/50 times 8 below 40% progress and from
	 * 60% to 95%, 16 between 40% and 60%, and 1 from 95% on. Example: w 480 gives delta 9; the
	 * first call has slideX -480 and progress 0, so offsetX becomes 72 and slideX -480 + 72 - 32 =
	 * -440. The sound plays on the first call only.
	 */
	private void slideOut(boolean isNext, int direction) throws XmdfException2 {
		int w = 0;
		int h = 0;
		int dx = 0;
		boolean flag = false;
		float progress = 0.0f;
		if (direction == 7) {
			w = nextBitmap.getWidth();
			h = nextBitmap.getHeight();
			dx = -slideGap;
			int delta = w / 50;
			int minX = w * -1 + 0;
			// progress is the share of minX already covered. When slideX equals minX the float
			// division gives infinity, so progress comes out as 0.
			progress = Math.abs(100.0f / (minX / (minX - slideX)));
			if (progress >= 95.0f) {
				offsetX = delta + offsetX;
			} else if ((progress >= 0.0f && progress < 40.0f)
					|| (progress >= 60.0f && progress < 95.0f)) {
				offsetX = delta * 8 + offsetX;
			} else if (progress >= 40.0f && progress < 60.0f) {
				offsetX = delta * 16 + offsetX;
			}
			slideX = w * -1 + offsetX + dx;
			// An offsetX still at 0 means no step range matched, which also ends the slide.
			if ((slideX >= 0.0f) || (offsetX == 0.0f)) {
				flag = true;
				slideX = 0.0f;
			}
		} else if (direction == 6) {
			w = currentBitmap.getWidth();
			h = currentBitmap.getHeight();
			dx = slideGap;
			int delta = w / 50;
			int minX = w + 0;
			progress = Math.abs(100.0f / (minX / (minX - slideX)));
			if (progress >= 95.0f) {
				offsetX -= delta;
			} else if ((progress >= 0.0f && progress < 40.0f)
					|| (progress >= 60.0f && progress < 95.0f)) {
				offsetX -= (delta * 8);
			} else if (progress >= 40.0f && progress < 60.0f) {
				offsetX -= (delta * 16);
			}
			slideX = w + offsetX + 0.0f + dx;
			if ((slideX <= 0.0f) || (offsetX == 0.0f)) {
				flag = true;
				slideX = 0.0f;
			}
		}
		if (playSlideSound) {
			SoundPlayer.play(view.getContext(), SoundId.PAGE_SLIDE);
			playSlideSound = false;
		}
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas != null) {
			try {
				clipBackground(canvas, surfaceHolder.getSurfaceFrame(), clipRect);
				canvas.clipRect(clipRect);
				if (direction == 7) {
					canvas.drawBitmap(nextBitmap, originX + slideX, originY + slideY, paint);
					float left = originX + offsetX + dx;
					float top = originY + offsetY;
					float right = originX + offsetX;
					float bottom = originY + offsetY + h;
					fillRect(canvas, left, top, right, bottom);
					canvas.drawBitmap(currentBitmap, originX + offsetX, originY + offsetY, paint);
				} else if (direction == 6) {
					canvas.drawBitmap(currentBitmap, originX + offsetX, originY + offsetY, paint);
					float left = originX + slideX - dx;
					float top = originY + offsetY;
					float right = originX + slideX;
					float bottom = originY + offsetY + h;
					fillRect(canvas, left, top, right, bottom);
					canvas.drawBitmap(nextBitmap, originX + slideX, originY + slideY, paint);
				}
			} finally {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
		// Each step recurses; the last one enters state 3 with the same direction.
		if (flag) {
			state = 3;
			runEffect(isNext, direction);
		} else {
			slideOut(isNext, direction);
		}
	}

	/**
	 * Handles one curl step in the same way as dragSlide; on spreads isLeftward follows isForward.
	 * edgeX comes from the clamped x and t = tan(45 - 45*x/pageWidth degrees)*x: (t² + x²)/x on
	 * single pages, halved on spreads. Example: x 240 on a 480 page gives t ≈ 99.4 and edgeX ≈
	 * 281, while x 0 gives NaN, which is replaced by 0. After touchActive is set, edgeX against a
	 * quarter of pageWidth*factor decides whether current and next are swapped and direction set
	 * before autoFlip finishes.
	 */
	private void dragCurl(boolean isNext, int type) throws XmdfException2 {
		boolean flipNext = true;
		if (direction != 0) {
			return;
		}
		if (!matrixReady) {
			transformMatrix = new Matrix();
			matrixReady = !matrixReady;
			pageWidth = currentBitmap.getWidth();
			pageHeight = currentBitmap.getHeight();
		}
		if (isDoublePage && !isForward) {
			this.isLeftward = false;
		} else if (isDoublePage && isForward) {
			this.isLeftward = true;
		}
		float x = clampPosition(0.0f);
		double tangent = Math.tan(0.017453292519943295d * (-45.0f * x / pageWidth + 45.0f)) * x;
		float edgeX;
		if (isDoublePage) {
			edgeX = (float) ((tangent * tangent + x * x) / (2.0f * x));
		} else {
			edgeX = (float) ((tangent * tangent + x * x) / x);
		}
		if (Float.isNaN(edgeX)) {
			edgeX = x;
		}
		int factor = 2;
		if (isDoublePage) {
			factor = 1;
		}
		if (touchActive) {
			animating = true;
		}
		if (!isDrawing()) {
			if (surfaceMode) {
				this.pendingFlag = isNext;
			}
			if (state == 2) {
				handler.sendMessage(handler.obtainMessage(2, (int) edgeX, 0, this));
			}
		} else if (touchActive && edgeX > pageWidth * factor / 4.0f && type == 8) {
			if (isLeftward) {
				this.direction = 2;
				Bitmap bTemp = this.currentBitmap;
				this.currentBitmap = this.nextBitmap;
				this.nextBitmap = bTemp;
			} else {
				flipNext = isNext;
			}
			if (surfaceMode) {
				this.pendingFlag = flipNext;
				handler.sendMessage(handler.obtainMessage(2, (int) edgeX, 0, this));
			} else {
				autoFlip(flipNext, (int) edgeX);
			}
		} else if (touchActive && edgeX <= pageWidth * factor / 4.0f
				&& type == 8) {
			if (!isLeftward) {
				this.direction = 1;
				// On spreads no swap happens; reverseDone false makes autoFlip run backward
				// instead.
				if (isDoublePage) {
					reverseDone = false;
				} else {
					Bitmap bTemp = this.currentBitmap;
					this.currentBitmap = this.nextBitmap;
					this.nextBitmap = bTemp;
				}
				isNext = false;
			}
			if (surfaceMode) {
				this.pendingFlag = isNext;
				handler.sendMessage(handler.obtainMessage(2, (int) edgeX, 0, this));
			} else {
				autoFlip(isNext, (int) edgeX);
			}
		} else if (touchActive && edgeX < pageWidth * factor / 4.0f
				&& type == 9) {
			if (isLeftward) {
				this.direction = 1;
				if (isDoublePage) {
					reverseDone = false;
				} else {
					Bitmap bTemp = this.currentBitmap;
					this.currentBitmap = this.nextBitmap;
					this.nextBitmap = bTemp;
				}
				isNext = false;
			}
			if (surfaceMode) {
				this.pendingFlag = isNext;
				handler.sendMessage(handler.obtainMessage(2, (int) edgeX, 0, this));
			} else {
				autoFlip(isNext, (int) edgeX);
			}
		} else if (touchActive && edgeX >= factor * pageWidth / 4.0f
				&& type == 9) {
			if (!isLeftward) {
				this.direction = 2;
				Bitmap bTemp = this.currentBitmap;
				this.currentBitmap = this.nextBitmap;
				this.nextBitmap = bTemp;
			} else {
				flipNext = isNext;
			}
			if (surfaceMode) {
				this.pendingFlag = flipNext;
				handler.sendMessage(handler.obtainMessage(2, (int) edgeX, 0, this));
			} else {
				autoFlip(flipNext, (int) edgeX);
			}
		} else {
			drawFrame(isNext, edgeX);
		}
	}

	/**
	 * Finishes a curl by drawing every remaining frame within this call, then the full end image,
	 * then entering state 3. The step is (int)pageWidth*factor / DeviceCompat.getModelLevel();
	 * with 480 and a level of 10 on a single page it is 96. Forward from 100, frames come at 196,
	 * 292 and 388, then 484 clamps to 480 and the loop stops. Backward runs down while above
	 * startX minus startX*factor/2, which is 0 on single pages.
	 */
	private void autoFlip(boolean isForward, int type) throws XmdfException2 {
		boolean autoProgress = true;
		int factor = 2;
		if (isDoublePage) {
			factor = 1;
		}
		float startX = 0.0f;
		if (!isLeftward) {
			startX = pageWidth;
		}
		int i = (int) pageWidth * factor / DeviceCompat.getModelLevel();
		// The curl sound plays at the start only for automatic types, and at the end only for a
		// drag with no swap and autoProgress still set.
		if (!isDrawing()) {
			SoundPlayer.play(view.getContext(), SoundId.PAGE_CURL);
		}
		if (isDoublePage) {
			if (reverseDone) {
				autoProgress = false;
				// autoProgress, which gates the end sound, stays true only when the start lay more
				// than the margin away from the end it moves to.
				if (type < (pageWidth / 2.0f) - SCROLL_THRESHOLD) {
					autoProgress = true;
				}
				for (int j = type + i; j <= ((pageWidth * factor) / 2.0f)
						&& j < (int) pageWidth * factor / 2; j += i) {
					scrollX = j;
					drawFrame(true, j);
				}
			} else {
				autoProgress = false;
				if (type - SCROLL_THRESHOLD > 0) {
					autoProgress = true;
				}
				int j = type - i;
				while (j <= ((pageWidth * factor) / 2.0f) && j > 0) {
					scrollX = j;
					drawFrame(false, j);
					if (j - i > (int) pageWidth * factor / 2) {
						j = (int) pageWidth * factor / 2;
						continue;
					}
					j -= i;
				}
			}
			Canvas canvas = surfaceHolder.lockCanvas(surfaceBounds);
			if (canvas != null) {
				canvas.drawColor(backColor);
				if (reverseDone) {
					canvas.drawBitmap(nextBitmap, originX, originY, paint);
				} else {
					canvas.drawBitmap(currentBitmap, originX, originY, paint);
				}
				drawOverlay(canvas);
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
			reverseDone = true;
		} else {
			if (isForward) {
				if (!(type < pageWidth - SCROLL_THRESHOLD)) {
					autoProgress = false;
				}
				int j = type + i;
				while (j <= ((pageWidth * factor) / 2.0f)
						&& j < (int) pageWidth * factor / 2) {
					scrollX = j;
					drawFrame(isForward, j);
					if (j + i > (int) pageWidth * factor / 2) {
						j = (int) pageWidth * factor / 2;
						continue;
					}
					j += i;
				}
				Canvas canvas = surfaceHolder.lockCanvas(surfaceBounds);
				if (canvas != null) {
					canvas.drawColor(backColor);
					canvas.drawBitmap(nextBitmap, originX, originY, paint);
					drawOverlay(canvas);
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			} else {
				// Backward single pages use a 90-pixel margin here instead of SCROLL_THRESHOLD.
				if (type - 90 <= 0) {
					autoProgress = false;
				}
				int j = type - i;
				while (j <= ((pageWidth * factor) / 2.0f)
						&& j > (int) startX - (int) startX * factor / 2) {
					scrollX = j;
					drawFrame(isForward, j);
					if (j - i > (int) pageWidth * factor / 2) {
						j = (int) pageWidth * factor / 2;
						continue;
					}
					j -= i;
				}
				Canvas canvas = surfaceHolder.lockCanvas(surfaceBounds);
				if (canvas != null) {
					canvas.drawColor(backColor);
					canvas.drawBitmap(nextBitmap, originX, originY, paint);
					drawOverlay(canvas);
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
		if (direction == 0 && autoProgress && isDrawing()) {
			SoundPlayer.play(view.getContext(), SoundId.PAGE_CURL);
		}
		state = 3;
		runEffect(isForward, this.effectType);
	}

	/**
	 * Allocates the drawing helpers and sets state 1. blankBitmap is one pixel of color -1, which
	 * is opaque white; setLayer scales it to page size as a placeholder in surface mode.
	 */
	private void init() {
		state = 1;
		transformMatrix = new Matrix();
		offscreenCanvas = new Canvas();
		paint = new Paint();
		handler = new PagingEffectHandler(this);
		pageViews = new ViewSlotList();
		listener = null;
		surfaceView = null;
		registryHandle = ObjectRegistry.createHandle();
		int[] colorsBm = { -1 };
		blankBitmap = Bitmap.createBitmap(colorsBm, 1, 1, Bitmap.Config.RGB_565);
	}

	/**
	 * Returns to idle state 1 and clears the per-effect fields. Only current and saved are
	 * recycled, so next and prev survive for the following effect. firstFrame is re-armed only
	 * when an overlay was pending, and stepCount 0 arms advanceStep again.
	 */
	private void reset() {
		recycleBitmap(SLOT_PAGE_CURRENT);
		recycleBitmap(SLOT_PAGE_SAVED);
		originX = 0;
		originY = 0;
		mode = 1;
		state = 1;
		effectType = 0;
		touchActive = false;
		matrixReady = false;
		surfaceMode = false;
		pendingFlag = false;
		isTopHalf = false;
		if (pendingRelease) {
			firstFrame = true;
		}
		pendingRelease = false;
		direction = 0;
		playSlideSound = true;
		lastPosition = 0.0f;
		backColor = 0;
		clipRect = null;
		surfaceBounds = null;
		animating = false;
		stepCount = 0;
		cancelRequested = false;
	}

	/**
	 * Sets currentBitmap from the listener's snapshot and originX/originY from the rect used.
	 * HtmlWebView views use the snapshot itself with rect A. Other views crop a copy from rect A
	 * or, on spreads, from rect B widened right by its width (forward) or rect C widened left;
	 * e.g. B (0,0,540,1920) becomes (0,0,1080,1920). A cropped rect with no area leaves current
	 * null, and runEffect answers that with a retry.
	 */
	private void loadCurrentBitmap() throws XmdfException2 {
		if (listener != null) {
			Bitmap bRef = listener.getSnapshot();
			if (bRef != null) {
				Rect ru = listener.getRectA();
				if (view instanceof HtmlWebView) {
					currentBitmap = bRef;
				} else {
					if (isDoublePage) {
						if (isForward) {
							ru = listener.getRectB();
							ru.set(ru.left, ru.top, ru.right + ru.width(), ru.bottom);
						} else {
							ru = listener.getRectC();
							ru.set(ru.left - ru.width(), ru.top, ru.right, ru.bottom);
						}
					}
					if (bRef == null || bRef.isRecycled()) {
						currentBitmap = null;
					} else {
						try {
							ru = cropToBitmap(ru, bRef);
							if (ru.width() <= 0 || ru.height() <= 0) {
								currentBitmap = null;
							} else {
								currentBitmap = Bitmap.createBitmap(bRef, ru.left, ru.top,
										ru.width(), ru.height());
							}
						} catch (OutOfMemoryError oom) {
							throw new XmdfException2(76426, oom);
						}
					}
				}
				originX = ru.left;
				originY = ru.top;
			} else {
				currentBitmap = null;
			}
		} else {
			currentBitmap = null;
		}
	}

	/**
	 * Replaces nextBitmap with a crop to clipRect, and recycles the uncropped bitmap afterwards.
	 */
	private void trimNextBitmap() throws XmdfException2 {
		Bitmap bmp = nextBitmap;
		try {
			Rect ru = cropToBitmap(clipRect, bmp);
			nextBitmap = Bitmap.createBitmap(bmp, ru.left, ru.top,
					ru.width(), ru.height());
		} catch (OutOfMemoryError oom) {
			throw new XmdfException2(76426, oom);
		}
		bmp.recycle();
	}

	/**
	 * Fills parentGroup lazily from a BaseWebView's first view when none was given.
	 */
	private void ensureParent() {
		if (parentGroup == null) {
			if (view instanceof BaseWebView) {
				parentGroup = (ViewGroup) ((ViewEventListener) view).getFirstView();
			}
		}
	}

	/**
	 * Status of a BaseWebView's event listener, or 0 for other views.
	 */
	private int getWebState() {
		if (view instanceof BaseWebView) {
			return ((BaseWebView) view).viewEventListener.getStatus();
		}
		return 0;
	}

	private void updateBounds() {
		int w = pageViews.getView(0).getWidth();
		int h = pageViews.getView(0).getHeight();
		int right = 0 + w;
		int bottom = 0 + h;
		if (lastX == -9999) {
			lastX = (int) scrollX;
		}
		velocity = (lastX - (int) scrollX) / 5;
		lastX = (int) scrollX;
		if (surfaceBounds == null) {
			surfaceBounds = new Rect(0, 0, right, bottom);
		} else {
			surfaceBounds.left = 0;
			surfaceBounds.top = 0;
			surfaceBounds.right = right;
			surfaceBounds.bottom = bottom;
		}
		if (originX == 0 && originY == 0) {
			clipRect = surfaceBounds;
		}
	}

	/**
	 * Spreads get the mirrored back page in drawCurl, and single pages a flat color.
	 */
	private void updateDirection() {
		if (listener.isDoublePage()) {
			isDoublePage = true;
			hasShadow = true;
		} else {
			isDoublePage = false;
			hasShadow = false;
		}
	}

	/**
	 * Under an EffectableSurfaceView, the second frame drawn after a reset queues message 4 once;
	 * other surfaces never queue it.
	 */
	private void advanceStep() {
		if (surfaceView instanceof EffectableSurfaceView) {
			if (stepCount == 0) {
				stepCount = 1;
			} else if (stepCount == 1) {
				handler.sendMessage(handler.obtainMessage(4, 0, 0, this));
				stepCount = 2;
			}
		}
	}

	/**
	 * Returns the phase (state), not mode; getEffectMode returns mode.
	 */
	@Override
	public int getMode() {
		return state;
	}

	/**
	 * Reuses an EffectableSurfaceView already in parentGroup, or else builds one bound to this
	 * effect; the new view is not added to any parent here.
	 */
	public EffectableSurfaceView createSurfaceView(Context context) {
		EffectableSurfaceView surfaceView = findSurfaceView((FrameLayout) parentGroup);
		if (surfaceView == null) {
			surfaceView = new EffectableSurfaceView(this, context);
		}
		return surfaceView;
	}

	/**
	 * Returns the first EffectableSurfaceView child, or null. Callers cast parentGroup to
	 * FrameLayout, so it must be one or be null.
	 */
	public EffectableSurfaceView findSurfaceView(FrameLayout frame) {
		if (frame != null) {
			for (int i = 0; i < frame.getChildCount(); i++) {
				if (frame.getChildAt(i) instanceof EffectableSurfaceView) {
					return (EffectableSurfaceView) frame.getChildAt(i);
				}
			}
		}
		return null;
	}

	/**
	 * Frees slots by code: 0 prev, 1 next, 2 tempBitmap, 3 next and prev, 4 all five; other codes
	 * do nothing.
	 */
	@Override
	public void setDrawMode(byte type) {
		if (type == 0) {
			recycleBitmap(SLOT_PAGE_PREV);
		} else if (type == 1) {
			recycleBitmap(SLOT_PAGE_NEXT);
		} else if (type == 2) {
			recycleBitmap(SLOT_PAGE_EXTRA);
		} else if (type == 3) {
			recycleBitmap(SLOT_PAGE_NEXT);
			recycleBitmap(SLOT_PAGE_PREV);
		} else if (type == 4) {
			recycleBitmap(SLOT_PAGE_CURRENT);
			recycleBitmap(SLOT_PAGE_NEXT);
			recycleBitmap(SLOT_PAGE_PREV);
			recycleBitmap(SLOT_PAGE_SAVED);
			recycleBitmap(SLOT_PAGE_EXTRA);
		}
	}

	/**
	 * Records the horizontal position and marks the touch active; scrollY is not used.
	 */
	@Override
	public void setOffset(float scrollX, float scrollY) {
		touchActive = true;
		this.scrollX = scrollX;
	}

	@Override
	public void setScaleView(float scaleX, View view) {
		pageViews.setScale(view, scaleX);
	}

	@Override
	public void drawAt(int scrollX, int scrollY, View view) {
		pageViews.setColors(view, scrollX, scrollY);
	}

	/**
	 * Receives a rendered page. During state 3 in surface mode the page is refused and tempBitmap
	 * is freed. Otherwise it is copied into tempBitmap, or drawn over the existing one at 0,0,
	 * which clears firstFrame; in surface mode during state 2 current is also replaced by a copy.
	 */
	@Override
	public void drawBitmap(Bitmap bitmap) throws XmdfException2 {
		if (bitmap == null) {
			return;
		}
		if (surfaceMode && state == 3) {
			setDrawMode((byte) 2);
			firstFrame = true;
			return;
		}
		try {
			if (tempBitmap == null) {
				tempBitmap = Bitmap.createBitmap(bitmap);
			} else {
				// Drawing into the existing tempBitmap covers only the overlap when the sizes
				// differ.
				offscreenCanvas.setBitmap(tempBitmap);
				offscreenCanvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
			}
			if (firstFrame) {
				firstFrame = false;
			}
			if (surfaceMode && state == 2) {
				recycleBitmap(SLOT_PAGE_CURRENT);
				currentBitmap = Bitmap.createBitmap(bitmap);
			}
		} catch (OutOfMemoryError oom) {
			throw new XmdfException2(76426, oom);
		}
	}

	/**
	 * Stores a page for the forward side, and its color in nextColor. In surface mode a backward
	 * effect in state 2 takes it as savedBitmap, and a forward swap of direction 1 during
	 * animation paints it into current; every other case replaces nextBitmap.
	 */
	@Override
	public void drawBitmapAt(Bitmap bitmap, int currentOffset) throws XmdfException2 {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		try {
			this.nextColor = currentOffset;
			if (surfaceMode && !forward && state == 2) {
				recycleBitmap(SLOT_PAGE_SAVED);
				savedBitmap = Bitmap.createBitmap(bitmap);
			} else if (surfaceMode && forward && animating && direction == 1) {
				offscreenCanvas.setBitmap(currentBitmap);
				offscreenCanvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
			} else {
				recycleBitmap(SLOT_PAGE_NEXT);
				nextBitmap = Bitmap.createBitmap(bitmap);
			}
		} catch (OutOfMemoryError oom) {
			throw new XmdfException2(76426, oom);
		}
	}

	/**
	 * Refreshes the page layout flags and, while the listener runs, draws GradientUtil's edge over
	 * the page view's size. The edge type is 3 on spreads, otherwise 1 or 2 by listener type;
	 * other listener types draw nothing.
	 */
	public void drawOverlay(Canvas canvas) {
		updateDirection();
		int type = listener.getType();
		if (listener.isRunning()) {
			int edgeType = 1;
			if (isDoublePage) {
				edgeType = 3;
			} else if (type == 1) {
				edgeType = 1;
			} else if (type == 2) {
				edgeType = 2;
			} else {
				return;
			}
			GradientUtil.drawGradientEdge(canvas, pageView.getWidth(),
					pageView.getHeight(), this.shadowSize, this.shadowColorStart,
					this.shadowColorEnd, edgeType);
		}
	}

	/**
	 * Loads the shadow size and colors kept for attachedView in pageViews, or the defaults, then
	 * draws the edge.
	 */
	@Override
	public void drawCanvas(Canvas canvas, View attachedView) {
		int index = pageViews.indexOfView(attachedView);
		if (index > -1) {
			this.shadowSize = pageViews.getScale(index);
			this.shadowColorStart = pageViews.getFillColor(index);
			this.shadowColorEnd = pageViews.getStrokeColor(index);
		} else {
			this.shadowSize = 25.0f;
			this.shadowColorStart = 285212671;
			this.shadowColorEnd = -1065320320;
		}
		drawOverlay(canvas);
	}

	/**
	 * Binds a page view, its listener and, when given, a new target surface. Outside surface mode
	 * all five slots are recycled and the state reset first, while surface mode keeps the held
	 * pages. pageViews is cleared, so only this view is tracked afterwards.
	 */
	@Override
	public void attach(View activeView, RenderState listener, SurfaceView targetView) {
		pageViews.clearLists();
		if (!surfaceMode) {
			setDrawMode((byte) 4);
			reset();
		}
		setListener(listener, activeView);
		pageViews.addView(activeView, listener);
		if (targetView != null) {
			surfaceView = targetView;
			surfaceHolder = surfaceView.getHolder();
		}
	}

	public void setErrorReporter(ExceptionHandler handler) {
		errorReporter = handler;
	}

	@Override
	public void setEnabled(boolean enabled) {
		surfaceMode = enabled;
	}

	/**
	 * Converts a drag type to its automatic counterpart (4 to 6, 5 to 7, 8 to 10, 9 to 11) and
	 * works out forward: equal to isLeftward for a forward request, its opposite otherwise.
	 * Automatic curls start from the first page view's left or right edge in surface mode, and
	 * from x otherwise.
	 */
	@Override
	public void setTouchPoint(boolean isForward, float x, float y) {
		if (effectType == 5) {
			effectType = 7;
		} else if (effectType == 4) {
			effectType = 6;
		} else if (effectType == 9) {
			effectType = 11;
		} else if (effectType == 8) {
			effectType = 10;
		}
		updateDirection();
		int type = listener.getType();
		isLeftward = false;
		if (type == 1) {
			isLeftward = true;
		}
		if (isForward) {
			forward = false;
			if (isLeftward) {
				forward = true;
			}
			if (effectType == 11) {
				if (isLocked()) {
					scrollX = pageViews.getView(0).getLeft() + velocity * -1;
				} else {
					scrollX = x + velocity * -1;
				}
			}
		} else {
			forward = true;
			if (isLeftward) {
				forward = false;
			}
			if (effectType == 10) {
				if (isLocked()) {
					scrollX = pageViews.getView(0).getRight() + velocity * -1;
				} else {
					scrollX = x + velocity * -1;
				}
			}
		}
	}

	/**
	 * Starts an effect, but only from idle state 1 with no messages 1 to 3 queued, so a second
	 * start while one runs is dropped; registryHandle.begin pairs with end in finishEffect. Mode 1
	 * ends at once through endAnimation. Other modes keep a type set by setAnimation or choose the
	 * automatic one, compute forward, put a blank page sized to the first view into the empty side
	 * in surface mode, and call runEffect. Exceptions go to errorReporter.
	 */
	@Override
	public void setLayer(boolean isDirectionMode, int mode) {
		if (state != 1 || handler.hasMessages(1) || handler.hasMessages(2)
				|| handler.hasMessages(3)) {
			return;
		}
		registryHandle.begin();
		try {
			isForward = isDirectionMode;
			this.mode = mode;
			if (mode == 1) {
				effectType = 0;
				updateDirection();
				isLeftward = false;
				if (listener.getType() == 1) {
					isLeftward = true;
				}
				if (isDirectionMode) {
					lastPosition = pageViews.getView(0).getLeft();
					forward = false;
					if (isLeftward) {
						forward = true;
					}
				} else {
					lastPosition = pageViews.getView(0).getRight();
					forward = true;
					if (isLeftward) {
						forward = false;
					}
				}
				endAnimation(forward, effectType);
			} else {
				if (effectType == 0) {
					if (mode == 2 && isDirectionMode) {
						effectType = 7;
					} else if (mode == 2 && !isDirectionMode) {
						effectType = 6;
					} else if (mode == 3 && isDirectionMode) {
						effectType = 11;
					} else if (mode == 3 && !isDirectionMode) {
						effectType = 10;
					} else {
						effectType = 0;
					}
				}
				updateDirection();
				isLeftward = false;
				if (listener.getType() == 1) {
					isLeftward = true;
				}
				if (isDirectionMode) {
					forward = false;
					if (isLeftward) {
						forward = true;
					}
					if (effectType == 11) {
						scrollX = pageViews.getView(0).getLeft() + velocity * -1;
					}
				} else {
					forward = true;
					if (isLeftward) {
						forward = false;
					}
					if (effectType == 10) {
						scrollX = pageViews.getView(0).getRight() + velocity * -1;
					}
				}
				ensureParent();
				if (surfaceMode) {
					if (forward && nextBitmap == null) {
						nextBitmap = Bitmap.createScaledBitmap(blankBitmap,
								pageViews.getView(0).getWidth(),
								pageViews.getView(0).getHeight(), true);
					} else if (!forward && prevBitmap == null) {
						prevBitmap = Bitmap.createScaledBitmap(blankBitmap,
								pageViews.getView(0).getWidth(),
								pageViews.getView(0).getHeight(), true);
					}
				}
				runEffect(forward, effectType);
			}
		} catch (Exception e) {
			XmdfException2.handleException(e, errorReporter);
		}
	}

	/**
	 * Starts or continues a drag: mode 1 is ignored, and modes 2 and 3 set drag types 4, 5, 8 or
	 * 9. From idle it also takes the top or bottom half from y and starts through setLayer, which
	 * keeps the type; while an effect runs it feeds runEffect again.
	 */
	@Override
	public void setAnimation(boolean isDirectionMode, int mode, float x, float y) {
		if (mode != 1) {
			try {
				if (mode == 2 && isDirectionMode) {
					effectType = 5;
				} else if (mode == 2 && !isDirectionMode) {
					effectType = 4;
				} else if (mode == 3 && isDirectionMode) {
					effectType = 9;
				} else if (mode == 3 && !isDirectionMode) {
					effectType = 8;
				} else {
					effectType = 0;
				}
				scrollX = velocity * -1 + x;
				if (state == 1) {
					updateHalf(y);
					setLayer(isDirectionMode, mode);
				} else {
					runEffect(forward, effectType);
				}
			} catch (Exception e) {
				XmdfException2.handleException(e, errorReporter);
			}
		}
	}

	/** 1 while idle, 2 while the effect runs, 3 while it finishes. */
	public int getEffectState() {
		return state;
	}

	/**
	 * Any byte is stored, but runEffect acts only on 1, 2 and 3.
	 */
	public void setEffectState(byte effectState) {
		state = effectState;
	}

	/**
	 * Only requests a cancel through recycle; no bitmaps are freed here.
	 */
	public void stopEffect() {
		recycle();
	}

	@Override
	public int getEffectMode() {
		return mode;
	}

	/**
	 * Stores a page for the backward side, and its color in prevColor. In surface mode a backward
	 * effect in state 2 takes it as nextBitmap, matching runEffect's move of prev into next. A
	 * backward swap of direction 2 during animation paints it into current, and every other case
	 * replaces prevBitmap.
	 */
	@Override
	public void drawBitmapLayer(Bitmap bitmap, int secondColor) throws XmdfException2 {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		try {
			this.prevColor = secondColor;
			if (surfaceMode && !forward && state == 2) {
				recycleBitmap(SLOT_PAGE_NEXT);
				nextBitmap = Bitmap.createBitmap(bitmap);
			} else if (surfaceMode && !forward && animating && direction == 2) {
				offscreenCanvas.setBitmap(currentBitmap);
				offscreenCanvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
			} else {
				recycleBitmap(SLOT_PAGE_PREV);
				prevBitmap = Bitmap.createBitmap(bitmap);
			}
		} catch (OutOfMemoryError e) {
			throw new XmdfException2(76426, e);
		}
	}

	@Override
	public boolean setVisible(boolean isNext) {
		if (getWebState() == 1000) {
		}
		return true;
	}

	/**
	 * Returns the isForward flag stored by setLayer.
	 */
	@Override
	public boolean isAttached() {
		return isForward;
	}

	/**
	 * True only for the drag types 4, 5, 8 and 9; the automatic types and 0 give false.
	 */
	@Override
	public boolean isDrawing() {
		boolean isForward = true;
		if (effectType == 5) {
			isForward = true;
		} else if (effectType == 4) {
			isForward = true;
		} else if (effectType == 8) {
			isForward = true;
		} else if (effectType == 9) {
			isForward = true;
		} else {
			isForward = false;
		}
		return isForward;
	}

	@Override
	public boolean isLocked() {
		return surfaceMode;
	}

	@Override
	public void start() {
		touchActive = true;
	}

	/**
	 * Keeps the overlay above its siblings.
	 */
	@Override
	public void invalidate() {
		if (overlay != null) {
			overlay.bringToFront();
		}
	}

	@Override
	public boolean isHidden() {
		return overlay != null;
	}

	/**
	 * Removes the first BitmapImageView found in parentGroup, which may not be this overlay. The
	 * overlay's bitmap is recycled and the field cleared only when no other BitmapImageView is
	 * left; e.g. with two present, one is removed and overlay is kept.
	 */
	@Override
	public void resumeRender() {
		if (overlay != null) {
			ensureParent();
			if (parentGroup != null) {
				int childCount = parentGroup.getChildCount();
				int overlayCount = 0;
				int firstIndex = -1;
				for (int i = 0; i < childCount; i++) {
					if (parentGroup.getChildAt(i) instanceof BitmapImageView) {
						if (firstIndex == -1) {
							firstIndex = i;
						}
						overlayCount++;
					}
				}
				if (firstIndex != -1) {
					Thread.yield();
					parentGroup.getChildAt(firstIndex).setVisibility(View.GONE);
					parentGroup.removeView(parentGroup.getChildAt(firstIndex));
					overlayCount--;
				}
				if (overlayCount == 0) {
					overlay.recycleBitmap();
					overlay = null;
				}
			}
		}
	}

	/**
	 * Detaches the overlay view but keeps it and its bitmap for pauseRender.
	 */
	@Override
	public void stop() {
		if (overlay != null) {
			ensureParent();
			if (parentGroup != null) {
				parentGroup.removeView(overlay);
			}
		}
	}

	/**
	 * Re-adds the overlay; ViewGroup.addView throws if the view still has a parent, so this must
	 * follow stop.
	 */
	@Override
	public void pauseRender() {
		if (overlay != null) {
			ensureParent();
			if (parentGroup != null) {
				parentGroup.addView(overlay);
			}
		}
	}

	/**
	 * Frees all bitmaps, the surface view's cache and the helpers, drops queued messages and the
	 * runnable, and returns the registry handle. Fields such as handler and pageViews are left
	 * null, so later calls that reach them fail.
	 */
	@Override
	public void release() {
		setDrawMode((byte) 4);
		if (blankBitmap != null) {
			blankBitmap.recycle();
			blankBitmap = null;
		}
		if (surfaceView != null && surfaceView instanceof EffectableSurfaceView) {
			((EffectableSurfaceView) surfaceView).releaseBitmap();
		}
		transformMatrix = null;
		paint = null;
		offscreenCanvas = null;
		if (pageViews != null) {
			pageViews.releaseLists();
		}
		pageViews = null;
		parentGroup = null;
		surfaceHolder = null;
		surfaceView = null;
		listener = null;
		view = null;
		if (handler != null) {
			handler.removeCallbacks(drawRunnable);
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
			if (handler.hasMessages(2)) {
				handler.removeMessages(2);
			}
			if (handler.hasMessages(3)) {
				handler.removeMessages(3);
			}
			if (handler.hasMessages(4)) {
				handler.removeMessages(4);
			}
		}
		handler = null;
		overlay = null;
		reset();
		ObjectRegistry.releaseHandle(registryHandle);
	}

	/**
	 * Forces the current effect to end: state 3 is set, and finishEffect hides the surface and
	 * resets without drawing frames.
	 */
	@Override
	public void clear() {
		try {
			effectType = 0;
			updateDirection();
			isLeftward = listener.getType() == 1;
			state = 3;
			finishEffect(effectType);
		} catch (Exception e) {
			XmdfException2.handleException(e, errorReporter);
		}
	}

	/**
	 * Setting the flag is all that happens here; the running slide loop and state 2 pick it up on
	 * their next pass.
	 */
	@Override
	public void recycle() {
		cancelRequested = true;
	}
}
