/*
 * Click listener that closes its mark palette on any click of the view it is attached to.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;

class MarkPaletClickListener implements View.OnClickListener {
    final MarkPalet palet;

    MarkPaletClickListener(MarkPalet markpalet) {
        palet = markpalet;
    }

    @Override
    public void onClick(View view) {
        palet.close();
    }
}
