/*
 * Touch listener that opens the menu panel on every touch and records the EditText a finger lifts
 * from as the active edit. If the raw screen point of the lift falls on a dictionary edit field,
 * it cancels the list search, switches to mode 1, releases the pointer there and marks a hide
 * pending. It returns false, so the EditText still handles the touch.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import jp.co.welrirel.xmdf.xmdfng.menu.MenuManager;

class DictViewTouchListener implements View.OnTouchListener {
    final XmdfDictView dictView;

    DictViewTouchListener(XmdfDictView view) {
        this.dictView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MenuManager.getInstance().openMenuPanel();
        // Action 1 is ACTION_UP.
        if (event.getAction() == 1 && (v instanceof EditText)) {
            this.dictView.activeEdit = (EditText) v;
            Point pos = new Point((int) event.getRawX(), (int) event.getRawY());
            if (this.dictView.requestListener.isDictEditText(pos)) {
                this.dictView.cancelListSearch();
                this.dictView.setMode(1, true);
                this.dictView.requestListener.requestReleasePointer(pos);
                this.dictView.pendingHide = true;
            }
        }
        return false;
    }
}
