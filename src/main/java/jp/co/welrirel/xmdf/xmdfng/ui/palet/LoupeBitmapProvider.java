/*
 * Forwards LoupeCallback calls to the manager's outerListener, reading that field at each call so
 * a listener set later takes effect. With no listener, getBitmap returns null, isAvailable returns
 * false, and onError rethrows through XmdfException2.toRuntimeException.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.graphics.Bitmap;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class LoupeBitmapProvider implements LoupeCallback {

    final LoupeViewManager manager;

    LoupeBitmapProvider(LoupeViewManager loupeViewManager) {
        this.manager = loupeViewManager;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeCallback
    public Bitmap getBitmap() {
        if (this.manager.outerListener != null) {
            return this.manager.outerListener.getBitmap();
        }
        return null;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeCallback
    public void onError(Exception exc) {
        if (this.manager.outerListener != null) {
            this.manager.outerListener.onError(exc);
        } else {
            throw XmdfException2.toRuntimeException(exc);
        }
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeCallback
    public boolean isAvailable() {
        if (this.manager.outerListener != null) {
            return this.manager.outerListener.isAvailable();
        }
        return false;
    }
}
