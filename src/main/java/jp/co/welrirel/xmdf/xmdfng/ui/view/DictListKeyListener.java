/*
 * Key listener that returns true only for D-pad down, which consumes that key; every other key
 * returns false and continues to normal handling.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.KeyEvent;
import android.view.View;

class DictListKeyListener implements View.OnKeyListener {
    final XmdfDictListView listView;

    DictListKeyListener(XmdfDictListView view) {
        this.listView = view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
    }
}
