/*
 * Editor-action listener that handles action 6 by calling searchClickListener.onClick, the same
 * path as the search button.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.KeyEvent;
import android.widget.TextView;

class DictionaryPaletEditorListener implements TextView.OnEditorActionListener {

    final DictionaryPalet palet;

    DictionaryPaletEditorListener(DictionaryPalet palet) {
        this.palet = palet;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 6 is the "done" editor action
        if (6 == i) {
            palet.searchClickListener.onClick(textView);
        }
        // Returning false leaves the action to the default handling as well.
        return false;
    }
}
