/*
 * Switches the activity to tab 0 when its tab button is clicked, and ignores the click when tab 0
 * is already the current tab.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

/**
 * 1番目のTAB選択リスナー.
 *
 */
class TitleTabClickListener implements View.OnClickListener {
    final BookShelfApp activity;

    TitleTabClickListener(BookShelfApp activity) {
        this.activity = activity;
    }

    /**
     * クリックイベント. 現在のTABと異なれば切り替える.
     */
    @Override
    public void onClick(View v) {
        if (activity.mTabStateProcess.getCurrentTabId() != 0) {
            activity.onTabChanged(0);
        }
    }
}
