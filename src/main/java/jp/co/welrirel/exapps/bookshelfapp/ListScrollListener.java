/*
 * Keeps the bookshelf list view and its adapter in step with user scrolling. While the adapter has
 * no pending data, non-idle states are recorded on the list view, a fling that comes to rest snaps
 * to an edge, and a touch scroll refreshes the adapter and moves the selection from position 0 to
 * 1. Touch scroll and fling each mark the adapter scrollable, show the scrollbar and disable all
 * buttons.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.LayoutInflater;
import android.widget.AbsListView;

import jp.co.welrirel.util.log.LogUtil;

class ListScrollListener implements AbsListView.OnScrollListener {
    final MarkerListApp app;

    ListScrollListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        BookshelfAdapter adapter = app.getListAdapter();
        if (!adapter.dataPending) {
            BookshelfListView listView = MarkerListApp.getBookshelfListView(app, new LayoutInflater[0]);
            // State 0 is idle; the list view keeps only the last non-idle state, so a stored 2
            // means a fling has just ended.
            if (scrollState == 0) {
                if (listView.scrollState == 2) {
                    listView.snapToEdge();
                }
            } else {
                listView.scrollState = scrollState;
                if (scrollState == 1) {
                    adapter.notifyDataSetChanged();
                    if (listView.getFirstVisiblePosition() <= 1) {
                        listView.setSelection(1);
                    }
                }
            }
        }
        switch (scrollState) {
            case 1:
                LogUtil.trace("MarkerListApp", "SCROLL_STATE_TOUCH_SCROLL");
                adapter.scrollable = true;
                app.showScrollbar();
                app.setAllButtonEnabled(false);
                return;
            case 2:
                LogUtil.trace("MarkerListApp", "SCROLL_STATE_FLING");
                adapter.scrollable = true;
                app.showScrollbar();
                app.setAllButtonEnabled(false);
                return;
            default:
                return;
        }
    }
}
