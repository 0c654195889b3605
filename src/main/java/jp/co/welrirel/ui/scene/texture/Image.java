package jp.co.welrirel.ui.scene.texture;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import jp.co.welrirel.texture.Texture;

/**
 * Texture decoded from a drawable resource; Renderer.getImage hands it out by resource ID.
 */
public class Image extends Texture {

    private final Resources resources;
    private final int resourceId;

    public Image(Resources resources, int resourceId) {
        this.resources = resources;
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    @Override
    public String getCacheKey() {
        return "res:" + resourceId;
    }

    /**
     * Decodes at the drawable's own density, so the texture has the pixel size of the image. A
     * drawable that is not a bitmap (a shape) is drawn at its intrinsic size, 1 pixel when it has
     * none.
     */
    @Override
    public Bitmap renderBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId, options);
        if (bitmap == null) {
            Drawable drawable = resources.getDrawable(resourceId, null);
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
