/*
 * When an animation ends, releases the page layout's drawing cache, empties the snapshot image and
 * calls recycleBitmaps; start and repeat events are ignored.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;

class DrawingCacheAnimationListener implements Animation.AnimationListener {
    final MarkerListApp app;

    DrawingCacheAnimationListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.app.pageLayout.destroyDrawingCache();
        this.app.pageLayout.setDrawingCacheEnabled(false);
        // The bitmap is detached from the snapshot view before recycleBitmaps runs, so the view
        // holds no bitmap when that call happens.
        this.app.snapshotImage.setImageBitmap(null);
        this.app.recycleBitmaps();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
