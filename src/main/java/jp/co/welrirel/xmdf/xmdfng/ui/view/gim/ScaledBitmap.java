/*
 * Holds one bitmap and a display scale, and recycles the previous bitmap whenever a new one is
 * set.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ScaledBitmap {
    private Bitmap bitmap = null;
    private float scale = 1.0F;

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap != null) {
            this.bitmap.recycle();

            this.bitmap = null;
        }


        this.bitmap = bitmap;
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Truncates toward zero, so a 101 by 50 bitmap at scale 0.5 gives 50 by 25. Throws if no
     * bitmap is set.
     */
    public Rect getScaledRect() {
        return new Rect(0, 0, (int) ((float) this.bitmap.getWidth() * this.scale), (int) ((float) this.bitmap.getHeight() * this.scale));
    }
}
