package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.xmdf.BookItem;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * Always consumes the touch; errors, including out-of-memory, are reported instead of thrown.
 */
class TouchHandler implements View.OnTouchListener {

    final XMDFView view;

    TouchHandler(XMDFView xmdfView) {
        this.view = xmdfView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.view.selectionHandler == null) {
            return true;
        }
        try {
            // Action 0 is ACTION_DOWN; the flag is set before any routing decision.
            if (motionEvent.getAction() == 0) {
                this.view.touchDown = true;
            }
            // Touches that the selection handler does not take go to book-item picking and then to
            // gestures; while disabled or waiting, only ACTION_UP (1) gets through.
            if (this.view.isTurnBlocked() || !this.view.selectionHandler.handleTouch(motionEvent)) {
                if (this.view.bookAllViewInfo.isAllView()) {
                    handleBookItemTouch(view, motionEvent);
                }
                if ((!this.view.bookmarkEnabled || this.view.isBindingWaiting) && 1 != motionEvent.getAction()) {
                    return true;
                }
                this.view.gestureHandler.handleTouch(motionEvent);
                return true;
            }
            // A touch the selection handled resets the gesture state only when the handler asks
            // for it.
            if (!this.view.selectionHandler.needsGestureReset()) {
                return true;
            }
            this.view.gestureHandler.reset();
            return true;
        } catch (Exception e) {
            this.view.reportError(e);
        } catch (OutOfMemoryError e) {
            this.view.reportError(new XmdfException2(76426, e));
        }
        return true;
    }

    /**
     * Highlights an item on down and selects it on up only if the up lands on the same item; -1
     * means no item under the point.
     */
    private boolean handleBookItemTouch(View view, MotionEvent motionEvent) throws XmdfException2 {
        int indexFromPoint;
        int itemIndex;
        if (motionEvent.getAction() == 0) {
            if (this.view.isTurnBlocked() || (indexFromPoint = this.view.bookAllViewInfo.getBookItemIndexFromPoint((int) motionEvent.getX(), (int) motionEvent.getY())) == -1) {
                return true;
            }
            this.view.bookAllViewInfo.setBookItemIndex(indexFromPoint);
            BookItem bookItem = this.view.bookAllViewInfo.getBookItem(indexFromPoint);
            if (this.view.bookItemPolygon != null && bookItem != null) {
                this.view.bookItemPolygon.drawPolygon(bookItem.getXPoints(), bookItem.getYPoints());
            }
        } else if (motionEvent.getAction() == 1 && !this.view.isTurnBlocked() && (itemIndex = this.view.bookAllViewInfo.getBookItemIndexFromPoint((int) motionEvent.getX(), (int) motionEvent.getY())) != -1 && itemIndex == this.view.bookAllViewInfo.getBookItemIndex()) {
            XMDFView.selectBookItem(this.view, this.view.bookAllViewInfo.getBookItemIndex());
        }
        return true;
    }
}
