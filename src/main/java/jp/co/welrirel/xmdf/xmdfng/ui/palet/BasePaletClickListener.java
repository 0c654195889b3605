/*
 * Click listener that, on any click, asks the palette it was built with to minimize itself to the
 * bottom.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;

class BasePaletClickListener implements View.OnClickListener {
    final BasePalet palet;

    BasePaletClickListener(BasePalet basepalet) {
        palet = basepalet;
    }

    @Override
    public void onClick(View view) {
        palet.minimizeToBottom();
    }
}
