/*
 * Adapts the platform GestureDetector callbacks coming from MenuGestureDetector to the tap
 * listeners set on TouchController. Each callback is forwarded only when no page turn is running
 * (TOUCH_NONE), canHandleTouch() holds and the target listener is set. Double-tap and
 * confirmed-tap events go to doubleTapListener, the rest to gestureListener. When a call is held
 * back, the boolean callbacks report false, except onSingleTapConfirmed.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureForwarder extends GestureDetector.SimpleOnGestureListener {
    final TouchController owner;

    GestureForwarder(TouchController controller) {
        this.owner = controller;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return owner.touchState == TouchController.TOUCH_NONE && owner.canHandleTouch()
                && owner.doubleTapListener != null ? owner.doubleTapListener.onDoubleTap(e) : false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return owner.touchState == TouchController.TOUCH_NONE && owner.canHandleTouch()
                && owner.doubleTapListener != null ? owner.doubleTapListener.onDoubleTapEvent(e)
                : false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // onDown uses the same check. Once a multi-touch gesture sets gestureUsed, nothing reaches
        // gestureListener until the next ACTION_DOWN. onTouchEvent clears that flag before this
        // detector sees the event.
        return owner.touchState == TouchController.TOUCH_NONE && owner.canHandleTouch()
                && owner.gestureListener != null ? owner.gestureListener.onDown(e) : false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        return owner.touchState == TouchController.TOUCH_NONE && owner.canHandleTouch()
                && owner.gestureListener != null ? owner.gestureListener.onFling(
                e1, e2, velocityX, velocityY) : false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (owner.touchState == TouchController.TOUCH_NONE && owner.canHandleTouch()
                && owner.gestureListener != null) {
            owner.gestureListener.onLongPress(e);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        return owner.touchState == TouchController.TOUCH_NONE && owner.canHandleTouch()
                && owner.gestureListener != null ? owner.gestureListener
                .onScroll(e1, e2, distanceX, distanceY) : false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        if (owner.touchState == TouchController.TOUCH_NONE && owner.canHandleTouch()
                && owner.gestureListener != null) {
            owner.gestureListener.onShowPress(e);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Unlike the other callbacks, this one returns true when it does not forward, so a blocked
        // or unlistened single tap still reads as handled.
        return owner.touchState == TouchController.TOUCH_NONE && owner.canHandleTouch()
                && owner.doubleTapListener != null ? owner.doubleTapListener
                .onSingleTapConfirmed(e) : true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return owner.touchState == TouchController.TOUCH_NONE && owner.canHandleTouch()
                && owner.gestureListener != null ? owner.gestureListener
                .onSingleTapUp(e) : false;
    }
}
