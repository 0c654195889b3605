/*
 * Consumes every touch on the view it is attached to by returning true, so the view's own
 * onTouchEvent never runs.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.MotionEvent;
import android.view.View;

class MarkerListConsumeTouchListener implements View.OnTouchListener {
    final MarkerListApp app;

    MarkerListConsumeTouchListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
