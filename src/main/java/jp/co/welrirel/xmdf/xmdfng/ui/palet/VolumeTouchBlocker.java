/*
 * Touch listener that consumes every touch, so no touch reaches the view's own handling.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.MotionEvent;
import android.view.View;

class VolumeTouchBlocker implements View.OnTouchListener {

    final VolumeAdjustmentPalette palette;

    VolumeTouchBlocker(VolumeAdjustmentPalette palette) {
        this.palette = palette;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
