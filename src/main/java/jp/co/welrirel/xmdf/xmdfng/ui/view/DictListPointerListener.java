/*
 * Touch listener that opens the menu panel, hides the keyboard and passes every event to the
 * view's gesture detector. It returns true, so it consumes the touch. Along the way it tracks in
 * pendingFlag whether a multi-pointer gesture occurred.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.menu.MenuManager;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

class DictListPointerListener implements View.OnTouchListener {
    final XmdfDictListView listView;

    DictListPointerListener(XmdfDictListView view) {
        this.listView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MenuManager.getInstance().openMenuPanel();
        DialogUtils.hideKeyboard((View) this.listView.searchInput);
        // Action 0 is ACTION_DOWN, which starts a new gesture and clears the flag.
        if (event.getAction() == 0) {
            this.listView.pendingFlag = false;
        } else {
            // Remember whether more than one pointer was down during this gesture
            this.listView.pendingFlag |= 1 < event.getPointerCount();
        }
        this.listView.gestureMenu.onTouchEvent(event);
        return true;
    }
}
