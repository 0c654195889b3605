/*
 * Wraps the platform GestureDetector so that a touch sequence starting without a proper end still
 * resets the detector. Each event is first classified by a CancelTracker: events outside a
 * DOWN-started sequence are dropped, and a second DOWN triggers a synthetic cancel.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class CancelAwareGestureDetector extends GestureDetector {

  private CancelTracker tracker = new CancelTracker();


  public CancelAwareGestureDetector(Context context, OnGestureListener listener, Handler handler) {

    super(context, listener, handler);
  }


  public CancelAwareGestureDetector(Context context, OnGestureListener listener) {

    super(context, listener);
  }


  public CancelAwareGestureDetector(OnGestureListener listener, Handler handler) {

    super(listener, handler);
  }


  public CancelAwareGestureDetector(OnGestureListener listener) {

    super(listener);
  }


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // On STATE_CANCEL, the synthetic cancel clears the tracker's pending flag and resets the
    // detector. Re-classifying the real DOWN then opens a new sequence. The code falls through, so
    // the DOWN itself is still passed on.
    switch (tracker.classify(event)) {
      case CancelTracker.STATE_REJECT:
        return false;
      case CancelTracker.STATE_CANCEL:
        MotionEvent cevent = CancelTracker.cancelEvent(event);
        tracker.classify(cevent);
        super.onTouchEvent(cevent);
        tracker.classify(event);
      default:
        break;
    }
    return super.onTouchEvent(event);
  }
}
