/*
 * Scroll listener that keeps BookshelfListView's recorded scroll state and edge snapping in step
 * with the list. During touch scrolls and flings it also shows the scrollbar and disables the
 * app's buttons.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.widget.AbsListView;

import jp.co.welrirel.util.log.LogUtil;

class ShelfScrollListener implements AbsListView.OnScrollListener {

    final BookShelfApp shelfApp;

    ShelfScrollListener(BookShelfApp app) {
        super();
        shelfApp = app;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        BookshelfAdapter adapter = shelfApp.getListViewAdapter();
        // While the adapter has data pending, state tracking and snapping are skipped, but the
        // scrollbar and button handling below still runs.
        if (!adapter.dataPending) {
            BookshelfListView list = shelfApp.getListView();
            // list.scrollState is not updated on idle, so it still holds the last moving state.
            // Snapping happens only when that was a fling: FLING then IDLE snaps, while
            // TOUCH_SCROLL then IDLE does not.
            if (scrollState == SCROLL_STATE_IDLE) {

                if (list.scrollState == SCROLL_STATE_FLING) {
                    list.snapToEdge();
                }
            } else {
                list.scrollState = scrollState;
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.notifyDataSetChanged();
                    // Keeps the first visible position at 1 or more, so item 0 is scrolled out of
                    // view when a touch scroll begins.
                    if (list.getFirstVisiblePosition() <= 1) {
                        list.setSelection(1);
                    }
                }
            }
        }

        switch (scrollState) {
        case SCROLL_STATE_TOUCH_SCROLL:
            LogUtil.trace("BookShelfApp", "SCROLL_STATE_TOUCH_SCROLL");
            adapter.scrollable = true;
            shelfApp.showScrollbar();
            shelfApp.setAllButtonEnabled(false);
            break;
        case SCROLL_STATE_FLING:
            LogUtil.trace("BookShelfApp", "SCROLL_STATE_FLING");
            adapter.scrollable = true;
            shelfApp.showScrollbar();
            shelfApp.setAllButtonEnabled(false);
            break;
        default:
            break;
        }
    }
}
