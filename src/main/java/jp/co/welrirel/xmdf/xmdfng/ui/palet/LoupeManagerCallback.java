package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.graphics.Bitmap;

class LoupeManagerCallback implements LoupeListener {

    final LoupeViewManager manager;

    LoupeManagerCallback(LoupeViewManager loupeViewManager) {
        this.manager = loupeViewManager;
    }

    @Override
    public void onHide() {
        // Forwards bitmap and hide events only while a loupe view exists; otherwise they are
        // dropped.
        if (this.manager.loupeView != null) {
            this.manager.loupeView.hide();
        }
    }

    @Override
    public void onBitmapChanged(Bitmap bitmap, boolean z) {
        if (this.manager.loupeView != null) {
            this.manager.loupeView.setBitmap(bitmap, z);
        }
    }

    @Override
    public void onEnableChanged(boolean z) {
        // Enable changes go to the manager even when there is no loupe view.
        this.manager.setIsEnableLopupe(z);
    }
}
