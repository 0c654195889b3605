/*
 * Click handler that calls searchOrPend only when the owner's query is not empty. Exceptions go to
 * the owner's exceptionListener through XmdfUIBase.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultClickListener implements View.OnClickListener {

    final SearchResultView owner;

    SearchResultClickListener(SearchResultView view) {
        this.owner = view;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        try {
            if (!owner.isQueryEmpty()) {
                owner.searchOrPend();
            }
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, owner.exceptionListener);
        }
    }

}
