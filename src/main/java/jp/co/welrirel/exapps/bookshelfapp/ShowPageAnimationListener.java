/*
 * Wraps the animation that reveals a page. At start, the buttons are disabled and the snapshot
 * image is made invisible. At end, the adapter's animating flag is cleared, the buttons are
 * re-enabled, and the scrollbar is shown.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;

class ShowPageAnimationListener implements Animation.AnimationListener {
    final MarkerListApp app;
    final BookshelfAdapter page;

    ShowPageAnimationListener(MarkerListApp app, BookshelfAdapter bookshelfAdapter) {
        this.app = app;
        this.page = bookshelfAdapter;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.page.animating = false;
        this.app.setAllButtonEnabled(true);
        this.app.showScrollbar();
        // A resource id of 0 removes the page layout's background drawable.
        this.app.pageLayout.setBackgroundResource(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.app.setAllButtonEnabled(false);
        this.app.snapshotImage.setVisibility(4);
    }
}
