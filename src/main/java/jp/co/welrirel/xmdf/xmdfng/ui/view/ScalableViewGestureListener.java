/*
 * Gesture handling for the scalable image. A double tap zooms one step around the tapped point. A
 * single tap outside the image fades the view out, unless ScalableView.isDismissing is already
 * set.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScalableViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ScalableView scalableView;

    ScalableViewGestureListener(ScalableView view) {
        super();
        this.scalableView = view;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onDoubleTap(android.view.MotionEvent)
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        scalableView.pivot.x = e.getX();
        scalableView.pivot.y = e.getY();
        float scaleFactor = scalableView.getNextStepScaleFactor();
        // postScale multiplies the current matrix, so steps compound around the pivot: a factor of
        // 2 applied at scale 1.5 gives scale 3.
        scalableView.baseMatrix.postScale(scaleFactor, scaleFactor, scalableView.pivot.x, scalableView.pivot.y);
        scalableView.setImageMatrix(scalableView.baseMatrix);
        // Bounds are clamped only after the scaled matrix is applied, so the check sees the zoomed
        // image.
        scalableView.clampToBounds();
        scalableView.updateImageMatrix();
        return true;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapConfirmed(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (!ScalableView.isDismissing && !scalableView.isTouchOnImage(e)) {
            scalableView.fadeOut();
        }
        return true;
    }

}
