package jp.co.welrirel.exapps.bookshelfapp;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch filter for the list that records the latest MotionEvent for the long-click listener,
 * re-enables long clicks and swallows touches while the app is busy or returning from the viewer.
 */
class MarkerListTouchListener implements View.OnTouchListener {
    final MarkerListApp app;

    MarkerListTouchListener(MarkerListApp app) { this.app = app; }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A blocked touch is consumed before recording, so lastMotionEvent keeps the previous
        // event and long-click state is unchanged.
        if (app.touchBlocked) {
            return true;
        }
        app.lastMotionEvent = event;
        BookshelfListView lv = app.getBookshelfListView();
        lv.setLongClickable(true);
        if (app.isBusy() || app.isReturningFromViewer()) {
            return true;
        }
        // Returning false lets the list handle the touch normally.
        return false;
    }
}
