package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScalableViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ScalableView this$0;

    ScalableViewGestureListener(ScalableView view) {
        super();
        this.this$0 = view;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onDoubleTap(android.view.MotionEvent)
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The tap point becomes the pivot, so the zoom centres on the spot that was tapped.
        this$0.pivot.x = e.getX();
        this$0.pivot.y = e.getY();
        float f = this$0.getNextStepScaleFactor();
        this$0.baseMatrix.postScale(f, f, this$0.pivot.x, this$0.pivot.y);
        this$0.setImageMatrix(this$0.baseMatrix);
        // After scaling, the image is clamped back inside the bounds before the matrix is applied
        // again.
        this$0.clampToBounds();
        this$0.updateImageMatrix();
        return true;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapConfirmed(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A tap outside the image fades the view out, unless a dismiss is already under way.
        if (!ScalableView.isDismissing && !this$0.isTouchOnImage(e)) {
            this$0.fadeOut();
        }
        return true;
    }

}
