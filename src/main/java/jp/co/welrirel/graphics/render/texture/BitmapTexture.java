/*
 * Exposes a bitmap the caller supplies as a Texture; its cache key is built from this object's
 * hashCode.
 */
package jp.co.welrirel.graphics.render.texture;

import android.graphics.Bitmap;

import jp.co.welrirel.texture.Texture;

/**
 * Texture over a bitmap that the caller already has.
 */
public class BitmapTexture extends Texture {

    private final Bitmap source;

    public BitmapTexture(Bitmap bitmap) {
        source = bitmap;
    }

    @Override
    public String getCacheKey() {
        return String.valueOf(hashCode());
    }

    @Override
    public Bitmap renderBitmap() {
        // Hands back the very bitmap given to the constructor.
        return source;
    }
}
