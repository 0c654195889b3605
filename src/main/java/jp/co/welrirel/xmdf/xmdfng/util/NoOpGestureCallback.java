/*
 * Implements every GestureCallback and MultiTouchListener method as a no-op that reports nothing
 * consumed, so a subclass overrides only the events it needs. Because it implements both
 * interfaces, GestureHandler's constructor also registers an instance as the multi-touch listener.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.graphics.Point;
import android.view.MotionEvent;

public class NoOpGestureCallback implements MultiTouchListener, GestureCallback {

  @Override
  public void onGestureStart(MotionEvent event, int direction) {

  }


  /**
   * Returning false here leaves the multi-touch start unconsumed, though CallbackForwarder has
   * already switched the handler's mode by the time this is called.
   */
  @Override
  public boolean onMultiTouchStart(MotionEvent event) {

    return false;
  }


  @Override
  public boolean onScroll(MotionEvent event, int swipeDirection, int direction) {

    return false;
  }


  @Override
  public boolean onRotateCounterClockwise(MotionEvent event, int direction, int rotateAmount,
      Point point) {

    return false;
  }


  @Override
  public boolean onScale(MotionEvent event, int direction, Point point) {

    return false;
  }


  @Override
  public boolean onFling(MotionEvent firstEvent, MotionEvent event, float velocityX,
      float velocityY, int swipeDirection) {

    return false;
  }


  @Override
  public void onGestureEnd(MotionEvent event, int direction) {

  }


  @Override
  public boolean onMultiTouchEnd(MotionEvent event) {

    return false;
  }


  @Override
  public boolean onRotateClockwise(MotionEvent event, int direction, int rotateAmount, Point point) {

    return false;
  }


  @Override
  public boolean onDragMove(MotionEvent event, int direction) {

    return false;
  }


  @Override
  public boolean onDragStart(MotionEvent event, int direction) {

    return false;
  }


  @Override
  public void onDragEnd(MotionEvent event, int direction) {

  }


  /**
   * False keeps a swipe from marking the sequence handled in GestureHandler.
   */
  @Override
  public boolean onSwipe(MotionEvent event, int direction) {

    return false;
  }

}
