/*
 * Click listener that does nothing without a searchListener. When one is set and isNowEffecting is
 * false, it clears the text and then calls returnStartPos. Failures are wrapped in XmdfException2
 * with code 76517 and passed to notifyError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class SearchTextRestartListener implements View.OnClickListener {

    final SearchTextPalet palet;

    SearchTextRestartListener(SearchTextPalet palet) {
        this.palet = palet;
    }

    @Override
    public void onClick(View view) {
        if (palet.searchListener != null) {
            try {
                // Ignored while a page effect is still running
                if (!palet.searchListener.isNowEffecting()) {
                    palet.clearText();
                    palet.searchListener.returnStartPos();
                }
            } catch (Exception e) {
                palet.notifyError(new XmdfException2(76517, e));
            }
        }
    }
}
