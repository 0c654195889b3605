/*
 * Runnable that makes the edit field unfocusable and, if a search is pending, runs it and clears
 * searchPending; exceptions go to notifyError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

class DictionaryPaletDelayedRunnable implements Runnable {

    final DictionaryPalet palet;

    DictionaryPaletDelayedRunnable(DictionaryPalet palet) {
        this.palet = palet;
    }

    @Override
    public void run() {
        try {
            palet.setEditFocusable(false);
            if (palet.searchPending) {
                palet.search();
                // The flag is cleared only after search returns, so a search that throws leaves it
                // set.
                palet.searchPending = false;
            }
        } catch (Exception e) {
            palet.notifyError(e);
        }
    }
}
