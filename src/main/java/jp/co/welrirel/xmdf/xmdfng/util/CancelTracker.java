/*
 * Tracks whether a touch sequence is open and classifies each event as pass, reject or
 * cancel-then-pass. A DOWN opens a sequence, and an UP or CANCEL closes it.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.view.MotionEvent;

public class CancelTracker {

  public static final int STATE_REJECT = 1;

  public static final int STATE_PASS = 2;

  public static final int STATE_CANCEL = 3;

  private boolean cancelPending = false;


  /**
   * Builds a single-pointer ACTION_CANCEL that copies the source's times, position and device
   * data. A null source gives a cancel at time 0 and position (0,0).
   */
  public static MotionEvent cancelEvent(MotionEvent event) {

    if (event != null) {
      return MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
          MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getPressure(),
          event.getSize(), event.getMetaState(), event.getXPrecision(), event.getYPrecision(),
          event.getDeviceId(), event.getEdgeFlags());
    } else {
      return MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
    }
  }


  public int classify(MotionEvent event) {

    int result = STATE_REJECT;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A DOWN arriving while a sequence is still open means its UP or CANCEL was never seen.
        // The flag stays set, because the caller closes it with a cancel and then re-classifies.
        if (cancelPending) {
          result = STATE_CANCEL;
        } else {
          cancelPending = true;
          result = STATE_PASS;
        }
        break;
      default:
        // Any other event, including pointer events, passes only inside an open sequence. For
        // example, a MOVE with no prior DOWN is rejected.
        if (cancelPending) {
          result = STATE_PASS;
          if ((event.getAction() == MotionEvent.ACTION_UP)
              || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
            cancelPending = false;
          }
        } else {
          result = STATE_REJECT;
        }
    }
    return result;
  }
}
