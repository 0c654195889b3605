/*
 * Receives single-finger gesture events from GestureHandler. For the boolean methods, a true
 * return marks the current event as handled, which makes GestureHandler keep claiming the touch
 * sequence.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.view.MotionEvent;

public interface GestureCallback {

  void onGestureStart(MotionEvent event, int direction);

  boolean onScroll(MotionEvent event, int swipeDirection, int direction);

  boolean onFling(MotionEvent firstEvent, MotionEvent event, float velocityX, float velocityY,
      int swipeDirection);

  void onGestureEnd(MotionEvent event, int direction);

  boolean onDragMove(MotionEvent event, int direction);

  boolean onDragStart(MotionEvent event, int direction);

  void onDragEnd(MotionEvent event, int direction);

  boolean onSwipe(MotionEvent event, int direction);
}
