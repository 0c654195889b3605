/*
 * Turns raw touch events into page turns, pager scrolls and tap callbacks for a page viewer.
 * onTouchEvent feeds every event to a GestureHandler, whose callbacks land in
 * ControllerTouchListener, and to a MenuGestureDetector, whose callbacks land in GestureForwarder;
 * both act on this object's package fields. A turn sets touchState to TOUCH_DOWN and drives the
 * RenderCallback, while the PageViewer says whether a page exists. Failing that, the pager is
 * scrolled or an end-of-content message is shown. The fields busy, enabled and gestureUsed gate
 * all input through isInputAllowed and canHandleTouch.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderState;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuGestureDetector;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;

public class TouchController {
    public static final int TAP_NONE = 0;

    public static final int TAP_ACTIVE = 1;

    private static final boolean TRACE_ENABLED = false;

    static final int TOUCH_NONE = 0;

    static final int TOUCH_DOWN = 1;

    private static final int TOUCH_UP = 2;

    private static final int ZONE_LEFT = 0;

    private static final int ZONE_RIGHT = 1;

    private static final int ACTION_NONE = 0;

    private static final int ACTION_PREV = 1;

    private static final int ACTION_NEXT = 2;

    private static final int EDGE_MARGIN = 200;

    /**
     * Set when a turn or scroll is started, or when a tap ends one; while true, isInputAllowed()
     * is false, so gestures and consumeTapState do nothing.
     */
    boolean busy = false;

    /**
     * Set by ControllerTouchListener when touchFilter consumes a multi-touch event; cleared on
     * each ACTION_DOWN.
     */
    boolean gestureUsed = false;

    /**
     * When true, a fling that arrives while input is blocked is saved in pendingAction.
     */
    boolean hasOverlay = false;

    private View targetView = null;

    PageViewer callback = null;

    private ViewMoveListener pager = null;

    /* package */MultiTouchListener touchFilter = null;

    /* package */GestureCallback pageListener = null;

    private ContentEventListener contentListener = null;

    /* package */GestureDetector.OnDoubleTapListener doubleTapListener = null;

    /* package */GestureDetector.OnGestureListener gestureListener = null;

    /* package */GestureHandler touchTracker = null;

    private RenderCallback pageView = null;

    /**
     * Handed to pageView in attachView; isTapInsideBounds reads its rectangles.
     */
    private RenderState viewListener = new ViewerDelegate(this);

    private MenuGestureDetector gestureDetector = null;

    private Context context = null;

    /**
     * Reloaded from callback.isTouchEnabled() at each ACTION_DOWN. disableInput clears it, so a
     * disable lasts until the next touch starts.
     */
    private boolean enabled = true;

    private boolean flipEnabled = false;

    /**
     * Cleared at the start of every onTouchEvent before the detectors run, so after the call it
     * holds only what that event set.
     */
    private int pendingAction = ACTION_NONE;

    private int tapZone = ZONE_RIGHT;

    private boolean doubleTapPending = false;

    private int pageDirection = 0;

    /* package */int scrollMode;

    /* package */int touchState = TOUCH_NONE;

    /* package */MotionEvent lastEvent;

    private NoOpGestureCallback eventDispatcher = new ControllerTouchListener(this);

    private GestureDetector.SimpleOnGestureListener gestureForwarder = new GestureForwarder(this);

    public TouchController(Context context, PageViewer callback) {
        this.callback = callback;
        this.touchTracker = new GestureHandler(context, this.eventDispatcher);
        this.gestureDetector = new MenuGestureDetector(context, this.gestureForwarder);
        this.context = context;
    }

    /* package */boolean handleSingleTouch(MotionEvent e, int direction) {
        // Used for a fling. In mode 2 with a drawing shown, zone 1 with the render view attached,
        // or zone 2 without it, recycles the view before the release is handled as a tap by
        // dispatchTouch.
        if (pageView == null || callback == null || viewListener == null) {
            return false;
        }
        if (pageView.getMode() == 2 && pageView.isDrawing()) {
            int zone = classifyZone(direction);
            if (zone != 0) {
                if ((pageView.isAttached() && zone == 1)
                        || (!pageView.isAttached() && zone == 2)) {
                    pageView.recycle();
                }
            }
            return dispatchTouch(e, ACTION_NONE, true);
        } else {
            if (pageView.getMode() == 1) {
                int zone = classifyZone(direction);
                if (zone != 0) {
                    // A fling during a running flip-enabled turn sets busy and moves the flip to
                    // the release point instead of starting a new navigation.
                    if (touchState == TOUCH_DOWN && flipEnabled) {
                        busy = true;
                        pageView.setOffset(e.getX(), e.getY());
                        return true;
                    }
                    // Otherwise zone 2 navigates to the next page and zone 1 to the previous one.
                    return tryNavigate(zone == 2);
                }
            }
        }
        return false;
    }

    /**
     * tap tells a finishing event (drag end, fling) from a drag move; action is only used to start
     * a swipe.
     */
    private boolean dispatchTouch(MotionEvent e, int action, boolean tap) {
        if (pageView != null) {
            if (pageView.getMode() == 1) {
                if (touchState == TOUCH_NONE && !tap) {
                    startSwipe(e, action);
                } else if (touchState == TOUCH_DOWN) {
                    // In mode 1 a tap ends a flip-enabled turn, except in scrollMode 1: input is
                    // disabled until the next touch, busy is set and the page is released at the
                    // event point.
                    if (flipEnabled && tap && scrollMode != 1) {
                        disableInput();
                        pageView.setOffset(e.getX(), e.getY());
                        touchState = TOUCH_NONE;
                        busy = true;
                    }
                }
            } else if (pageView.getMode() == 2) {
                if (pageView.isDrawing()) {
                    if (tap) {
                        disableInput();
                        pageView.clear();
                        touchState = TOUCH_NONE;
                        busy = true;
                    }
                    // Runs for moves and taps alike while drawing, so the animation follows the
                    // finger and ends at the release point.
                    pageView.setAnimation(pageView.isAttached(), pageView.getEffectMode(), e.getX(),
                            e.getY());
                }
            }
        }
        // Read after the changes above, so a tap that ends the turn yields false and a move that
        // starts one through startSwipe yields true.
        return touchState == TOUCH_DOWN ? true : false;
    }

    private boolean dispatchGesture(boolean next, MotionEvent e) {
        // isForward() == next maps a screen direction to a content direction: with normal
        // direction next=true asks hasPage(true), with a reversed direction it asks
        // hasPage(false).
        boolean changed = isForward() == next;
        boolean touchDone = false;
        if (pageView != null && callback != null && scrollMode != 1) {
            if (callback.hasPage(changed) && e != null) {
                if (callback != null) {
                    callback.onPageTurnStart(changed);
                }
                // Unlike tryTurnPage, busy stays false here so the following drag moves still pass
                // isInputAllowed and reach dispatchTouch.
                touchState = TOUCH_DOWN;
                if (flipEnabled) {
                    pageView.setEnabled(flipEnabled);
                }
                // The event point is where the animation starts; in ZONE_LEFT startSwipe passes
                // the gesture-start event instead of the current one.
                pageView.setAnimation(!next, scrollMode, e.getX(), e.getY());
                touchDone = true;
            }
        }
        return touchDone;
    }

    /**
     * Returns 0 when the action is no page swipe, otherwise 1 or 2 for the two turn directions.
     */
    /* package */int classifyZone(int action) {
        // Example: with ZONE_RIGHT, action 2 gives 1 and action 3 gives 2. With ZONE_LEFT on a
        // 1080-pixel-wide view, a last event at x=300 (left of 540) gives 1 and one at x=700 gives
        // 2; lastEvent must already be set.
        if (isSwipeAction(action)) {
            if (tapZone == ZONE_LEFT) {
                if (targetView != null) {
                    int cord_x = targetView.getWidth() / 2;
                    if (lastEvent.getX() < cord_x) {
                        return 1;
                    }
                }
            } else if (tapZone == ZONE_RIGHT) {
                if (2 == action) {
                    return 1;
                }
            }
            return 2;
        }
        return 0;
    }

    /**
     * Completes a page-turn touch at the event position.
     *
     * @param e the incoming touch event
     * @return true if a page turn is still in progress
     */
    /* package */boolean forwardTouch(MotionEvent e) {
        return dispatchTouch(e, ACTION_NONE, true);
    }

    /**
     * Starts a swipe gesture at the given event coordinates.
     *
     * @param e the touch event that triggered the swipe
     * @param dir gesture direction constant
     * @return true if the swipe was dispatched
     */
    /* package */final boolean startSwipe(MotionEvent e, int dir) {
        boolean handled = false;
        // Swipes that start within EDGE_MARGIN pixels of an edge are ignored: direction 3 near the
        // left edge, direction 2 near the right. Example: on a 1080-pixel view, a direction-2
        // swipe with its last event at x=900 is dropped because 880 <= 900. lastEvent and
        // targetView must be set.
        if (!(lastEvent.getX() <= EDGE_MARGIN && dir == 3)) {
            if (!(targetView.getWidth() - EDGE_MARGIN <= lastEvent.getX() && dir == 2)) {
                if (pageView != null) {
                    if (canHandleTouch()) {
                        int zone = classifyZone(dir);
                        if (zone != 0) {
                            // In ZONE_LEFT the turn starts at the recorded gesture-start point,
                            // the one isTapInsideBounds checks; otherwise it starts at the current
                            // drag event.
                            MotionEvent source = tapZone == ZONE_LEFT ? lastEvent : e;
                            boolean next = zone == 2;
                            if (canNavigate(isForward() == next)) {
                                handled = dispatchGesture(next, source);
                            }
                        }
                    }
                }
            }
        }
        return handled;
    }

    /* package */boolean setTapState(int action) {
        boolean changed = true;
        // Direction 2 saves ACTION_PREV and direction 3 ACTION_NEXT; any other direction clears
        // the saved action and returns false.
        if (isSwipeAction(action)) {
            pendingAction = ACTION_NEXT;
            if (2 == action) {
                pendingAction = ACTION_PREV;
            }
        } else {
            pendingAction = ACTION_NONE;
            changed = false;
        }
        return changed;
    }

    /* package */final boolean dispatchTapEvent(MotionEvent e, int action) {
        return dispatchTouch(e, action, false);
    }

    /**
     * Checks whether the given gesture id represents a horizontal swipe.
     *
     * @param action gesture id
     * @return true if swipe action
     */
    /* package */boolean isSwipeAction(int action) {
        return 2 == action || 3 == action;
    }

    /**
     * Determines whether touches should currently reach the gesture detectors.
     *
     * @return true if tap handling is allowed
     */
    /* package */final boolean canHandleTouch() {
        // While doubleTapPending is set, a consumed multi-touch gesture no longer blocks
        // single-touch handling.
        return doubleTapPending ? isInputAllowed() : !gestureUsed && isInputAllowed();
    }

    /**
     * Requests navigation in the given direction.
     *
     * @param direction gesture direction
     * @return true if navigation was started
     */
    /* package */final boolean tryNavigate(boolean direction) {
        // canTurnPage is asked about the content direction. If the viewer has no page there,
        // showEndOfContent tries the pager and otherwise reports the end; it gets the unmapped
        // direction and maps it itself.
        if (callback != null && callback.canTurnPage(isForward() == direction)) {
            if (tryTurnPage(direction)) {
                return true;
            } else {
                return showEndOfContent(direction);
            }
        }
        return false;
    }

    /**
     * Indicates whether gestures are allowed to start an action.
     *
     * @return true if input is still enabled
     */
    /* package */final boolean isInputAllowed() {
        return enabled && !busy && !EffectController.isEnabled();
    }

    private boolean tryTurnPage(boolean direction) {
        boolean started = false;
        boolean changed = isForward() == direction;
        if (pageView != null && callback != null) {
            boolean callbackTriggered = callback.hasPage(changed);
            if (callbackTriggered) {
                if (callback != null) {
                    callback.onPageTurnStart(changed);
                }
                // busy blocks further gestures for the whole turn; setLayer gets the inverted
                // direction, as setAnimation does in dispatchGesture.
                touchState = TOUCH_DOWN;
                busy = true;
                if (flipEnabled) {
                    pageView.setEnabled(flipEnabled);
                }
                pageView.setLayer(!direction, scrollMode);
                started = true;
            }
        }
        return started;
    }

    private boolean isTapInsideBounds() {
        // Only ZONE_LEFT checks anything, and only for a gesture that began in the left half of
        // the view; every other case counts as inside.
        if (tapZone == ZONE_LEFT) {
            if (targetView != null) {
                MotionEvent e = null;
                int cord_x = targetView.getWidth() / 2;
                if (lastEvent.getX() < cord_x) {
                    e = lastEvent;
                }
                Rect rectA = viewListener.getRectA();
                if (e != null) {
                    if (viewListener.isReady()) {
                        Rect rectB = viewListener.getRectB();
                        Rect rectC = viewListener.getRectC();
                        // An empty B (0x0) leaves only C, widened to the left by its own width: C
                        // from x=500 to x=800 becomes 200 to 800. An empty C is widened right in
                        // the same way. With both present the point must lie in either one. Edges
                        // count as inside, and the Rect objects returned by viewListener are
                        // changed.
                        if (rectB.width() == 0 && rectB.height() == 0) {
                            rectC.left -= rectC.width();
                            if (e.getX() < rectC.left || e.getY() < rectC.top
                                    || e.getX() > rectC.right || e.getY() > rectC.bottom) {
                                return false;
                            }
                        } else if (rectC.width() == 0 && rectC.height() == 0) {
                            rectB.right += rectB.width();
                            if (e.getX() < rectB.left || e.getY() < rectB.top
                                    || e.getX() > rectB.right || e.getY() > rectB.bottom) {
                                return false;
                            }
                        } else {
                            if ((e.getX() < rectB.left || e.getY() < rectB.top
                                    || e.getX() > rectB.right || e.getY() > rectB.bottom)
                                    && (e.getX() < rectC.left || e.getY() < rectC.top
                                            || e.getX() > rectC.right || e.getY() > rectC.bottom)) {
                                return false;
                            }
                        }
                    } else {
                        // Before the viewer reports ready, the single rectangle A is used.
                        if (e.getX() < rectA.left || e.getY() < rectA.top
                                || e.getX() > rectA.right || e.getY() > rectA.bottom) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean tryScrollPage(boolean direction) {
        boolean started = false;
        // direction is already a content direction here, and true means moveNext; busy is set once
        // the move is requested.
        if (pager != null && callback != null && canScrollBy(direction)) {
            started = true;
            if (callback != null) {
                callback.onPageScroll();
            }
            if (direction) {
                pager.moveNext();
            } else {
                pager.movePrevious();
            }
            busy = true;
        }
        return started;
    }

    private boolean canNavigate(boolean direction) {
        // The direction is already mapped by isForward() and reaches canDragPage unchanged.
        return callback != null && canHandleTouch() && isTapInsideBounds()
                && callback.canDragPage(direction);
    }

    private boolean showEndOfContent(boolean direction) {
        boolean started = false;
        // The screen direction is mapped again with isForward(). If the pager cannot move, forward
        // gets the content-end listener and backward a start-of-content toast, and
        // pageView.start() runs after either. Returns true only when the pager scrolled.
        boolean changed = isForward() == direction;
        if (!tryScrollPage(changed)) {
            if (changed) {
                if (contentListener != null) {
                    contentListener.showContentEnd(null);
                }
            } else {
                DialogUtils.showToastResId(context, ResourceIds.START_OF_CONTENT);
            }
            if (pageView != null) {
                pageView.start();
            }
        } else {
            started = true;
        }
        return started;
    }

    public int getTouchState() {
        return touchState;
    }

    public void setScrollMode(int mode) {
        // 1 makes swipes navigate at once in onSwipe and keeps dispatchGesture and mode-1 taps in
        // dispatchTouch from driving a drag turn; the value is also passed to pageView with each
        // animation.
        this.scrollMode = mode;
    }

    public void setDoubleTapListener(GestureDetector.OnDoubleTapListener clicker) {
        this.doubleTapListener = clicker;
    }

    /**
     * Stores the gesture listener used for tap handling.
     *
     * @param gestureListener callbacks sink for gesture events
     */
    public void setGestureListener(GestureDetector.OnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
        if (gestureListener instanceof GestureDetector.OnDoubleTapListener) {
            this.setDoubleTapListener((GestureDetector.OnDoubleTapListener)gestureListener);
        }
    }

    public void setPager(ViewMoveListener mover) {
        this.pager = mover;
    }

    public void setContentListener(ContentEventListener l) {
        this.contentListener = l;
    }

    public void openContentInfo(ContentEventListener l, boolean fa) {
        if (l != null) {
            // Availability is asked in screen terms; canShowContent maps each side to a content
            // direction before checking viewer pages and the pager.
            boolean canShowPrevious = canShowContent(false);
            boolean canShowNext = canShowContent(true);
            l.openViewInfo(canShowPrevious, canShowNext, fa, isForward());
            this.contentListener = l;
        }
    }

    /**
     * Attaches the render view and host view used for page drawing.
     *
     * @param renderView the view render (page content)
     * @param hostView the host view (layout)
     * @param surfaceView the optional surface view overlay
     */
    public void attachView(RenderCallback renderView, View hostView, SurfaceView surfaceView) {
        this.pageView = renderView;
        this.targetView = hostView;
        // Without both views nothing is attached, input is disabled until the next touch and any
        // running turn state is dropped.
        if (this.pageView != null && targetView != null) {
            this.pageView.attach(hostView, viewListener, surfaceView);
        } else {
            disableInput();
            touchState = TOUCH_NONE;
        }
    }

    public void setCallback(PageViewer call) {
        this.callback = call;
    }

    public void setTouchFilter(MultiTouchListener filter) {
        this.touchFilter = filter;
    }

    public void setPageListener(GestureCallback listener) {
        this.pageListener = listener;
    }

    public void setHasOverlay(boolean flag) {
        hasOverlay = flag;
        if (!flag) {
            resetTapState();
        }
    }

    public boolean onTouchEvent(MotionEvent e) {
        boolean consumed = false;
        if (touchTracker == null || gestureDetector == null) {
            return consumed;
        }
        // Each new touch clears the multi-touch block and reloads enabled, undoing a disableInput
        // from the previous turn.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            gestureUsed = false;
            if (callback != null) {
                enabled = callback.isTouchEnabled();
            }
        }
        pendingAction = ACTION_NONE;
        // The compound |= evaluates both detector calls, so each detector sees every event,
        // GestureHandler first.
        consumed |= touchTracker.onTouchEvent(e);
        consumed |= gestureDetector.onTouchEvent(e);
        return consumed;
    }

    public int getCurrentPage() {
        // Returns touchTracker.getDirection(), the same value onFling tests with isSwipeAction, or
        // -2 once release has cleared the tracker.
        return touchTracker != null ? touchTracker.getDirection() : -2;
    }

    public void setFlipEnabled(boolean enabled) {
        flipEnabled = enabled;
    }

    public void resetTapState() {
        pendingAction = ACTION_NONE;
    }

    public boolean tryTapAction(boolean previous) {
        boolean requested = false;
        if (touchState == TOUCH_NONE) {
            // With isForward() true, previous=true passes true on, which tryNavigate treats as the
            // next page; with a reversed direction it passes false.
            requested = tryPageTurn(isForward() == previous);
        }
        return requested;
    }

    /**
     * Lets pending tap actions catch up before resetting the state.
     *
     * @return true if navigation was requested
     */
    public boolean consumeTapState() {
        if (!busy && touchState == TOUCH_NONE && pendingAction != ACTION_NONE) {
            // A PREV or NEXT action returns straight from the switch, so pendingAction is cleared
            // here only when nothing is tried; otherwise the next onTouchEvent clears it.
            switch (pendingAction) {
                case ACTION_PREV:
                    return tryPageTurn(false);
                case ACTION_NEXT:
                    return tryPageTurn(true);
                default:
                    break;
            }
        }
        pendingAction = ACTION_NONE;
        return false;
    }

    public boolean tryPageTurn(boolean direction) {
        boolean requested = false;
        if (touchState == TOUCH_NONE && tryNavigate(direction)) {
            // A successful request disables input until the next ACTION_DOWN, so gestures from the
            // rest of the current touch are ignored.
            disableInput();
            requested = true;
        }
        return requested;
    }

    /**
     * Disables gesture input handling.
     */
    public void disableInput() {
        this.enabled = false;
    }

    public boolean tryChangePage(boolean isRightToLeftContent) {
        return canScrollBy(isForward() == isRightToLeftContent);
    }

    public boolean isForward() {
        // A view direction of 1 or a viewer direction of 1 reverses it; with no callback only
        // pageDirection counts.
        return pageDirection != 1 && (callback == null || callback.getPageDirection() != 1);
    }

    /**
     * Direction of the view's content; 1 turns the gestures around, as a callback's 1 does.
     */
    public void setPageDirection(int direction) {
        this.pageDirection = direction;
    }

    public boolean canScrollBy(boolean next) {
        return pager != null ? next ? pager.canMoveNext() : pager.canMovePrevious() : false;
    }

    /**
     * Releases listeners and detectors.
     */
    public void release() {
        // disableInput runs first and enabled is then set back to true; from here on onTouchEvent
        // returns false because both detectors are null.
        disableInput();
        this.touchTracker = null;
        this.callback = null;
        this.pageListener = null;
        this.touchFilter = null;
        this.pager = null;
        this.enabled = true;
        this.lastEvent = null;
        this.targetView = null;
        this.gestureDetector = null;
        this.gestureListener = null;
        this.doubleTapListener = null;
        this.context = null;
        this.contentListener = null;
    }

    public boolean canScrollBackward(boolean next) {
        // Unlike canScrollBy, this asks the pager hasNext/hasPrevious rather than
        // canMoveNext/canMovePrevious.
        return pager != null ? next ? pager.hasNext() : pager.hasPrevious() : false;
    }

    public MotionEvent getLastEvent() {
        // Returns the tracker's down event, not the lastEvent field set by
        // ControllerTouchListener.
        return touchTracker.getDownEvent();
    }

    public boolean canShowContent(boolean next) {
        return hasPendingContent(isForward() == next);
    }

    public void resetTouchState() {
        // Drops TOUCH_DOWN without changing busy, enabled or the render view.
        touchState = TOUCH_NONE;
    }

    public boolean hasPendingContent(boolean next) {
        // next is a content direction here; callers working in screen terms go through
        // canShowContent.
        return (callback != null && callback.hasPage(next)) || canScrollBy(next);
    }

    public void setViewMoveListener(ViewMoveListener mover) {
        // This and the setters below only forward to the main setters under other names.
        setPager(mover);
    }

    public void setTouchEventListener(MultiTouchListener filter) {
        setTouchFilter(filter);
    }

    public void setMultiTouchListener(MultiTouchListener filter) {
        setTouchFilter(filter);
    }

    public void setPageTurnListener(GestureCallback listener) {
        setPageListener(listener);
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener gestureListener) {
        setGestureListener(gestureListener);
    }

    public void setContentEventListener(ContentEventListener l) {
        setContentListener(l);
    }

    public void setListener(ContentEventListener l, boolean fa) {
        openContentInfo(l, fa);
    }

    public void setEffectView(RenderCallback renderView, View hostView, SurfaceView surfaceView) {
        attachView(renderView, hostView, surfaceView);
    }

    public void setEffectViews(RenderCallback renderView, View hostView, SurfaceView surfaceView) {
        attachView(renderView, hostView, surfaceView);
    }

    public boolean handleTouch(MotionEvent e) {
        return onTouchEvent(e);
    }

    public void reset() {
        resetTouchState();
    }

    public int getState() {
        return getTouchState();
    }

    public void cancel() {
        resetTouchState();
    }

    public void setGestureEnabled(boolean enabled) {
        setFlipEnabled(enabled);
    }

    public boolean canMoveView(boolean next) {
        return canScrollBy(next);
    }

    public void setEffectType(int type) {
        setScrollMode(type);
    }

    public void destroy() {
        release();
    }

    public void finish() {
        release();
    }

    /**
     * The following drag is not taken as a page turn (disableInput until the next touch).
     */
    public void cancelGesture() {
        disableInput();
    }
}
