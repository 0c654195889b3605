/*
 * Turns raw touch events into two-finger gesture callbacks on a MultiTouchListener. The first
 * event with two or more pointers starts a gesture and records the pointer distance. Each later
 * event calls onScale whenever the distance exceeds scaleThreshold. It calls a rotate callback
 * whenever the distance has changed by more than rotateThreshold since the last baseline, then
 * moves the baseline. The gesture ends on the first event with fewer pointers or a pointer-up
 * action. The listener's boolean results are ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * Detects two-finger gestures and reports them to a MultiTouchListener.
 */
public class MultiTouchDetector {
	/**
	 * With both thresholds at zero, any positive distance calls onScale, and any nonzero change
	 * calls a rotate callback.
	 */
	private static final float DEFAULT_THRESHOLD_A = 0.0F;
	private static final float DEFAULT_THRESHOLD_B = 0.0F;
	private final MultiTouchListener listener;
	private boolean touchActive = false;
	/**
	 * This is the distance at gesture start or at the last rotate callback.
	 */
	private int lastDistance = 0;
	private float scaleThreshold = DEFAULT_THRESHOLD_A;
	private float rotateThreshold = DEFAULT_THRESHOLD_B;

	
	public MultiTouchDetector(final MultiTouchListener listener) {
		if (listener == null) {
			throw new NullPointerException("OnMultiTouchListener must not be null");
		}
		this.listener = listener;
	}
	
	private Point midpoint(final MotionEvent m) {
		// The coordinates are summed and then halved with integer division, so an x sum of 301
		// gives 150.
		int x = (int) (m.getX(0) + m.getX(1));
		int y = (int) (m.getY(0) + m.getY(1));
		return new Point(x / 2, y / 2);
	}
	
	public void setScaleThreshold(final float threshold) {
		this.scaleThreshold = threshold;
	}

	public boolean onTouchEvent(final MotionEvent ev) {
		final boolean handled;
		
		// Pointer-up actions, or action 262, take the ending branch even while two pointers are
		// still reported.
		if (1 < ev.getPointerCount() && MotionEvent.ACTION_POINTER_UP != ev.getAction() 
				&& 262 != ev.getAction()) {
			final int distance = GestureHandler.distance
				(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
			if (!this.touchActive) {
				// The first multi-pointer event only records the baseline; no scale or rotate
				// callback fires on it.
				this.listener.onMultiTouchStart(ev);
				this.lastDistance = distance;
				this.touchActive = true;
				handled = true;
			} else {
				final int diff = distance - this.lastDistance;
				final Point centroid = this.midpoint(ev);
				// The absolute distance, not its change, is compared with scaleThreshold.
				if (this.scaleThreshold < distance) {
					this.listener.onScale(ev, distance, centroid);
				}
				// With lastDistance 200, distance 190 and threshold 5, diff is -10, so
				// onRotateCounterClockwise fires and the baseline becomes 190. A diff of 3 fires
				// nothing and keeps 200, so small changes accumulate.
				if (this.rotateThreshold < Math.abs(diff)) {
					if (diff < 0) {
						this.listener.onRotateCounterClockwise(ev, distance, diff, centroid);
					} else {
						this.listener.onRotateClockwise(ev, distance, diff, centroid);
					}
					this.lastDistance = distance;
				}
                handled = true;
			}
		} else {
			// The end is reported only once, and only if a start was reported.
			if (this.touchActive) {
	            this.listener.onMultiTouchEnd(ev);
	            this.touchActive = false;
	            this.lastDistance = 0;
	            handled = true;
	        } else {
	            handled = false;
	        }
		}

		return handled;
	}

	public void setRotateThreshold(final float threshold)	{
		this.rotateThreshold = threshold;
	}
}
