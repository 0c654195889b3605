/*
 * Touch listener that consumes every event without acting on it, so touches on the attached view
 * go no further.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

class BrightnessNoOpTouchListener implements View.OnTouchListener {

    /**
     * BrightnessView.
     */
    final BrightnessView brightnessView;

    /**
     * ctor
     *
     * @param brightnessView BrightnessView
     */
    BrightnessNoOpTouchListener(BrightnessView brightnessView) {
        this.brightnessView = brightnessView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks each touch as handled.
        return true;
    }
}
