/*
 * Switches the activity to tab 1 when its tab button is clicked; a click while tab 1 is already
 * the current tab does nothing.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

/**
 * 2番目のTAB選択リスナー.
 *
 */
class AuthorTabClickListener implements View.OnClickListener {
    final BookShelfApp activity;

    AuthorTabClickListener(BookShelfApp activity) {
        this.activity = activity;
    }

    /**
     * クリックイベント. 現在のTABと異なれば切り替える.
     */
    @Override
    public void onClick(View v) {
        if (activity.mTabStateProcess.getCurrentTabId() != 1) {
            activity.onTabChanged(1);
        }
    }
}
