/*
 * Click listener that calls the palet's open, wrapping any exception in an XmdfException2 with
 * code 76516 before passing it to notifyError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class SearchTextSearchListener implements View.OnClickListener {

    final SearchTextPalet palet;

    SearchTextSearchListener(SearchTextPalet palet) {
        this.palet = palet;
    }

    @Override
    public void onClick(View view) {
        try {
            palet.open();
        } catch (Exception e) {
            palet.notifyError(new XmdfException2(76516, e));
        }
    }
}
