/*
 * Turns finger drags on the book view into line scrolls after first offering each touch to the
 * owner's own touch listener. Touches that listener does not take are scrolled here and passed to
 * the gesture detector. Every touch is reported as consumed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

class XmdfTouchScrollListener implements View.OnTouchListener {
    private float currentPosition = 0.0f;
    private float touchStart = 0.0f;
    private float moveDelta = 0.0f;
    final SearchResultXMDFView owner;

    XmdfTouchScrollListener(SearchResultXMDFView searchResultXMDFView) {
        this.owner = searchResultXMDFView;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.owner.touchListener == null || !this.owner.touchListener.onTouch(view, motionEvent)) {
            if (motionEvent.getAction() == 0) {
                this.touchStart = motionEvent.getY();
                // With the direction flag set, the negated X is tracked instead of Y, so the same
                // logic works along the horizontal axis.
                if (this.owner.direction) {
                    this.touchStart = -motionEvent.getX();
                }
            } else if (2 == motionEvent.getAction()) {
                this.currentPosition = motionEvent.getY();
                if (this.owner.direction) {
                    this.currentPosition = -motionEvent.getX();
                }
                this.moveDelta = this.touchStart - this.currentPosition;
                // Each move of more than 50 px from the anchor scrolls one line and moves the
                // anchor. From y=500, moves at 449 and then 398 each scroll a line down.
                if (50.0f < Math.abs(this.moveDelta)) {
                    if (0.0f < this.moveDelta) {
                        this.owner.drawView.getKeyController().pressLineDownKey(false, false);
                    } else {
                        this.owner.drawView.getKeyController().pressLineUpKey(false, false);
                    }
                    this.touchStart = this.currentPosition;
                }
            } else {
                // Up, cancel and any other action reset the anchor to 0.
                this.touchStart = 0.0f;
            }
            this.owner.gestureDetector.onTouchEvent(motionEvent);
            return true;
        }
        return true;
    }
}
