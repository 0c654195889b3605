package jp.co.welrirel.exapps.thumbnailview.gallery;

import android.graphics.Bitmap;

/**
 * The callback runs on the loader thread, not the UI thread.
 */
public interface BitmapCallback {
	/**
	 * Called when the bitmap is loaded.
	 * 
	 * @param bitmap The loaded bitmap or null if no bitmap was decoded
	 *  from the image.
	 */
    public void onBitmapLoaded(Bitmap bitmap);
}
