/*
 * Selects the tapped list row on the owning result view by its adapter position.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;
import android.widget.AdapterView;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
    final SearchResultView owner;

    SearchResultItemClickListener(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            this.owner.selectItem(position);
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, this.owner.exceptionListener);
        } catch (OutOfMemoryError e2) {
            XmdfUIBase.onXmdfException(new XmdfException2(76426, e2), this.owner.exceptionListener);
        }
    }
}
