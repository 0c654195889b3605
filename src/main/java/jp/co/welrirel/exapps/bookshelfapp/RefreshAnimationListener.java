/*
 * Calls showScrollbar when the animation it listens to ends; start and repeat events do nothing,
 * and the animation argument is never used.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;

class RefreshAnimationListener implements Animation.AnimationListener {
    final MarkerListApp app;

    RefreshAnimationListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.app.showScrollbar();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
