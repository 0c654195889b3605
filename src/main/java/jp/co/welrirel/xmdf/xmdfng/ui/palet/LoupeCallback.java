/*
 * Interface through which a bitmap is fetched, errors reported and availability checked.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.graphics.Bitmap;

public interface LoupeCallback {

    Bitmap getBitmap();

    void onError(Exception exc);

    boolean isAvailable();
}
