/*
 * Click listener that hides the soft keyboard and then calls the palet's open. Both calls share
 * one try block, so open is skipped if hiding fails.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;

class DictionaryPaletSearchListener implements View.OnClickListener {

    final DictionaryPalet palet;

    DictionaryPaletSearchListener(DictionaryPalet palet) {
        this.palet = palet;
    }

    @Override
    public void onClick(View view) {
        try {
            palet.hideSoftKeyboard();
            palet.open();
        } catch (Exception e) {
            palet.notifyError(e);
        }
    }
}
