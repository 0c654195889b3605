/*
 * Wraps a page-turn animation. At start, all buttons are disabled. At end, the adapter's animating
 * flag is cleared, the buttons are re-enabled, the page layout's drawing cache and background are
 * dropped, the snapshot is hidden and emptied, bitmaps are recycled, and the title is reset to the
 * tab's title text.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;

import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;

class PageTurnAnimationListener implements Animation.AnimationListener {
    final MarkerListApp app;
    final AbsTabState tab;
    final BookshelfAdapter page;

    PageTurnAnimationListener(MarkerListApp app, BookshelfAdapter page, AbsTabState tab) {
        this.app = app;
        this.page = page;
        this.tab = tab;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.page.animating = false;
        this.app.setAllButtonEnabled(true);
        this.app.pageLayout.destroyDrawingCache();
        this.app.pageLayout.setDrawingCacheEnabled(false);
        // 4 is View.INVISIBLE, so the snapshot keeps its layout space while hidden.
        this.app.snapshotImage.setVisibility(4);
        this.app.pageLayout.setBackgroundResource(0);
        this.app.snapshotImage.setImageBitmap(null);
        this.app.recycleBitmaps();
        MarkerListApp.setTitleText(this.app, this.tab.titleBarText);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.app.setAllButtonEnabled(false);
    }
}
