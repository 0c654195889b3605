/*
 * Tracks the list selection for the activity: each selection stores its position in the current
 * tab's state and remembers the selected row view, and losing the selection forgets that view.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.widget.AdapterView;

import jp.co.welrirel.util.log.LogUtil;

/**
 * リスト項目の選択リスナー.
 *
 */
class ListItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final BookShelfApp activity;

    ListItemSelectedListener(BookShelfApp activity) {
        this.activity = activity;
    }

    /* 選択位置を現在のタブ状態に保存し、選択Viewを記憶
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Nothing is recorded while mIsMenuShow is true; OptionMenuStateListener sets it false
        // when a menu opens and true when it closes. A null view is skipped as well.
        if(!activity.mIsMenuShow) {
            if (view != null) {
                LogUtil.trace("BookShelfApp", "onItemSelected");
                activity.mTabStateProcess.getTabState(activity.mTabStateProcess.getCurrentTabId())
                        .position = position;
                // The row tag must be a ShelfItemHolder or null, or the cast throws; a holder with
                // a null tag leaves mSelectedView unchanged although the position was already
                // stored.
                ShelfItemHolder holder = (ShelfItemHolder)view.getTag();
                if (holder != null) {
                    if (holder.tag != null) {
                        activity.mSelectedView = view;
                    }
                }
            }
        }
    }

    /* 選択Viewをクリア
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
     */
    @Override
    public void onNothingSelected(AdapterView parent) {
        activity.mSelectedView = null;
    }
}
