/*
 * Passes every touch on the view to the supplied GestureDetector and reports the event as consumed
 * only when the detector handles it.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {
    final CloudShelfActivity activity;
    final GestureDetector gestureDetector;

    GestureTouchListener(final CloudShelfActivity activity, final GestureDetector gestureDetector) {
        this.activity = activity;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the view handle touches the detector ignored.
        return gestureDetector.onTouchEvent(event);
    }
}
