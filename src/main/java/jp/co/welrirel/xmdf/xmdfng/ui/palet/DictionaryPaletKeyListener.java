/*
 * Key listener for the dictionary edit field. It swallows cursor keys that would leave the field:
 * up, down and center always, left only at position 0, and right only at the end of the text.
 * Enter starts a search on release unless one is pending.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class DictionaryPaletKeyListener implements View.OnKeyListener {

    final DictionaryPalet palet;

    DictionaryPaletKeyListener(DictionaryPalet palet) {
        this.palet = palet;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        try {
            EditText editText = (EditText) view;
            int selectionStart = editText.getSelectionStart();
            // Consume cursor keys that would move focus out of the edit field
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && selectionStart == 0)) {
                return true;
            }
            // Example: with text "abc" and the cursor at 3, right is swallowed; at 2 it passes
            // through.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && selectionStart == editText.getText().length()) {
                return true;
            }
            // Past this point only Enter is handled, and only on its up event; the down event
            // passes through unconsumed.
            if (keyCode != KeyEvent.KEYCODE_ENTER || keyEvent.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }
            if (!palet.searchPending) {
                palet.search();
            }
            return true;
        } catch (Exception e) {
            palet.notifyError(e);
        }
        return false;
    }
}
