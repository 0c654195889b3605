/*
 * Key listener that consumes every key except key code 4; only that key is returned unhandled, so
 * other handlers can still act on it.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.KeyEvent;
import android.view.View;

class BasePaletBackKeyListener implements View.OnKeyListener {

    final BasePalet palet;

    BasePaletBackKeyListener(BasePalet palet) {
        this.palet = palet;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        return i != 4;
    }
}
