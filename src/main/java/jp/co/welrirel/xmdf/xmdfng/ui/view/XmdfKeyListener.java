/*
 * Maps D-pad keys to line and page scrolling on the owner's book view, acting only on key release.
 * The owner's direction flag picks which pair of arrows scrolls lines, and center always pages
 * down.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.KeyEvent;
import android.view.View;

class XmdfKeyListener implements View.OnKeyListener {
    final SearchResultXMDFView owner;

    XmdfKeyListener(SearchResultXMDFView searchResultXMDFView) {
        this.owner = searchResultXMDFView;
    }

    @Override // android.view.View.OnKeyListener
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            // With the flag set, right scrolls a line up and left a line down; otherwise up and
            // down do so.
            if (this.owner.direction) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    this.owner.drawView.getKeyController().pressLineUpKey(false, false);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    this.owner.drawView.getKeyController().pressLineDownKey(false, false);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    this.owner.drawView.getKeyController().pressPageDownKey(false, false);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                this.owner.drawView.getKeyController().pressLineUpKey(false, false);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                this.owner.drawView.getKeyController().pressLineDownKey(false, false);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                this.owner.drawView.getKeyController().pressPageDownKey(false, false);
            }
            // Both the down and the up events of mapped keys are consumed, so each press scrolls
            // once and no default key handling runs for them.
            return isHandledKey(keyCode);
        }
        return isHandledKey(keyCode);
    }

    /**
     * True for the active pair of arrows plus center. The other pair is left to normal handling.
     */
    private boolean isHandledKey(int keyCode) {
        if (this.owner.direction) {
            return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
        }
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
    }
}
