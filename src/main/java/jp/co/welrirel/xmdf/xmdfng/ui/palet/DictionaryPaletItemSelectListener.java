/*
 * Selection listener that records the newly selected position with setSelectItem and then, when
 * itemClickListener is set, asks it for that position's text. Exceptions from either step go to
 * notifyError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;
import android.widget.AdapterView;

class DictionaryPaletItemSelectListener implements AdapterView.OnItemSelectedListener {

    final DictionaryPalet palet;

    DictionaryPaletItemSelectListener(DictionaryPalet palet) {
        this.palet = palet;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        try {
            palet.setSelectItem(i);
            if (palet.itemClickListener != null) {
                palet.itemClickListener.getItemText(i);
            }
        } catch (Exception e) {
            palet.notifyError(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
