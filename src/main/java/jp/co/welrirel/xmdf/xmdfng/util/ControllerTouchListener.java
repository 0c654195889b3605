/*
 * Routes the gesture callbacks of the owner's GestureHandler into TouchController. Single-touch
 * callbacks (gesture start and end, scroll, fling, drag, swipe) pass only when the owner has a
 * PageViewer and canHandleTouch() holds. Page-turn directions, and any event while a turn is in
 * TOUCH_DOWN, go to the owner's page-turn methods; the rest go to pageListener. Multi-touch
 * callbacks go to touchFilter. When it consumes one, gestureUsed is set, which keeps
 * canHandleTouch() false (unless doubleTapPending) until the next ACTION_DOWN clears it in
 * onTouchEvent.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.graphics.Point;
import android.view.MotionEvent;

class ControllerTouchListener extends NoOpGestureCallback {
    final TouchController owner;

    ControllerTouchListener(TouchController controller) {
        this.owner = controller;
    }

    @Override
    public void onGestureStart(MotionEvent e, int direction) {
        if (owner.callback != null && owner.canHandleTouch()) {
            // MotionEvent.obtain makes a copy that stays usable after this callback returns.
            // classifyZone, startSwipe and isTapInsideBounds read its x to choose the screen half
            // and apply the edge margins. It is stored even for page-turn directions.
            owner.lastEvent = MotionEvent.obtain(e);
            if (!owner.callback.isPageTurnGesture(direction)) {
                // While a turn is in progress, non-turn gestures are not forwarded.
                if (owner.touchState != TouchController.TOUCH_DOWN) {
                    if (owner.pageListener != null) {
                        owner.pageListener.onGestureStart(e, direction);
                    }
                }
            }
        }
    }
    
    @Override
    public boolean onMultiTouchStart(MotionEvent event) {
        boolean consumed = false;
        // Multi-touch needs only isInputAllowed(), not canHandleTouch(), so a later pinch or
        // rotation still reaches the filter after gestureUsed is set; isMultiTouchBlocked lets the
        // viewer refuse it.
        if (owner.callback != null && owner.isInputAllowed() && !owner.callback.isMultiTouchBlocked()) {
            if (owner.touchFilter != null) {
                consumed = owner.touchFilter.onMultiTouchStart(event);
                // OR-ing keeps the flag set once any multi-touch callback in this touch sequence
                // is consumed; a later false result does not clear it.
                owner.gestureUsed |= consumed;
            }
        }
        return consumed;
    }

    @Override
    public boolean onScroll(MotionEvent e, int distance, int direction) {
        if (owner.callback != null && owner.canHandleTouch()) {
            if (!owner.callback.isPageTurnGesture(direction)) {
                if (owner.touchState != TouchController.TOUCH_DOWN) {
                    if (owner.pageListener != null) {
                        return owner.pageListener.onScroll(e, distance, direction);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onRotateCounterClockwise(MotionEvent event, int distance, int diff, Point point) {
        boolean consumed = false;
        if (owner.callback != null && owner.isInputAllowed() && !owner.callback.isMultiTouchBlocked()) {
            if (owner.touchFilter != null) {
                consumed = owner.touchFilter.onRotateCounterClockwise(event, distance, diff, point);
                owner.gestureUsed |= consumed;
            }
        }
        return consumed;
    }
    
    @Override
    public boolean onScale(MotionEvent 
    		event, int distance, Point point) {
        boolean consumed = false;
        if (owner.callback != null && owner.isInputAllowed() && !owner.callback.isMultiTouchBlocked()) {
            if (owner.touchFilter != null) {
                consumed = owner.touchFilter.onScale(event, distance, point);
                owner.gestureUsed |= consumed;
            }
        }
        return consumed;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY, int direction) {
        if (owner.callback != null && owner.canHandleTouch()) {
            // A fling turns the page only when the tracker's own direction is also a horizontal
            // swipe (2 or 3). While a turn is already TOUCH_DOWN, every fling goes to
            // handleSingleTouch with the release event e2.
            if ((owner.callback.isPageTurnGesture(direction)
                    && owner.isSwipeAction(owner.touchTracker.getDirection()))
                    || owner.touchState == TouchController.TOUCH_DOWN) {
                return owner.handleSingleTouch(e2, direction);
            }
            if (owner.pageListener != null) {
                return owner.pageListener.onFling(e1, e2, velocityX, velocityY, direction);
            }
        } else {
            // When input is blocked, a fling over an overlay is saved as a pending tap action for
            // consumeTapState; the next onTouchEvent clears it again.
            if (owner.hasOverlay) {
                owner.setTapState(direction);
            }
        }
        return false;
    }

    @Override
    public void onGestureEnd(MotionEvent e, int direction) {
        if (owner.callback != null && owner.canHandleTouch()) {
            owner.lastEvent = MotionEvent.obtain(e);
            if (!owner.callback.isPageTurnGesture(direction)) {
                if (owner.touchState != TouchController.TOUCH_DOWN) {
                    if (owner.pageListener != null) {
                        owner.pageListener.onGestureEnd(e, direction);
                    }
                }
            }
        }
    }

    @Override
    public boolean onMultiTouchEnd(MotionEvent event) {
        boolean consumed = false;
        if (owner.callback != null && owner.isInputAllowed() && !owner.callback.isMultiTouchBlocked()) {
            if (owner.touchFilter != null) {
                consumed = owner.touchFilter.onMultiTouchEnd(event);
                owner.gestureUsed |= consumed;
            }
        }
        return consumed;
    }

    @Override
    public boolean onRotateClockwise(MotionEvent event, int distance, int diff, Point point) {
        boolean consumed = false;
        if (owner.callback != null && owner.isInputAllowed() && !owner.callback.isMultiTouchBlocked()) {
            if (owner.touchFilter != null) {
                consumed = owner.touchFilter.onRotateClockwise(event, distance, diff, point);
                owner.gestureUsed |= consumed;
            }
        }
        return consumed;
    }

    @Override
    public boolean onDragMove(MotionEvent event, int direction) {
        if (owner.callback != null && owner.canHandleTouch()) {
            if (owner.callback.isPageTurnGesture(direction) || owner.touchState == TouchController.TOUCH_DOWN) {
                // With tap=false, dispatchTouch in mode 1 only starts a swipe while no turn is
                // running, and in mode 2 moves the running animation to the event point; it
                // returns true while the turn is TOUCH_DOWN.
                return owner.dispatchTapEvent(event, direction);
            }
            if (owner.pageListener != null) {
                return owner.pageListener.onDragMove(event, direction);
            }
        }
        return false;
    }

    @Override
    public boolean onDragStart(MotionEvent event, int direction) {
        if (owner.callback != null && owner.canHandleTouch()) {
            if (owner.callback.isPageTurnGesture(direction) || owner.touchState == TouchController.TOUCH_DOWN) {
                return owner.startSwipe(event, direction);
            }
            if (owner.pageListener != null) {
                return owner.pageListener.onDragStart(event, direction);
            }
        }
        return false;
    }

    @Override
    public void onDragEnd(MotionEvent e, int direction) {
        if (owner.callback != null && owner.canHandleTouch()) {
            if (owner.callback.isPageTurnGesture(direction) || owner.touchState == TouchController.TOUCH_DOWN) {
                // forwardTouch is the tap=true path of dispatchTouch, which can end a mode-1 flip
                // at the release point or clear a mode-2 drawing; its result is ignored here.
                owner.forwardTouch(e);
            } else if (owner.pageListener != null) {
                owner.pageListener.onDragEnd(e, direction);
            }
        }
    }

    @Override
    public boolean onSwipe(MotionEvent e, int dir) {
        boolean consume = false;
        if (owner.callback != null && owner.canHandleTouch()) {
            if (owner.callback.isPageTurnGesture(dir) || owner.touchState == TouchController.TOUCH_DOWN) {
                // In scrollMode 1 a swipe navigates at once. classifyZone returns 2 for the next
                // page, so with ZONE_RIGHT a direction-3 swipe goes forward and direction 2 goes
                // back. In other modes the drag callbacks carry the turn, and this branch always
                // returns false.
                if (owner.scrollMode == 1) {
                    int zone = owner.classifyZone(dir);
                    if (zone != 0) {
                        boolean next = zone == 2;
                        owner.tryNavigate(next);
                    }
                }
            } else if (owner.pageListener != null) {
                consume = owner.pageListener.onSwipe(e, dir);
            }
        }
        return consume;
    }
}
