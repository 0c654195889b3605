package jp.co.welrirel.graphics.util;

import android.graphics.Bitmap;

import jp.co.welrirel.graphics.image.ImageUtil;

/**
 * The name BackgroundWidget uses for {@link ImageUtil}.
 */
public class TextureUtils {

    public static Bitmap limitSize(Bitmap bitmap, int maxSize) {
        return ImageUtil.limitSize(bitmap, maxSize);
    }

    public static boolean isPowerOfTwo(int n) {
        return ImageUtil.isPowerOfTwo(n);
    }

    public static int nextPowerOfTwo(int n) {
        return ImageUtil.nextPowerOfTwo(n);
    }
}
