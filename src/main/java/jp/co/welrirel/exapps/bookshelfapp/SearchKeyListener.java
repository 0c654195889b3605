/*
 * Key listener for the search field. It starts a search on the first Enter key-down and skips
 * repeats and canceled events. It always returns false, so the key still reaches the view's own
 * handling.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {
    SearchKeyListener(BookShelfApp activity) {
        this.activity = activity;
    }
    
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            if ((KeyEvent.ACTION_DOWN == event.getAction()) &&
                (0 == event.getRepeatCount()) &&
                (!event.isCanceled())) {
                activity.processSearch(v);
            }
        }                    
        return false;
    }

    private final BookShelfApp activity;
}
