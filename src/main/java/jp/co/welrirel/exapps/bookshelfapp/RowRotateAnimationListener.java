package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import jp.co.welrirel.util.log.LogUtil;

/**
 * Re-applies the scroll position after a rotate animation when the two values match one of the
 * expected pairs.
 */
class RowRotateAnimationListener implements Animation.AnimationListener {
    final MarkerListApp app;
    final BookshelfListView listView;
    final BookshelfAdapter page;
    final int pos;
    final int v1;
    final int v2;
    final View view;

    RowRotateAnimationListener(MarkerListApp app, int i, int i2, BookshelfListView bookshelfListView, int i3, BookshelfAdapter bookshelfAdapter, View view) {
        this.app = app;
        this.v1 = i;
        this.v2 = i2;
        this.listView = bookshelfListView;
        this.pos = i3;
        this.page = bookshelfAdapter;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Matches pairs such as (2, 1), or v2 equal to v1 minus 2 (from the top) or v1 minus 1
        // (scrolled), for example v1 5 with v2 3 or 4.
        if (this.v1 == 2 && this.v2 == 1 || ((!this.listView.rangeAdjusted && this.v2 == this.v1 - 2) || (this.listView.rangeAdjusted && this.v2 == this.v1 - 1))) {
            LogUtil.trace("MarkerListApp", "end before rotate animation");
            // Only the item at position 0 sets layoutPending and clears rotating, so the other
            // items do not end the rotation early.
            if (this.pos == 0) {
                this.listView.layoutPending = true;
            }
            this.app.applyScrollPosition();
            if (this.pos == 0) {
                this.page.dataPending = false;
            }
        }
        ((ViewGroup) this.view).setAnimationCacheEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
