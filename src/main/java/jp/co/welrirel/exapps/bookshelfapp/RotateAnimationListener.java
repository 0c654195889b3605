package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import jp.co.welrirel.util.log.LogUtil;

/**
 * After a rotate animation, reloads the basic list data on the transitions that need it.
 */
class RotateAnimationListener implements Animation.AnimationListener {
    RotateAnimationListener(BookShelfApp activity, int childCount, int childIndex, 
            BookshelfListView listView, int dataCount, BookshelfAdapter listAdapter, View view) {
        this.activity = activity;
        this.childCount = childCount;
        this.childIndex = childIndex;
        this.listView = listView;
        this.dataCount = dataCount;
        this.listAdapter = listAdapter;
        this.view = view;
    }

    public void onAnimationEnd(Animation animation) {
        // Reloads for child 1 of 2, or the child two before the count when not scrolled, or one
        // before it when scrolled.
        if ((childCount == 2 && childIndex == 1)
                || (!listView.rangeAdjusted && childIndex == childCount - 2)
                || (listView.rangeAdjusted && childIndex == childCount - 1)) {
            LogUtil.trace("BookShelfApp", "end before rotate animation");
            // A data count of 0 alone defers the relayout and clears the rotating flag; the data
            // reload runs for every count.
            if (0 == dataCount) {
                listView.layoutPending = true;
            }
            activity.setBasicListData();
            if (0 == dataCount) {
                listAdapter.dataPending = false;
            }
        }
        ((ViewGroup) view).setAnimationCacheEnabled(true);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    private final BookShelfApp activity;
    private final int childCount;
    private final int childIndex;
    private final BookshelfListView listView;
    private final int dataCount;
    private final BookshelfAdapter listAdapter;
    private final View view;
}
