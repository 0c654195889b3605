/*
 * Turns the platform detector's fling into a GestureCallback.onFling call, with a direction
 * computed from the velocity. It always reports the fling as consumed, whether or not the callback
 * ran.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingListener extends GestureDetector.SimpleOnGestureListener {

  final GestureHandler owner;


  FlingListener(GestureHandler owner) {
    this.owner = owner;
  }


  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    if (!owner.cancelled && owner.callback != null) {
      // The velocity components are used as a vector from (0,0), truncated to int, so the
      // direction comes from the fling's sign and ratio.
      owner.callback.onFling(e1, e2, velocityX, velocityY, GestureHandler
          .directionOf(0, 0, (int) velocityX, (int) velocityY));
    }
    return true;
  }
}
