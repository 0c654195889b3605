/*
 * Scroll listener that keeps scrollOffset, the delay between result batch loads, at 500 during a
 * fling and at 0 once scrolling settles.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.widget.AbsListView;

class DictListScrollListener implements AbsListView.OnScrollListener {
    final XmdfDictListView listView;

    DictListScrollListener(XmdfDictListView view) {
        this.listView = view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case 2:
                this.listView.scrollOffset = 500;
                break;

            default:
                // Only the value 500 is reset, so any other offset set elsewhere survives this
                // change.
                if (this.listView.scrollOffset == 500) {
                    this.listView.scrollOffset = 0;
                }
                break;
        }
    }
}
