/*
 * Touch listener that acts on finger release only. It clears searchPending and makes the edit
 * field focusable. If the current edit field exists but is not yet focused, it first sets top
 * gravity and requests a layout. It returns false, so it never consumes the touch.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class DictionaryPaletTouchListener implements View.OnTouchListener {

    final DictionaryPalet palet;

    DictionaryPaletTouchListener(DictionaryPalet palet) {
        this.palet = palet;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                EditText editText = palet.getCurrentEditText();
                if (!(editText == null || editText.isFocused())) {
                    // Top gravity is applied when the field gains focus by touch.
                    palet.setPaletteGravity(Gravity.TOP);
                    palet.requestLayout();
                }
                palet.searchPending = false;
                palet.setEditFocusable(true);
            }
        } catch (Exception e) {
            palet.notifyError(e);
        }
        return false;
    }
}
