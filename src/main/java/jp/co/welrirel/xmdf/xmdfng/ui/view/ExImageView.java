package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Extends regular ImageView with some recycle handling. It also prevents using a recycled bitmap with Canvas.
 *
 */
public class ExImageView extends ImageView {

    private Drawable currentDrawable;

    /**
     * Constructor.
     */
    public ExImageView(Context context) {
        super(context);
    }

    /**
     * Constructor.
     */
    public ExImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     */
    public ExImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draw the picture displayed to the Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        currentDrawable = getDrawable();

        // A recycled bitmap is dropped before drawing, since drawing it on a Canvas throws.
        if (currentDrawable != null && currentDrawable instanceof BitmapDrawable) {
            if (((BitmapDrawable)currentDrawable).getBitmap().isRecycled()) {
                setImageBitmap(null);
            }
        }

        // The field only holds the drawable during this check.
        currentDrawable = null;

        super.onDraw(canvas);
    }

    /**
     * Set the bitmap to draw
     *
     * @param bitmap Bitmap to be drawn
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Null or recycled bitmaps clear the image instead of being set.
        if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
            super.setImageDrawable(null);
        } else {
            super.setImageBitmap(bitmap);
        }
    }
}
