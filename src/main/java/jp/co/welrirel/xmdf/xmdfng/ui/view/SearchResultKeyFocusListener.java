/*
 * Swallows key events while the owner's touching flag marks a touch in progress on the result
 * list, so keys cannot move focus in the middle of a gesture. Otherwise keys pass through.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.KeyEvent;
import android.view.View;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultKeyFocusListener implements View.OnKeyListener {
    final SearchResultView owner;

    SearchResultKeyFocusListener(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // android.view.View.OnKeyListener
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        try {
            // Keys are swallowed while the list is being touched
            if (this.owner.touching) {
                // Only the down event puts the list back into touch mode and clears its focus.
                // Other actions, such as the up event, are only consumed.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    this.owner.resultList.onTouchModeChanged(true);
                    this.owner.resultList.clearFocus();
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, this.owner.exceptionListener);
            return false;
        }
    }
}
