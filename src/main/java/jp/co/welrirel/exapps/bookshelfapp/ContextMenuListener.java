/*
 * Sets the app's contextMenuShown flag when a context menu is built with at least one item, and
 * logs the flag's value.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.ContextMenu;
import android.view.View;

import jp.co.welrirel.util.log.LogUtil;

class ContextMenuListener implements View.OnCreateContextMenuListener {
    final MarkerListApp app;

    ContextMenuListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        // An empty menu leaves the flag as it was; this listener never clears it, and
        // ListTouchListener resets it on a touch-up.
        if (menu.size() > 0) {
            app.contextMenuShown = true;
        }
        LogUtil.trace("MarkerListApp", "onCreateContextMenu", Boolean.valueOf(app.contextMenuShown));
    }
}
