/*
 * On a click, closes the soft keyboard and then runs the search on the owning result view. Any
 * exception goes to the owner's exception listener instead of propagating.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultButtonClickListener implements View.OnClickListener {
    final SearchResultView owner;

    SearchResultButtonClickListener(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        try {
            this.owner.hideKeyboard();
            this.owner.searchNow();
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, this.owner.exceptionListener);
        }
    }
}
