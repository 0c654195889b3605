/*
 * Focus listener for the dictionary list view. It shows the soft keyboard when the search field
 * gains focus while the view is shown and no menu is open, and hides it in every other case for
 * that field. It also records in keepEditFocus whether the search field or the result list was the
 * view whose focus last changed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.menu.MenuManager;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

class DictListFocusListener implements View.OnFocusChangeListener {
    final XmdfDictListView listView;

    DictListFocusListener(XmdfDictListView view) {
        this.listView = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == this.listView.searchInput
                && this.listView.isShown()) {
            if (hasFocus
                    && !MenuManager.getInstance().isMenuOpen()) {
                DialogUtils.showKeyboard(this.listView.searchInput);
            } else {
                DialogUtils.hideKeyboard((View) this.listView.searchInput);
            }
        }
        if (v == this.listView.searchInput) {
            this.listView.keepEditFocus = true;
        } else if (v == this.listView.resultList) {
            this.listView.keepEditFocus = false;
        }
    }
}
