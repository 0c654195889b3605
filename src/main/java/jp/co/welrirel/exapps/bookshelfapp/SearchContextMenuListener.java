/*
 * Marks on BookShelfApp that the search field's context menu is showing when the menu being
 * created already has items, then traces the flag. This class never clears the flag.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.ContextMenu;
import android.view.View;

import jp.co.welrirel.util.log.LogUtil;

class SearchContextMenuListener implements View.OnCreateContextMenuListener {
    final BookShelfApp shelfApp;

    SearchContextMenuListener(BookShelfApp app) {
        super();
        shelfApp = app;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        if (menu.size() > 0) {
            shelfApp.mIsSearchTextContMenuShow = true;
        }
        LogUtil.trace("BookShelfApp", "onCreateContextMenu",
                shelfApp.mIsSearchTextContMenuShow);
    }
}
