/*
 * Touch listener that consumes every event on its view by returning true, so the view's own
 * onTouchEvent does not run.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {

    final BookShelfApp shelfApp;

    ConsumeTouchListener(final BookShelfApp app) {
        super();
        shelfApp = app;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
