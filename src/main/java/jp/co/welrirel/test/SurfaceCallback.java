/*
 * Connects the surface lifecycle to the view. Once the surface exists it renders each page once,
 * draws the current page, sets the bookmark key and opens content info through TouchController.
 * Surface size changes notify the lookahead listener.
 */
package jp.co.welrirel.test;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {

    final NewImageView owner;
    SurfaceCallback(NewImageView owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (owner.lookaheadListener != null) {
            owner.lookaheadListener.onLookaheadStart();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Renders pages 0 to getMaxPage() - 1 in order before the first draw. From here on,
        // lockCanvas in drawPage can succeed because the surface exists.
        for (int i = 0; i < owner.getMaxPage(); i++) {
            owner.renderPage(i);
        }
        owner.drawPage();
        owner.showBookMarkIcon();
        if (owner.gestureHandler != null) {
            owner.gestureHandler.openContentInfo(owner.contentEventListener, false);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
