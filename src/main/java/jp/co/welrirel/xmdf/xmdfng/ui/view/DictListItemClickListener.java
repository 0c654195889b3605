/*
 * Click listener for the result list. On each tap it hides the keyboard first. Then, if a callback
 * and an adapter are both present, it passes the tapped result to the callback and cancels any
 * pending search; without either, only the keyboard is hidden.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;
import android.widget.AdapterView;

import jp.co.welrirel.android.xmdf.SearchResultData;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

class DictListItemClickListener implements AdapterView.OnItemClickListener {
    final XmdfDictListView listView;

    DictListItemClickListener(XmdfDictListView view) {
        this.listView = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogUtils.hideKeyboard((View) this.listView.searchInput);
        if (this.listView.callback != null && this.listView.resultList.getAdapter() != null) {
            this.listView.callback.selectResult((SearchResultData) this.listView.resultList.getAdapter().getItem(position));
            this.listView.cancelPendingSearch();
        }
    }
}
