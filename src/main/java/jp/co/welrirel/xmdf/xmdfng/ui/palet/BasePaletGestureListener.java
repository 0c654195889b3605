/*
 * Gesture callbacks for dragging the palet: onDown stores the touch point in touchX/touchY, and
 * onScroll moves activeView by the distance from it while canMove is set.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.GestureDetector;
import android.view.MotionEvent;

class BasePaletGestureListener extends GestureDetector.SimpleOnGestureListener {

    final BasePalet palet;

    BasePaletGestureListener(BasePalet palet) {
        this.palet = palet;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        palet.touchX = motionEvent.getX();
        palet.touchY = motionEvent.getY();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        // Drag the palet by the offset from the touch-down point
        int left = palet.activeView.getLeft() + ((int) (motionEvent2.getX() - palet.touchX));
        // Example: with top 200, touchY 30 and a current y of 45, the new top is 215; the X axis
        // works the same way.
        int top = palet.activeView.getTop() + ((int) (motionEvent2.getY() - palet.touchY));
        if (palet.canMove) {
            palet.setPosition(left, top);
        }
        return true;
    }
}
