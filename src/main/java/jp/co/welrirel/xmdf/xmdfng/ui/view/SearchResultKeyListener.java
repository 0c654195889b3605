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
            if (keyCode == 20) {
                return true;
            }
            if (keyCode == 19) {
                return true;
            }
            if (keyCode == 23) {
                this.owner.setKeyboardVisible(true);
                return true;
            } else if ((keyCode == 21 && selectionStart == 0) || (keyCode == 22 && selectionStart == editText.getText().length())) {
                return true;
            } else {
                // Only Enter release (action 1) submits; a second submit while a search runs is
                // still consumed but ignored.
                if (keyCode != 66 || keyEvent.getAction() != 1) {
                    return false;
                }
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
