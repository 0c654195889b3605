/*
 * Key handling for the volume palette. Back is always consumed and ends the palette on release.
 * The five D-pad keys are consumed without action. Volume up and down end the palette on press but
 * stay unconsumed, and every other key passes through. Exceptions are logged and leave the key
 * unconsumed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.KeyEvent;
import android.view.View;

class VolumeKeyListener implements View.OnKeyListener {

    final VolumeAdjustmentPalette palette;

    VolumeKeyListener(VolumeAdjustmentPalette palette) {
        this.palette = palette;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    // Both back events are consumed even though only the up event acts, so neither
                    // reaches another handler.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        palette.endPalet();
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    return true;
                }
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    // Volume keys close the palette but are passed on
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        palette.endPalet();
                    }
                    return false;
                }
                default: {
                    return false;
                }
            }
        } catch (Exception e) {
            palette.logException(e);
            return false;
        }
    }
}
