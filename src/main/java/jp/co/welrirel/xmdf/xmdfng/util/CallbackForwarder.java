/*
 * Sits between the multi-touch detector and its owning GestureHandler, and decides which
 * multi-touch events reach the handler's MultiTouchListener. It reads and writes the owner's
 * package-private mode, touchEnabled, dragEnabled and listener fields. A multi-touch start moves
 * an idle owner into MODE_DONE. Scale and rotate calls are forwarded only while the owner stays in
 * MODE_DONE. A multi-touch end returns the owner to idle and, if dragging is on, restarts a
 * one-finger drag through startDrag.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.graphics.Point;
import android.view.MotionEvent;

class CallbackForwarder implements MultiTouchListener {

  // GestureHandler の処理モード値
  private static final int MODE_IDLE = 0;

  private static final int MODE_DONE = 2;

  final GestureHandler owner;


  CallbackForwarder(GestureHandler owner) {
    this.owner = owner;
  }


  @Override
  public boolean onMultiTouchStart(MotionEvent event) {

    // An owner in MODE_ACTIVE, with a one-finger gesture already running, is left alone here, so
    // nothing below is forwarded for that multi-touch.
    if (owner.touchEnabled && (owner.mode == MODE_IDLE)) {
      owner.mode = MODE_DONE;
    }

    // If touch is disabled or the owner was not idle, the mode is not MODE_DONE and the start is
    // reported as not consumed.
    if (owner.listener != null && (owner.mode == MODE_DONE)) {
      return owner.listener.onMultiTouchStart(event);
    }
    return false;
  }


  @Override
  public boolean onScale(MotionEvent event, int direction, Point point) {

    if (owner.listener != null && (owner.mode == MODE_DONE)) {
      return owner.listener.onScale(event, direction, point);
    }
    return false;
  }


  @Override
  public boolean onRotateCounterClockwise(MotionEvent event, int direction, int rotateAmount,
      Point point) {

    if (owner.listener != null && (owner.mode == MODE_DONE)) {
      return owner.listener.onRotateCounterClockwise(event, direction, rotateAmount, point);
    }
    return false;
  }


  @Override
  public boolean onMultiTouchEnd(MotionEvent event) {

    boolean result = false;
    if (owner.mode == MODE_DONE) {
      if (owner.listener != null) {
        result = owner.listener.onMultiTouchEnd(event);
      }
      // Idle is restored even when no listener is set, so the next single-finger sequence is
      // handled again.
      owner.mode = MODE_IDLE;

      // This re-seeds the owner's down and last events from this event, so the finger left on the
      // screen continues as a fresh drag.
      if (owner.dragEnabled) {
        owner.startDrag(event);
      }
    }
    return result;
  }


  @Override
  public boolean onRotateClockwise(MotionEvent event, int direction, int rotateAmount, Point point) {

    if (owner.listener != null && (owner.mode == MODE_DONE)) {
      return owner.listener.onRotateClockwise(event, direction, rotateAmount, point);
    }
    return false;
  }
}
