/*
 * Follows the list's scroll state so it can snap the list after a fling and refresh it when touch
 * scrolling begins. Non-idle states are stored in the list view's scrollState field. When the
 * state reaches idle, that stored value shows whether the motion was a fling, and if so snapToEdge
 * is called. Idle is never stored, so the field keeps the last non-idle state.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.widget.AbsListView;

import jp.co.welrirel.util.log.LogUtil;

class BookListScrollListener implements AbsListView.OnScrollListener {
    final DownloadManagerVupApp activity;

    BookListScrollListener(DownloadManagerVupApp activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
        int visibleItemCount, int totalItemCount) {

        LogUtil.trace("DownloadManagerVupApp", "ListView.OnScrollListener -----> onScroll");

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil.trace("DownloadManagerVupApp", "ListView.OnScrollListener -----> onScrollStateChanged");

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (activity.mListDisplayView.scrollState
                == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                // アイテムクリックではなく、フリックからのIDLE状態の場合
                activity.mListDisplayView.snapToEdge();
            }
        } else {
            // Only non-idle states are written here, which is what lets the idle branch above tell
            // a fling from a touch scroll.
            activity.mListDisplayView.scrollState = scrollState;

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                activity.listAdapter.notifyDataSetChanged();
                // 先頭付近が表示されている場合、最初のデータ項目を選択位置にする
                if (activity.mListDisplayView.getFirstVisiblePosition() <= 1) {
                    activity.mListDisplayView.setSelection(1);
                }
            }
        }
        // This switch only logs; every state change happens in the branches above.
        switch (scrollState) {
            // アイドル状態の場合
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                LogUtil.trace("DownloadManagerVupApp", "ListView.OnScrollListener.SCROLL_STATE_IDLE");
                break;

            // タッチでスクロール中の場合
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                LogUtil.trace("DownloadManagerVupApp", "ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL");
                LogUtil.trace("DownloadManagerVupApp", "***** mIsScrolling => true *****");
                break;

            // フリックによるスクロール中の場合
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                LogUtil.trace("DownloadManagerVupApp", "ListView.OnScrollListener.SCROLL_STATE_FLING");
                LogUtil.trace("DownloadManagerVupApp", "***** mIsScrolling => true *****");
                break;

            default:
                break;
        }

    }
}
