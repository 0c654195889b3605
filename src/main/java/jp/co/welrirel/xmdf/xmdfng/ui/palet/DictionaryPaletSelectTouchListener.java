/*
 * Touch listener that consumes every touch while searchPending is set. Otherwise it hides the soft
 * keyboard and passes the touch on only when modeViewListener.isCharSelect() is true; in any other
 * case it still consumes the touch.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.MotionEvent;
import android.view.View;

class DictionaryPaletSelectTouchListener implements View.OnTouchListener {

    final DictionaryPalet palet;

    DictionaryPaletSelectTouchListener(DictionaryPalet palet) {
        this.palet = palet;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean consumed = true;
        if (!palet.searchPending) {
            try {
                palet.hideSoftKeyboard();
            } catch (Exception e) {
                palet.notifyError(e);
            }
            if (palet.modeViewListener.isCharSelect()) {
                consumed = false;
            }
        }
        return consumed;
    }
}
