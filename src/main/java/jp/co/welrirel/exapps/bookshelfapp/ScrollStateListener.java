/*
 * Finish callback that logs the idle scroll state, sets the adapter's scrollable field to false
 * and re-enables all of the activity's buttons.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import jp.co.welrirel.util.FinishListener;
import jp.co.welrirel.util.log.LogUtil;

class ScrollStateListener implements FinishListener {
    ScrollStateListener(BookShelfApp activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        LogUtil.debug("BookShelfApp", "SCROLL_STATE_IDLE");
        activity.getListViewAdapter().scrollable = false;
        activity.setAllButtonEnabled(true);
    }

    private final BookShelfApp activity;
}
