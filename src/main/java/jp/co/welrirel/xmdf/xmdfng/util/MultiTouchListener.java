/*
 * Receives the start, scale, rotate and end calls from MultiTouchDetector. Rotate calls carry the
 * pointer distance, its change since the last baseline (negative for counterclockwise) and the
 * pointers' midpoint.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * Multi-touch Listener Interface
 *
 */
public interface MultiTouchListener {
	boolean onMultiTouchStart(MotionEvent event);
	
	boolean onScale(MotionEvent event, int distance, Point centroid);
	
	boolean onRotateCounterClockwise(MotionEvent event, int distance, int diff, Point centroid);
	
	boolean onMultiTouchEnd(MotionEvent event);
	
	boolean onRotateClockwise(MotionEvent event, int distance, int diff, Point centroid);

}
