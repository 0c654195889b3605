/*
 * Turns gestures on the search-result book view into reader actions. A fling becomes line scrolls
 * in proportion to its speed along one axis, chosen by the owner's direction flag. A confirmed
 * single tap asks the pointer controller what lies under the finger and, for effect events, shows
 * the effect icon there and acts on the event kind. Other gestures are left unhandled.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.PointerController;

class XmdfGestureListener extends GestureDetector.SimpleOnGestureListener {
    private float velocity;
    private int flingSteps;
    final SearchResultXMDFView owner;

    XmdfGestureListener(SearchResultXMDFView searchResultXMDFView) {
        this.owner = searchResultXMDFView;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        // With the direction flag set, the negated horizontal speed is used instead, so a fling to
        // the left counts as positive, like a downward fling.
        this.velocity = velocityY;
        if (this.owner.direction) {
            this.velocity = -velocityX;
        }
        // One step per 500 px/s, truncated: a speed of 1700 gives 3 line presses, and anything
        // under 500 gives none, though the fling still returns true.
        this.flingSteps = (int) Math.abs(this.velocity / 500.0f);
        for (int i = 0; i < this.flingSteps; i++) {
            if (0.0f < this.velocity) {
                this.owner.drawView.getKeyController().pressLineUpKey(false, false);
            } else {
                this.owner.drawView.getKeyController().pressLineDownKey(false, false);
            }
        }
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        boolean handled = false;
        Point point = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
        PointerController pointerController = this.owner.drawView.getPointerController();
        if (pointerController != null) {
            // The event kind is a bit set, and the checks below test single bits in order. When
            // several are set, 0x200 wins over 0x80, and 0x80 wins over 0x20.
            long eventKind = pointerController.getPointerStatus(point).getEventKind();
            if (EventExecInfo.isEffectEvent(eventKind)) {
                this.owner.effectIconView.showAt(point.x, point.y);
                // For 0x200 the pointer is released, the book view is resumed and the direction
                // flag is refreshed from the font info. If the content type is 2, an alert with
                // code 78022 is also raised.
                if ((eventKind & 0x200L) == 512L) {
                    this.owner.drawView.releasePointer(point);
                    this.owner.drawView.resumeBookView();
                    this.owner.direction = this.owner.drawView.getFontInfo().getDirection();
                    if (this.owner.drawView.getContentsType() == 2 && this.owner.contentEventListener != null) {
                        this.owner.contentEventListener.onShowAlertDialog(78022, this.owner.searchFlowClickListener, 1);
                    }
                    handled = true;
                } else if ((eventKind & 0x80L) == 128L) {
                    this.owner.drawView.releasePointer(point);
                    this.owner.drawView.resumeBookView();
                    handled = true;
                } else if ((eventKind & 0x20L) == 32L) {
                    this.owner.drawView.releasePointer(point);
                    handled = true;
                } else if (this.owner.contentEventListener != null) {
                    this.owner.contentEventListener.onShowAlertDialog(78024, this.owner.searchFlowClickListener, 1);
                }
            }
        }
        // True only when one of the three bits matched. A null pointer controller or a non-effect
        // event also gives false.
        return handled;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
}
