/*
 * Turns touch gestures on the landscape thumbnail view into selection, horizontal drag scrolling,
 * flings and long clicks by reading and writing the view's fields directly. onDown either stops a
 * running fling or selects the touched item. onScroll and onFling act only when the view is ready,
 * no long press is active, content overflows and the motion is mostly horizontal. Taps are handed
 * to the view's handleTap.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.welrirel.exapps.thumbnailview.gallery.scroller.FlingScroller;

/** ジェスチャー検出用リスナー */
class LandGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ThumbnailViewLand view;

    LandGestureListener(ThumbnailViewLand view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Touches are ignored before the view is ready, and also while a reversed short list is
        // auto-scrolling.
        if (view.isReady() == false || (view.reversed == true &&
                view.shortList == true && view.autoScrolling == true)) {
            return false;
        }
        // A touch during a running fling only stops it and returns false, so that touch selects
        // nothing.
        if (view.flingScroller != null && view.flingScroller.isFinished() == false) {
            view.flingScroller.setFinished(true);
            return false;
        } else {
            int index = view.indexAt(e.getX(), e.getY());
            boolean inBounds = view.isItemVisible(index);
            // The raw index becomes the selection only if checkIndex's adjusted value lies in
            // 0..itemCount-1 and the item is visible; otherwise selection is cleared with -1.
            int adj = view.checkIndex(index);
            if (adj >= 0 && adj < view.itemCount && inBounds) {
                view.setSelectedIndex(index);
            } else {
                view.setSelectedIndex(-1);
            }
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Vertical-dominant motions are rejected: a move from (0,0) to (10,30) has a vertical
        // distance of 30, more than the horizontal 10, so it returns false.
        if (view.isReady() == false || view.touchActive == true || view.hasOverflow() == false ||
                Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
            return false;
        }
        // Velocity is clamped to plus or minus 2500, so 4000 becomes 2500 and -3000 becomes -2500.
        if (velocityX > 2500.0F) {
            velocityX = 2500.0F;
        } else if (velocityX < -2500.0F) {
            velocityX = -2500.0F;
        }
        view.autoScrolling = false;
        view.setSelectedIndex(-1);
        // Each fling gets a new scroller with the current page metrics. The negated X velocity is
        // used between scrollX 0 and maxScrollX, and computeScroll is then called at once.
        view.flingScroller = new FlingScroller(view.getContext());
        view.flingScroller.setPageMetrics(view.layout, view.getWidth(),
                view.cellWidth, view.visibleColumnCount);
        view.flingScroller.fling(view.getScrollX(), 0, -(int)velocityX, 0, 0, view.maxScrollX, 0, 0);
        view.computeScroll();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (view.isReady() == false || view.autoScrolling == true) {
            // スクロール中は動作させない
            return;
        }
        // While touchActive stays set, onScroll and onFling return false.
        view.touchActive = true;
        view.performLongClick();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (view.isReady() == false || view.touchActive == true || view.hasOverflow() == false ||
                Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
            return false;
        }
        view.preferRight = true;
        // A value of -1 means no drag is recorded. The first scroll event stores the starting
        // scrollX in pendingRightScroll, and also in dragStartScroll if that is still unset.
        if (view.pendingRightScroll == -1) {
            view.pendingRightScroll = view.getScrollX();
            if (view.dragStartScroll == -1) {
                view.dragStartScroll = view.pendingRightScroll;
            }
        }
        view.setSelectedIndex(-1);
        view.scrollBy((int)distanceX, 0);
        view.invalidate();
        // hitRightEdge is false after a positive distanceX, when scrollX grew, and true otherwise,
        // including a distance of zero.
        if (distanceX > 0) {
            view.hitRightEdge = false;
        } else {
            view.hitRightEdge = true;
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return view.handleTap(e);
    }

}
