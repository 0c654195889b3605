package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;

/**
 * Animation listener for a shelf switch: when the animation ends it clears the adapter's animating
 * flag, re-enables MarkerListApp's buttons and shows the scroll bar; start and repeat do nothing.
 */
class ShelfSwitchAnimationListener implements Animation.AnimationListener {
    final MarkerListApp app;
    final BookshelfAdapter adapter;

    ShelfSwitchAnimationListener(MarkerListApp app, BookshelfAdapter adapter) { this.app = app; this.adapter = adapter; }

    @Override public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        adapter.animating = false;
        app.setAllButtonEnabled(true);
        app.showScrollbar();
    }

    @Override public void onAnimationRepeat(Animation animation) { }
}
