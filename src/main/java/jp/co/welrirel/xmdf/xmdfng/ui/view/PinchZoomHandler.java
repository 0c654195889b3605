/*
 * Turns a two-finger pinch into a font-size change. On start it reads the stored font size and
 * sets the scalable view's scale limits from the allowed font-size range; onScale shows a page
 * snapshot once and scales it with the fingers; on end the final image scale is multiplied into
 * the font size, clamped, saved and the page redrawn. view.isMultiTouch marks a pinch in progress
 * and keeps the three callbacks in step, and rotation gestures are never handled.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener;

class PinchZoomHandler implements MultiTouchListener {

    final XMDFView view;

    /**
     * Font size read at pinch start, used as the divisor for the scale limits.
     */
    int fontSize;
    /**
     * Unrounded font size computed at pinch end, before the limit is applied.
     */
    float scale;

    PinchZoomHandler(XMDFView xmdfView) {
        this.view = xmdfView;
        fontSize = 0;
        this.scale = 0.0f;
    }

    /**
     * A pinch needs a content type other than 4, an opened book, a view that is not busy, and
     * either no deferred redraw or paused touch.
     */
    private boolean isPinchAllowed() {
        return view.getContentsType() != 4 && this.view.uiBase.getBookViewStatus() == XmdfViewer.STATUS_OPENED && (!this.view.isRedrawDeferred || this.view.isTouchPaused) && !this.view.isBusy();
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener
    public boolean onMultiTouchStart(MotionEvent event) {
        boolean handled = false;
        // A masked view, or a scalable view already in mode 2, refuses the pinch with no notice.
        if (this.view.isMasked || this.view.scalableView.getMode() == 2) {
            return false;
        } else if (!isPinchAllowed()) {
            // Only content type 4 gets the unavailable toast; every other refusal is silent.
            if (view.getContentsType() == 4) {
                DialogUtils.showToastResId(this.view.getContext(), ResourceIds.PINCH_UNAVAILABLE_NOTICE);
            }
            return false;
        } else {
            if (this.view.uiBase.getBookViewStatus() == XmdfViewer.STATUS_OPENED) {
                // With fewer than two pointers the event is consumed without starting a pinch.
                if (event.getPointerCount() < 2) {
                    return true;
                }
                // Presses the midpoint of the two fingers, e.g. x 100 and 300 give 200; if that
                // press and showImage both succeed, the event is consumed and no pinch starts.
                if (this.view.pressPointer(new PointF((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f)) && this.view.showImage(event)) {
                    return true;
                }
            }
            // A second start while a pinch is active is refused, so the saved font size is not
            // overwritten mid-pinch.
            if (this.view.isMultiTouch) {
                return false;
            }
            this.view.isMultiTouch = true;
            this.view.fontInfoManager.getFontSizeFromDB();
            fontSize = view.fontInfoManager.getFontSize();
            this.view.scalableView.setMode(event, 1);
            // Limits are ratios to the current size: with a maximum of 40 and a current size of 20
            // the image may grow to 2.0 times, and a minimum of 10 allows 0.5.
            this.view.scalableView.setMaxScale((float) FontInfoManager.getDefaultFontSizeMax(this.view.getContext()) / fontSize);
            this.view.scalableView.setMinScale((float) FontInfoManager.getDefaultFontSizeMin(this.view.getContext()) / fontSize);
            this.view.scalableView.setDirection(this.view.uiBase.getFontInfo().getDirection());
            // The page bitmap is taken on the first scale event, not here.
            this.view.pinchSnapshotPending = true;
            this.view.pendingEvent = event;
            handled = true;
        }
        return handled;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener
    public boolean onScale(MotionEvent motionEvent, int distance, Point center) {
        boolean handled = false;
        if (this.view.isMasked) {
            return false;
        }
        if (this.view.scalableView.getMode() == 2) {
            return true;
        }
        if (this.view.isMultiTouch) {
            if (this.view.pinchSnapshotPending) {
                // Copies the view bitmap once per pinch, so later scale steps move this snapshot
                // instead of redrawing text.
                this.view.scalableView.setImageBitmap(Bitmap.createBitmap(this.view.getViewBitmap()));
                this.view.scalableView.setBackgroundColor(Color.BLACK);
                this.view.scalableView.setVisibility(View.VISIBLE);
                this.view.pinchSnapshotPending = false;
            }
            this.view.scalableView.handlePinchMove(motionEvent);
            this.view.pendingEvent = motionEvent;
            handled = true;
        }
        return handled;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener
    public boolean onMultiTouchEnd(MotionEvent motionEvent) {
        if (this.view.scalableView.getMode() == 2) {
            return false;
        }
        if (!this.view.isMultiTouch) {
            return false;
        }
        this.view.isMultiTouch = false;
        this.view.scalableView.handlePinchDown(motionEvent);
        // For size 20 and a final image scale of 1.5, scale becomes 30.0, truncated to 30 and then
        // passed through the limit before being saved.
        scale = view.fontInfoManager.getFontSize() * this.view.scalableView.getCurrentImageScale();
        this.view.scalableView.dismiss();
        this.view.fontInfoManager.setFontSize(this.view.fontInfoManager.getRevisedFontSizeByLimit((int) scale));
        this.view.fontInfoManager.setFontSizeToDB();
        if (this.view.selectPaletteListener != null) {
            this.view.selectPaletteListener.update();
        }
        this.view.uiBase.setForwardCanvas();
        if (this.view.settingChangeListener != null) {
            this.view.settingChangeListener.onViewClick(this.view);
        }
        // Set before startRedraw so the redraw sees that the font size changed.
        this.view.fontSizeChanged = true;
        this.view.startRedraw();
        this.view.pendingEvent = null;
        return true;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener
    public boolean onRotateClockwise(MotionEvent motionEvent, int distance, int diff, Point center) {
        return false;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.util.MultiTouchListener
    public boolean onRotateCounterClockwise(MotionEvent motionEvent, int distance, int diff, Point center) {
        return false;
    }
}
