/*
 * Routes touches on the view first to the selection controller, and otherwise to book-item hit
 * testing and the gesture controller. Every path returns true, so the event is always consumed,
 * and exceptions and out-of-memory errors are reported through view.onError rather than thrown.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.xmdf.BookItem;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class TouchHandler implements View.OnTouchListener {

    final XMDFView view;

    TouchHandler(XMDFView xmdfView) {
        this.view = xmdfView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Until a selection controller exists, touches are consumed and ignored.
        if (this.view.selectModeController == null) {
            return true;
        }
        try {
            // Action 0 is ACTION_DOWN; touchDown is set before any other handling.
            if (motionEvent.getAction() == 0) {
                this.view.touchDown = true;
            }
            // Gestures run when the view is busy or the selection controller does not take the
            // event; while busy, the controller is not called at all.
            if (this.view.isBusy() || !this.view.selectModeController.onTouchEvent(motionEvent)) {
                if (this.view.allViewInfo.isAllView()) {
                    handleBookItemTouch(view, motionEvent);
                }
                // While not ready or masked, only ACTION_UP (1) reaches the gesture controller, so
                // a started gesture can still finish.
                if ((!this.view.isReady || this.view.isMasked) && 1 != motionEvent.getAction()) {
                    return true;
                }
                this.view.gestureController.handleTouch(motionEvent);
                return true;
            }
            if (!this.view.selectModeController.isSelectMode()) {
                return true;
            }
            // When selection took the event in selection mode, the gesture controller is reset so
            // no gesture continues alongside it.
            this.view.gestureController.reset();
            return true;
        } catch (Exception e) {
            this.view.onError(e);
        } catch (OutOfMemoryError e) {
            // Out-of-memory errors are wrapped with code 76426 so they reach onError like
            // exceptions.
            this.view.onError(new XmdfException2(76426, e));
        }
        return true;
    }

    private boolean handleBookItemTouch(View view, MotionEvent motionEvent) throws XmdfException2 {
        int indexFromPoint;
        int itemIndex;
        if (motionEvent.getAction() == 0) {
            // On down, the item under the finger is remembered and its outline drawn; -1 means no
            // item and nothing changes.
            if (this.view.isBusy() || (indexFromPoint = this.view.allViewInfo.getBookItemIndexFromPoint((int) motionEvent.getX(), (int) motionEvent.getY())) == -1) {
                return true;
            }
            this.view.allViewInfo.setBookItemIndex(indexFromPoint);
            BookItem bookItem = this.view.allViewInfo.getBookItem(indexFromPoint);
            if (this.view.polygonView != null && bookItem != null) {
                this.view.polygonView.drawPolygon(bookItem.getXPoints(), bookItem.getYPoints());
            }
        } else if (motionEvent.getAction() == 1 && !this.view.isBusy() && (itemIndex = this.view.allViewInfo.getBookItemIndexFromPoint((int) motionEvent.getX(), (int) motionEvent.getY())) != -1 && itemIndex == this.view.allViewInfo.getBookItemIndex()) {
            this.view.selectItem(this.view.allViewInfo.getBookItemIndex());
        }
        return true;
    }
}
