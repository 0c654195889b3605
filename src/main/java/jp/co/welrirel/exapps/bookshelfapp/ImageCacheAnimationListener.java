/*
 * Animation listener that does work only at the end. Start and repeat do nothing.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;

/**
 * Releases the drawing cache and the animation bitmap when the animation ends.
 */
class ImageCacheAnimationListener implements Animation.AnimationListener {
    ImageCacheAnimationListener(BookShelfApp activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {
        activity.mCommonButtonExceptLayout.destroyDrawingCache();
        activity.mCommonButtonExceptLayout.setDrawingCacheEnabled(false);

        // The image view lets go of its bitmap before recycleBitmap runs, so the view is not left
        // holding a bitmap that is being released.
        activity.mAnimImg.setImageBitmap(null);
        activity.recycleBitmap();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    private final BookShelfApp activity;
}
