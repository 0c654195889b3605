/*
 * Makes the keyboard's Done action act like the owner's search button by calling its click
 * listener with the text view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchResultEditorActionListener implements TextView.OnEditorActionListener {
    final SearchResultView owner;

    SearchResultEditorActionListener(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            this.owner.clickListener.onClick(textView);
            // Both branches return false, so the action is never reported as consumed and the
            // TextView can still run its default handling.
            return false;
        }
        return false;
    }
}
