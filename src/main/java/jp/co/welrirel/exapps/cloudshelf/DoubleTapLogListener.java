/*
 * Gesture listener that only writes double-tap events to the trace log. Both callbacks return
 * true, telling the GestureDetector the event was consumed.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.welrirel.util.log.LogUtil;

/**
 * ダブルタップ検知をログ出力するリスナ
 */

class DoubleTapLogListener extends GestureDetector.SimpleOnGestureListener {
    final CloudShelfActivity activity;

    DoubleTapLogListener(CloudShelfActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        LogUtil.trace("CloudShelfActivity", "onDoubleTap");
        return true;
    }

    /**
     * Called for each down, move and up event inside a double tap, so it logs more often than
     * onDoubleTap.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        LogUtil.trace("CloudShelfActivity", "onDoubleTapEvent");
        return true;
    }
}
