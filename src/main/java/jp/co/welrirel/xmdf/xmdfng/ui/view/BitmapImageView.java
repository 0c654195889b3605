/*
 * Shows its own copy of a bitmap, drawn unscaled at the top-left corner, and does not consume
 * touch or trackball events, so they go on to other views. setBitmap replaces the current copy and
 * recycles the old one, and recycleBitmap frees the copy so the view draws nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ImageView;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class BitmapImageView extends ImageView {

    private Bitmap bitmap;

    public BitmapImageView(Context context) {
        super(context);
    }

    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setBitmap(Bitmap src) throws XmdfException2 {
        try {
            // The copy is made before the old bitmap is recycled, so if the copy fails the view
            // keeps its old bitmap.
            Bitmap copy = Bitmap.createBitmap(src);
            // Bitmap.createBitmap can return src itself, so an explicit copy is made in that case.
            // Without it, recycleBitmap would recycle the caller's bitmap.
            if (copy == src) {
                copy = src.copy(src.getConfig(), false);
            }
            recycleBitmap();
            bitmap = copy;
        } catch (OutOfMemoryError e) {
            // An out-of-memory error becomes XmdfException2 code 76426, so callers handle it like
            // any other failure.
            throw new XmdfException2(76426, e);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches unconsumed, so parent views receive them.
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.View#onTrackballEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return false;
    }

}
