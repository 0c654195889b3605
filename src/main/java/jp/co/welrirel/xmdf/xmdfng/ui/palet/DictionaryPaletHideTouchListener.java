/*
 * Touch listener that hides the soft keyboard on every touch and reports any failure through
 * notifyError. It returns false, so the view still receives the touch.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.MotionEvent;
import android.view.View;

class DictionaryPaletHideTouchListener implements View.OnTouchListener {

    final DictionaryPalet palet;

    DictionaryPaletHideTouchListener(DictionaryPalet palet) {
        this.palet = palet;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            palet.hideSoftKeyboard();
        } catch (Exception e) {
            palet.notifyError(e);
        }
        return false;
    }
}
