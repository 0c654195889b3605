/*
 * Touch listener that pulls focus onto the palet's editLayout on any touch and consumes the event,
 * so the touched view itself never receives it.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.MotionEvent;
import android.view.View;

class BasePaletFocusTouchListener implements View.OnTouchListener {
    final BasePalet palet;

    BasePaletFocusTouchListener(BasePalet palet) {
        this.palet = palet;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        palet.editLayout.requestFocus();
        palet.editLayout.requestFocusFromTouch();
        return true;
    }
}
