/*
 * Handles double taps, confirmed single taps and flings on the HTML view. With gesture permission,
 * each is forwarded to the content as a handler call with its coordinates and is consumed. Without
 * it, double taps show a zoom hint, single taps request the menu, and flings fall back to the
 * default detector.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

import java.util.Locale;

class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    final HtmlWebBasicView view;

    ViewGestureListener(HtmlWebBasicView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean consumed = false;
        if (view.gestureEventPermission) {
            // JSにイベント転送
            String params = String.format("%d,%d", (int) e.getX(), (int) e.getY());
            view.callContentHandler("onDoubleTap", params);

            consumed = true;
        } else {
            try {
                if (!view.activeMode) {
                    // Outside active mode the toast depends on zoom support. In active mode
                    // nothing is shown and the default handler's result is returned.
                    if (view.settings.supportZoom()) {
                        DialogUtils.showToastResId(view.getContext(), ResourceIds.msgDoubleTapZoom);
                        consumed = true;
                    } else {
                        DialogUtils.showToastResId(view.getContext(), ResourceIds.msgZoomUnsupported);
                        consumed = true;
                    }
                }
            } catch (Exception ex) {
                view.notifyException(new XmdfException2(75009, ex));
            }

            if (!consumed) {
                consumed = super.onDoubleTap(e);
            }
        }
        return consumed;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (view.gestureEventPermission) {
            // JSにイベント転送
            String params = String.format("%d,%d", (int) e.getX(), (int) e.getY());
            view.callContentHandler("onSingleTapConfirmed", params);

            return true;
        } else {
            try {
                // pageMoving is set before the delayed menu request, and the tap counts as
                // consumed.
                if (!view.activeMode && view.menuEnabled) {
                    view.pageMoving = true;
                    view.requestMenuDelay();

                    return true;
                }
            } catch (Exception e2) {
                view.notifyException(new XmdfException2(75009, e2));
            }
            // The default result is ignored, so a single tap is consumed on every path.
            super.onSingleTapConfirmed(e);
            return true;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (view.gestureEventPermission) {
            if (e1 != null && e2 != null) {
                // Locale.US keeps a period as the decimal separator for the velocities, e.g.
                // "10,20,300,40,1500.500000,-20.000000". A fling missing either event is still
                // consumed, but makes no call.
                String params = String.format(Locale.US, "%d,%d,%d,%d,%f,%f", (int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY);
                view.callContentHandler("onFling", params);
            }
            return true;
        } else {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

}
