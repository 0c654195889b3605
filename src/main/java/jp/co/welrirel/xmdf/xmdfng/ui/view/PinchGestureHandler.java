/*
 * Turns two-finger gestures on the HTML view into content handler calls when gesture events are
 * permitted, passing coordinates as comma-separated integers. Each callback except the end
 * callback first records both pointers, so the end callback reports the last recorded positions
 * rather than reading its own event. Without gesture permission, rotate gestures show a
 * zoom-unsupported toast when zoom isn't supported and active mode is off. Scale events are only
 * recorded and never consumed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Point;
import android.view.MotionEvent;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener;

class PinchGestureHandler implements MultiTouchListener {

    final HtmlWebBasicView view;

    /**
     * Last recorded x and y of pointers 0 and 1. They are written by start, scale and both rotate
     * callbacks, and read only by the end callback.
     */
    private float[] pointerXs;
    private float[] pointerYs;

    PinchGestureHandler(HtmlWebBasicView view) {
        this.view = view;
        this.pointerXs = new float[2];
        this.pointerYs = new float[2];
    }

    private void recordPointers(MotionEvent event) {
        // Indices 0 and 1 are read without checking the pointer count, so callers pass events that
        // carry at least two pointers.
        for (int i = 0; i < 2; i++) {
            pointerXs[i] = event.getX(i);
            pointerYs[i] = event.getY(i);
        }
    }

    @Override
    public boolean onMultiTouchStart(MotionEvent event) {
        recordPointers(event);

        boolean consumed = false;

        if (view.gestureEventPermission) {
            // The casts truncate fractions; e.g. fingers at (100.7, 200.2) and (300, 400) give
            // "100,200,300,400".
            String params = String.format(
                    "%d,%d,%d,%d"
                    , (int) event.getX(0)
                    , (int) event.getY(0)
                    , (int) event.getX(1)
                    , (int) event.getY(1)
                );
            view.callContentHandler("onPinchModeStart", params);
            consumed = true;
        }

        return consumed;
    }

    @Override
    public boolean onScale(MotionEvent event, int direction, Point point) {
        // Recording the pointers and returning false leaves the scale event to other handlers.
        boolean consumed = false;
        recordPointers(event);
        return consumed;
    }

    @Override
    public boolean onRotateCounterClockwise(MotionEvent event, int width, int height, Point point) {
        boolean consumed = false;
        recordPointers(event);

        if (view.gestureEventPermission) {
            // Eight values: both fingers' coordinates, then width, height and the point's x and y.
            // Counter-clockwise is sent as onPinchIn, and clockwise as onPinchOut below.
            String params = String.format(
                    "%d,%d,%d,%d,%d,%d,%d,%d"
                    , (int) event.getX(0)
                    , (int) event.getY(0)
                    , (int) event.getX(1)
                    , (int) event.getY(1)
                    , width
                    , height
                    , point.x
                    , point.y
                );
            view.callContentHandler("onPinchIn", params);
            consumed = true;
        } else {
            // When zoom is supported, or in active mode, the event stays unconsumed so other
            // handling can proceed.
            if (!view.settings.supportZoom() && !view.activeMode) {
                DialogUtils.showToastResId(view.getContext(), ResourceIds.msgZoomUnsupported);
                consumed = true;
            }
        }

        return consumed;
    }

    @Override
    public boolean onMultiTouchEnd(MotionEvent event) {
        boolean consumed = false;

        // The positions come from the last recorded pointers, not from the end event.
        if (view.gestureEventPermission) {
            String params = String.format(
                    "%d,%d,%d,%d"
                    , (int) pointerXs[0]
                    , (int) pointerYs[0]
                    , (int) pointerXs[1]
                    , (int) pointerYs[1]
                );
            view.callContentHandler("onPinchModeEnd", params);
            consumed = true;
        }

        return consumed;
    }

    @Override
    public boolean onRotateClockwise(MotionEvent event, int width, int height, Point point) {
        boolean consumed = false;
        recordPointers(event);

        if (view.gestureEventPermission) {
            String params = String.format(
                    "%d,%d,%d,%d,%d,%d,%d,%d"
                    , (int) event.getX(0)
                    , (int) event.getY(0)
                    , (int) event.getX(1)
                    , (int) event.getY(1)
                    , width
                    , height
                    , point.x
                    , point.y
                );
            view.callContentHandler("onPinchOut", params);
            consumed = true;
        } else {
            if (!view.settings.supportZoom() && !view.activeMode) {
                DialogUtils.showToastResId(view.getContext(), ResourceIds.msgZoomUnsupported);
                consumed = true;
            }
        }

        return consumed;
    }

}
