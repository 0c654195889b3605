/*
 * Feeds touches to the palet's gestureDetector only while canMove is set. The detector's result is
 * returned only for a non-clickable view, so a clickable view still gets its normal click
 * handling.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.MotionEvent;
import android.view.View;

class BasePaletMinButtonTouchListener implements View.OnTouchListener {

    final BasePalet palet;

    BasePaletMinButtonTouchListener(BasePalet palet) {
        this.palet = palet;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = false;
        boolean gestureHandled = palet.canMove ? palet.gestureDetector.onTouchEvent(motionEvent) : false;
        if (!view.isClickable()) {
            handled = gestureHandled;
        }
        return handled;
    }
}
