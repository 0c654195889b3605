/*
 * Treats an Enter key press on a view like a click by passing the view to
 * MarkerListApp.onViewClicked.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
    final MarkerListApp app;

    EnterKeyListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 66 is KeyEvent.KEYCODE_ENTER; only the first, uncanceled ACTION_DOWN counts, so a held
        // key fires once, and returning false still lets the view handle the key.
        if (66 == keyCode && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && !event.isCanceled()) {
            MarkerListApp.onViewClicked(app, v);
        }
        return false;
    }
}
