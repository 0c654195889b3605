/*
 * Tracks scroll state for the download list. It stores non-idle states on the list view, snaps to
 * an edge after a fling, and sets mIsScrolling. DownloadListTouchListener and ScrollStopListener
 * later reset mIsScrolling to false.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.widget.AbsListView;

import jp.co.welrirel.util.log.LogUtil;

/**
 * 選択リトランスファーリストのスクロールリスナ
 */
class DownloadListScrollListener implements AbsListView.OnScrollListener {

    private static final String TAG = "DownloadManagerBookApp";

    final DownloadManagerBookApp app;

    /*package*/ DownloadListScrollListener(DownloadManagerBookApp currentApp) {
        app = currentApp;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only logs; all work happens on scroll state changes.
        LogUtil.trace(TAG, "ListView.OnScrollListener -----> onScroll");

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil.trace(TAG, "ListView.OnScrollListener -----> onScrollStateChanged");
        // The values follow AbsListView: 0 idle, 1 touch scroll, 2 fling. On idle, the list view's
        // scrollState still holds the last non-idle state, so a stored 2 means a fling has just
        // ended.
        if (scrollState == 0) {
            // フリング終了時
            if (app.mListDisplayView.scrollState == 2) {
                app.mListDisplayView.snapToEdge();
            }
        } else {
            // Only non-idle states are stored, so the previous state can still be read when idle
            // arrives.
            app.mListDisplayView.scrollState = scrollState;
            if (scrollState == 1) {
                //スクロールしたら、必ず再描画
                app.listAdapter.notifyDataSetChanged();
                // If position 0 or 1 is first on screen, selecting 1 puts position 1 at the top
                // and scrolls row 0 out of view.
                if (app.mListDisplayView.getFirstVisiblePosition() <= 1) {
                    app.mListDisplayView.setSelection(1);
                }
            }
        }
        // Touch scroll and fling both set mIsScrolling to true; idle leaves it unchanged.
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            LogUtil.trace(TAG, "ListView.OnScrollListener.SCROLL_STATE_IDLE");
            break;

        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            LogUtil.trace(TAG, "ListView.OnScrollListener.SCROLL_STATE_FLING");
            app.mIsScrolling = true;
            LogUtil.trace(TAG, "***** mIsScrolling => true *****");
            break;

        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            LogUtil.trace(TAG, "ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL");
            app.mIsScrolling = true;
            LogUtil.trace(TAG, "***** mIsScrolling => true *****");
            break;
        }
    }

}
