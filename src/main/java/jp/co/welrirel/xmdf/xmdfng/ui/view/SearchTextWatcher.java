package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches the dictionary list again each time the text of its search box changes.
 */
class SearchTextWatcher implements TextWatcher {
    final XmdfDictListView view;

    SearchTextWatcher(XmdfDictListView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        view.search(s.toString());
    }
}
