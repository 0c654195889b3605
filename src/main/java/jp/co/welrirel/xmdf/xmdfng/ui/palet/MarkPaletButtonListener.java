/*
 * Click listener that paints the min button in the selected color when getSelectedColor returns
 * anything other than -1, then always minimizes the palet to the bottom.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;

class MarkPaletButtonListener implements View.OnClickListener {

    final MarkPalet palet;

    MarkPaletButtonListener(MarkPalet palet) {
        this.palet = palet;
    }

    @Override
    public void onClick(View view) {
        int selectedColor = palet.getSelectedColor();
        if (selectedColor != -1) {
            palet.setBackGroundMinButton(selectedColor);
        }
        palet.minimizeToBottom();
    }
}
