/*
 * Turns raw touches and keys into grid events. onTouchEvent handles multi-finger pinches and the
 * end of a drag itself, and hands the remaining events to a GestureDetector, which calls back
 * onDown, onSingleTapUp, onScroll and onLongPress. The mode field is shared by both paths:
 * onScroll sets drag, a second finger sets pinch, and the final up or cancel clears it.
 * selectedIndex is shared by touch and keys: a down sets it, a drag clears it, D-pad keys move it,
 * and tap, centre and MENU act on it.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.welrirel.exapps.deskapp.app.grideye.ItemLayout;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.util.Range;

/**
 * Touch and key input of the title grid: finds the item under a touch and reports focus, tap and
 * long press to the item listener, pinches to the pinch listener, drags as camera moves ending in
 * a snap through the scroll listener, and key moves to the selection listener.
 */
class GestureHandler implements GestureDetector.OnGestureListener {

    /** No gesture, dragging, pinching. */
    static final int MODE_NONE = 0;
    static final int MODE_DRAG = 1;
    static final int MODE_PINCH = 2;

    private final Camera2 camera;
    private final ItemLayout layout;
    private final ItemProvider items;
    private final GestureDetector detector;

    private ItemEventListener itemListener;
    private SelectionListener selectionListener;
    private PinchListener pinchListener;
    private PageScrollListener scrollListener;

    /**
     * Drag and pinch block each other: onScroll is ignored while pinching, and a long press only
     * counts in MODE_NONE.
     */
    private int mode = MODE_NONE;
    private int selectedIndex = -1;
    private boolean longPressEnabled = true;
    /**
     * Baseline spread for the next pinch step; it is moved only when a step is reported, so small
     * moves add up.
     */
    private float pinchDistance;

    GestureHandler(Context context, Camera2 camera, ItemLayout layout, ItemProvider items) {
        this.camera = camera;
        this.layout = layout;
        this.items = items;
        this.detector = new GestureDetector(context, this);
    }

    void setItemListener(ItemEventListener listener) {
        this.itemListener = listener;
    }

    void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    void setPinchListener(PinchListener listener) {
        this.pinchListener = listener;
    }

    void setScrollListener(PageScrollListener listener) {
        this.scrollListener = listener;
    }

    int getMode() {
        return mode;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    void setLongPressEnabled(boolean enabled) {
        this.longPressEnabled = enabled;
        // The flag is also checked in onLongPress and for the MENU key, so disabling it stops
        // both.
        detector.setIsLongpressEnabled(enabled);
    }

    /**
     * Drops a drag in progress without the snap that ends a drag.
     */
    void cancelDrag() {
        // Only a drag is cleared; the next up then sees MODE_NONE and asks for no snap. A pinch is
        // left running.
        if (mode == MODE_DRAG) {
            mode = MODE_NONE;
        }
    }

    /**
     * The visible item whose cell holds the screen point, or -1.
     */
    int indexAt(float x, float y) {
        Point3 touch = new Point3();
        Point3 cell = new Point3();
        camera.mapToScreen(x, y, 0.0f, touch);
        // The mapped point is scaled back to pixels so it can be compared with the layout's cell
        // positions and sizes.
        touch.x = camera.scaleToPixels(touch.x);
        touch.y = camera.scaleToPixels(touch.y);
        Range range = items.getVisibleRange();
        int first;
        int last;
        // Both ends are read under the range's lock so they come from one update.
        synchronized (range) {
            first = range.getFirstIndex();
            last = range.getLastIndex();
        }
        float halfWidth = layout.getWidth() / 2.0f;
        float halfHeight = layout.getHeight() / 2.0f;
        // An empty range (first = -1) fails i >= 0 at once and returns -1. With cells 100 wide, a
        // touch counts when it is within 50 of a cell centre, and a point on a shared edge matches
        // the lower index first.
        for (int i = first; i >= 0 && i <= last; i++) {
            layout.getItemPosition(i, cell);
            if (Math.abs(touch.x - cell.x) <= halfWidth && Math.abs(touch.y - cell.y) <= halfHeight) {
                return i;
            }
        }
        return -1;
    }

    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
            // Only the arrival of a second finger starts a pinch; a third finger changes nothing.
            if (event.getPointerCount() == 2) {
                mode = MODE_PINCH;
                pinchDistance = spread(event);
                if (pinchListener != null) {
                    pinchListener.onPinchStart((event.getX(0) + event.getX(1)) / 2.0f,
                            (event.getY(0) + event.getY(1)) / 2.0f);
                }
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mode == MODE_PINCH) {
                if (event.getPointerCount() >= 2 && pinchListener != null) {
                    // One step for every tenth of the first spread.
                    float distance = spread(event);
                    // Example: first spread 200, now 230 gives 30 * 10 / 200 = 1.5, rounded to 2
                    // steps, and 230 becomes the baseline. The max with 1 avoids dividing by zero
                    // when both fingers start at one point.
                    int steps = Math.round((distance - pinchDistance) * 10.0f / Math.max(pinchDistance, 1.0f));
                    if (steps != 0) {
                        pinchDistance = distance;
                        pinchListener.onPinchScale(steps);
                    }
                }
                return true;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            if (mode == MODE_PINCH) {
                // Lifting one of two fingers keeps pinch mode until the last finger lifts.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mode == MODE_PINCH) {
                mode = MODE_NONE;
                if (pinchListener != null) {
                    pinchListener.onPinchEnd();
                }
                return true;
            }
            if (mode == MODE_DRAG) {
                mode = MODE_NONE;
                // -1: snap to the row nearest the camera.
                if (scrollListener != null) {
                    // The up event still reaches the detector after this.
                    scrollListener.animateTo(-1, 500);
                }
            }
            break;
        default:
            break;
        }
        // Events not consumed above reach the detector, which calls the gesture methods below.
        return detector.onTouchEvent(event);
    }

    private static float spread(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Every down resets the selection, to -1 when it lands off any item.
        selectedIndex = indexAt(e.getX(), e.getY());
        if (selectedIndex != -1 && itemListener != null) {
            itemListener.onItemFocused(selectedIndex);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int index = indexAt(e.getX(), e.getY());
        // A tap counts only on the item focused at down; a drag clears selectedIndex, so it never
        // selects.
        if (index != -1 && index == selectedIndex && itemListener != null) {
            itemListener.onItemSelected(index);
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mode == MODE_PINCH) {
            return false;
        }
        mode = MODE_DRAG;
        selectedIndex = -1;
        // Scrolling is vertical only. The target moves against the finger, and the camera jumps
        // there with no easing.
        camera.setTargetY(camera.getTargetY() - camera.scaleToWorld(distanceY));
        camera.syncCurrentToTarget();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int index = indexAt(e.getX(), e.getY());
        if (longPressEnabled && mode == MODE_NONE && index != -1 && itemListener != null) {
            itemListener.onItemLongPressed(index);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are not consumed; release is handled by the snap on ACTION_UP.
        return false;
    }

    /**
     * D-pad moves the selection through the layout; a move past the edge or the last item leaves
     * the grid, the centre key selects, and MENU acts as a long press.
     */
    boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT: {
            int from = selectedIndex;
            int count = items.getSprites();
            // With no selection the move starts at item 0.
            int to = from == -1 ? 0 : layout.hitTest(from, keyCode);
            if (count == 0) {
                return false;
            }
            // Example: with 10 items, a move right from 9 to 10 is past the end, so the selection
            // stays at 9 and onOverflow is called.
            if (to == from || to >= count) {
                // Nothing further that way: the key leaves the grid.
                if (selectionListener != null) {
                    selectionListener.onOverflow(keyCode);
                }
                return true;
            }
            selectedIndex = to;
            if (selectionListener != null) {
                selectionListener.onFocusMoved(from, to, keyCode);
            }
            return true;
        }
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // ENTER behaves like the centre key.
            if (selectedIndex != -1 && itemListener != null) {
                itemListener.onItemSelected(selectedIndex);
                return true;
            }
            return false;
        case KeyEvent.KEYCODE_MENU:
            if (selectedIndex != -1 && longPressEnabled && itemListener != null) {
                itemListener.onItemLongPressed(selectedIndex);
                return true;
            }
            return false;
        default:
            return false;
        }
    }
}
