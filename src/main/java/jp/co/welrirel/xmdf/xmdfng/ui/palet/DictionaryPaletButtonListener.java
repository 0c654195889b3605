/*
 * Click handler that turns off edit focusability, hides the soft keyboard and then hands the click
 * to the palet's imageClickListener, in that order; any exception goes to notifyError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;

class DictionaryPaletButtonListener implements View.OnClickListener {

    final DictionaryPalet palet;

    DictionaryPaletButtonListener(DictionaryPalet palet) {
        this.palet = palet;
    }

    @Override
    public void onClick(View view) {
        try {
            palet.setEditFocusable(false);
            palet.hideSoftKeyboard();
            palet.imageClickListener.onClick(view);
        } catch (Exception e) {
            palet.notifyError(e);
        }
    }
}
