/*
 * Reacts to a change of list selection by selecting that position on the owner, but only while the
 * owner reports its footer as enabled.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;
import android.widget.AdapterView;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final SearchResultView owner;

    SearchResultItemSelectedListener(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            if (this.owner.isFooterEnabled()) {
                this.owner.selectItemSafely(position);
            }
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, this.owner.exceptionListener);
        } catch (OutOfMemoryError e2) {
            XmdfUIBase.onXmdfException(new XmdfException2(76426, e2), this.owner.exceptionListener);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
