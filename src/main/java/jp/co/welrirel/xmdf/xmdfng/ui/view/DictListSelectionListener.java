/*
 * Item selection listener for the dictionary list. It opens the selected bookmark unless
 * suppressSearch is set. Any failure is wrapped with code 74999 and detail "91001" and is reported
 * through the list view rather than thrown.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;
import android.widget.AdapterView;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class DictListSelectionListener implements AdapterView.OnItemSelectedListener {
    final XmdfDictListView listView;

    DictListSelectionListener(XmdfDictListView view) {
        this.listView = view;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        try {
            if (!this.listView.suppressSearch) {
                this.listView.openSelectedBookmark();
            }
        } catch (Exception e) {
            this.listView.reportError(new XmdfException2(74999, "91001", e));
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView parent) {
    }
}
