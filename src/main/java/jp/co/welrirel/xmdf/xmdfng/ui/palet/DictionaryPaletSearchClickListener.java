/*
 * Click listener that runs the palet's search unless searchPending is set, so a click never starts
 * a second search while the flag is on. Errors go to notifyError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;

class DictionaryPaletSearchClickListener implements View.OnClickListener {

    final DictionaryPalet palet;

    DictionaryPaletSearchClickListener(DictionaryPalet palet) {
        this.palet = palet;
    }

    @Override
    public void onClick(View view) {
        try {
            if (!palet.searchPending) {
                palet.search();
            }
        } catch (Exception e) {
            palet.notifyError(e);
        }
    }
}
