/*
 * Swallows the four D-pad direction keys, both presses and releases, so the view never acts on
 * them; every other key passes through.
 */
package jp.co.welrirel.exapps.deskapp;

import android.view.KeyEvent;
import android.view.View;

class DpadKeyListener
    implements View.OnKeyListener {

    final DeskApp deskApp;

    DpadKeyListener(final DeskApp deskApp){
        this.deskApp = deskApp;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        return (KeyEvent.KEYCODE_DPAD_DOWN == keyCode ||
                KeyEvent.KEYCODE_DPAD_UP == keyCode ||
                KeyEvent.KEYCODE_DPAD_LEFT == keyCode ||
                KeyEvent.KEYCODE_DPAD_RIGHT == keyCode);
    }
}
