/*
 * Closes the brightness palette when a touch is released: on ACTION_UP it notifies the end
 * listener and unregisters the view's helper from ObjectRegistry.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;

class BrightnessPaletTouchListener implements View.OnTouchListener {

    /**
     * BrightnessView.
     */
    final BrightnessView brightnessView;

    /**
     * ctor
     * @param brightnessView BrightnessView
     */
    BrightnessPaletTouchListener(BrightnessView brightnessView) {
        this.brightnessView = brightnessView;
    }

    /*
     * (非 Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (brightnessView.endListener != null) {
                    // The helper is unregistered only when an end listener exists; without a
                    // listener, a release changes nothing.
                    brightnessView.endListener.paletEnd(brightnessView);
                    ObjectRegistry.unregister(brightnessView.helper);
                }
            }
        } catch (Exception e) {
            brightnessView.reportException(e);
        }

        // Every touch is consumed, including down and move events, which do nothing here.
        return true;
    }
}
