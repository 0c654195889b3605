package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import jp.co.welrirel.util.log.LogUtil;

/**
 * After a rotate animation, reloads the basic list data on the transitions that need it.
 */
class RotateAnimationListener implements Animation.AnimationListener {
    RotateAnimationListener(BookShelfApp activity, int layoutFrom, int layoutTo, 
            BookshelfListView listView, int mode, BookshelfAdapter listAdapter, View view) {
        this.activity = activity;
        this.layoutFrom = layoutFrom;
        this.layoutTo = layoutTo;
        this.listView = listView;
        this.mode = mode;
        this.listAdapter = listAdapter;
        this.view = view;
    }

    public void onAnimationEnd(Animation animation) {
        // Reloads for 2 to 1, or two steps back when not reversed, or one step back when reversed.
        if ((layoutFrom == 2 && layoutTo == 1)
                || (!listView.rangeAdjusted && layoutTo == layoutFrom - 2)
                || (listView.rangeAdjusted && layoutTo == layoutFrom - 1)) {
            LogUtil.trace("BookShelfApp", "end before rotate animation");
            // Mode 0 alone defers the relayout and clears the rotating flag; the data reload runs
            // in every mode.
            if (0 == mode) {
                listView.layoutPending = true;
            }
            activity.setBasicListData();
            if (0 == mode) {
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
    private final int layoutFrom;
    private final int layoutTo;
    private final BookshelfListView listView;
    private final int mode;
    private final BookshelfAdapter listAdapter;
    private final View view;
}
