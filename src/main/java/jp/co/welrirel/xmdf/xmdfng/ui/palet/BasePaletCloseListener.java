/*
 * Click listener that forwards every click on its view to the palet's onCloseButtonClick,
 * whichever view was clicked.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;

class BasePaletCloseListener implements View.OnClickListener {

    final BasePalet palet;

    BasePaletCloseListener(BasePalet palet) {
        this.palet = palet;
    }

    @Override
    public void onClick(View view) {
        palet.onCloseButtonClick();
    }
}
