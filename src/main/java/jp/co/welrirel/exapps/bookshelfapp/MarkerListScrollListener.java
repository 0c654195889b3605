package jp.co.welrirel.exapps.bookshelfapp;

import jp.co.welrirel.util.FinishListener;
import jp.co.welrirel.util.log.LogUtil;

/**
 * When scrolling finishes, logs the idle state, clears the adapter's scrollable flag and
 * re-enables MarkerListApp's buttons.
 */
class MarkerListScrollListener implements FinishListener {
    final MarkerListApp app;

    MarkerListScrollListener(MarkerListApp app) { this.app = app; }

    @Override public void onFinished() {        
        LogUtil.debug("MarkerListApp", "SCROLL_STATE_IDLE");
        app.getListAdapter().scrollable = false;
        app.setAllButtonEnabled(true);
    }
}
