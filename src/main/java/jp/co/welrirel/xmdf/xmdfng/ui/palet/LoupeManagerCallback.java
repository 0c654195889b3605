/*
 * Implements LoupeListener for a LoupeViewManager by acting on its loupeView: dismiss hides it,
 * onBitmapReady hands it the bitmap, and setEnabled delegates to the manager. The first two do
 * nothing while loupeView is null.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.graphics.Bitmap;
import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class LoupeManagerCallback implements LoupeListener {

    final LoupeViewManager manager;

    LoupeManagerCallback(LoupeViewManager loupeViewManager) {
        this.manager = loupeViewManager;
    }

    @Override
    public void dismiss() {
        if (this.manager.loupeView != null) {
            // INVISIBLE keeps the view's layout space, unlike GONE.
            this.manager.loupeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, boolean isLoupe) {
        if (this.manager.loupeView != null) {
            try {
                this.manager.loupeView.setSource(bitmap, isLoupe);
            } catch (XmdfException2 exc) {
                throw exc.getRuntimeException();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.manager.setLoupeEnabled(enabled);
    }
}
