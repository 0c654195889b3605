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
                // Back key (4) dismisses on release (action 1) and is always consumed.
                case 4: {
                    if (keyEvent.getAction() == 1) {
                        palette.endPalet();
                    }
                    return true;
                }
                // D-pad directions and centre (19 to 23) are swallowed so focus cannot leave the
                // palette.
                case 19:
                case 20:
                case 21:
                case 22:
                case 23: {
                    return true;
                }
                // Volume up/down (24, 25) dismiss on press (action 0).
                case 24:
                case 25: {
                    // Volume keys close the palette but are passed on
                    if (keyEvent.getAction() == 0) {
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
            // After a failure the key is reported as unhandled.
            return false;
        }
    }
}
