package jp.co.welrirel.graphics.image;

import android.graphics.Bitmap;

/**
 * Bitmap size helpers for GL textures.
 */
public class ImageUtil {

    /**
     * Scales the bitmap down, keeping its aspect, so that neither side exceeds maxSize. A smaller
     * bitmap, or null, is returned as it is; a scaled one replaces and recycles the source.
     */
    public static Bitmap limitSize(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / Math.max(width, height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static boolean isPowerOfTwo(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }

    /** The smallest power of two at or above n, for example 300 gives 512. */
    public static int nextPowerOfTwo(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }
}
