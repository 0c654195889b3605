/*
 * Ends one row's rotate animation in a bookshelf list. Each listener captures its row's child
 * index, the child count, the data count, the list view, the adapter and the row view when it is
 * created. Only rows that the end condition matches call applyScrollPosition, and an empty data
 * set also toggles the list view's and adapter's pending flags around that call. Every listener,
 * matched or not, re-enables the animation cache on its own row view.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import jp.co.welrirel.util.log.LogUtil;

class RowRotateAnimationListener implements Animation.AnimationListener {
    final MarkerListApp app;
    final BookshelfListView listView;
    final BookshelfAdapter adapter;
    final int dataCount;
    final int childCount;
    final int childIndex;
    final View view;

    RowRotateAnimationListener(MarkerListApp app, int childCount, int childIndex, BookshelfListView listView, int dataCount, BookshelfAdapter adapter, View view) {
        this.app = app;
        this.childCount = childCount;
        this.childIndex = childIndex;
        this.listView = listView;
        this.dataCount = dataCount;
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Matches pairs such as (2, 1), or childIndex equal to childCount minus 2 (from the top) or
        // childCount minus 1 (scrolled), for example childCount 5 with childIndex 3 or 4.
        if (this.childCount == 2 && this.childIndex == 1 || ((!this.listView.rangeAdjusted && this.childIndex == this.childCount - 2) || (this.listView.rangeAdjusted && this.childIndex == this.childCount - 1))) {
            LogUtil.trace("MarkerListApp", "end before rotate animation");
            // Only a data count of 0 sets layoutPending and clears dataPending.
            if (this.dataCount == 0) {
                // layoutPending is set before applyScrollPosition and dataPending is cleared after
                // it, so that call runs with layoutPending already set and the adapter's
                // dataPending not yet cleared.
                this.listView.layoutPending = true;
            }
            this.app.applyScrollPosition();
            if (this.dataCount == 0) {
                // Clearing dataPending lets ListScrollListener resume its scroll-state handling
                // for the list view.
                this.adapter.dataPending = false;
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
