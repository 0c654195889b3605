/*
 * A gesture listener for the dictionary list. A confirmed single tap, a double tap or a long press
 * confirms the current selection, and scrolls are consumed without effect.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DictListGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final XmdfDictListView view;

    DictListGestureListener(final XmdfDictListView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        this.view.confirmSelection();
        return true;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        // A long press confirms only while the view's pendingFlag is clear; taps confirm
        // regardless of it.
        if (!this.view.pendingFlag) {
            this.view.confirmSelection();
        }
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // Returning true marks scroll gestures as handled even though nothing moves.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        this.view.confirmSelection();
        return true;
    }
}
