/*
 * Filters touches on the list: while the app or the adapter is busy, or the initial load is
 * running, every touch is consumed. Otherwise it makes the search box focusable in touch mode and
 * passes the event on to it, returning the search box's result.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener implements View.OnTouchListener {
    final MarkerListApp app;

    ListTouchListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The size-change listener is removed on every touch, including consumed ones, because
        // this step runs before the busy check.
        app.interceptLayout.setOnViewSizeChangedListener(null);
        if (app.isBusy() || app.isAdapterBusy() || app.isInitialLoad) {
            return true;
        }
        boolean consumed = true;
        app.searchEditText.setFocusableInTouchMode(true);
        // Action 1 is ACTION_UP and hardKeyboardHidden 2 means the hardware keyboard is hidden;
        // after a context menu, the lift only re-enables the buttons instead of showing the
        // snapshot list.
        if (event.getAction() == 1 && app.getResources().getConfiguration().hardKeyboardHidden == 2) {
            if (app.contextMenuShown) {
                app.contextMenuShown = false;
                app.setAllButtonEnabled(true);
            } else {
                app.showSnapshotList();
            }
        }
        consumed = app.searchEditText.onTouchEvent(event);
        return consumed;
    }
}
