/*
 * Filters keys on the search text field. Vertical D-pad presses are consumed, center shows the
 * keyboard, and a horizontal press past either end of the text is consumed. Enter on release runs
 * the search when the query is not empty.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultKeyListener implements View.OnKeyListener {
    final SearchResultView owner;

    SearchResultKeyListener(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // android.view.View.OnKeyListener
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        try {
            EditText editText = (EditText) view;
            int selectionStart = editText.getSelectionStart();
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                this.owner.setKeyboardVisible(true);
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && selectionStart == 0) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && selectionStart == editText.getText().length())) {
                return true;
            } else {
                if (keyCode != KeyEvent.KEYCODE_ENTER || keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                // An empty query still consumes the Enter release, so no default Enter handling
                // follows.
                if (!this.owner.isQueryEmpty()) {
                    this.owner.searchOrPend();
                    return true;
                }
                return true;
            }
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, this.owner.exceptionListener);
            return false;
        }
    }
}
