/*
 * Handles a selection from an option menu built for a content entry. Item 3 deletes the app's
 * current content at the tab's position and passes the entry along; after any selection, the menu
 * is dismissed if one was given.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.uiparts.optionmenu.ItemSelectListener;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;

class OptionMenuActionListener implements ItemSelectListener {
    final MarkerListApp app;
    final ContentEntry entry;
    final OptionMenu menu;
    final AbsTabState tab;

    OptionMenuActionListener(MarkerListApp app, AbsTabState tab, ContentEntry entry, OptionMenu menu) {
        this.app = app;
        this.tab = tab;
        this.entry = entry;
        this.menu = menu;
    }

    @Override
    public void onItemSelected(int itemId) {
        // menuPending is set here and never cleared in this class, so later selections through
        // this listener are ignored while it stays true; ids other than 3 still set it.
        if (!app.menuPending) {
            app.menuPending = true;
            switch (itemId) {
                case 3:
                    MarkerListApp.deleteContent(app, app.contentId, tab.position, entry);
                    break;
            }
            if (menu != null) {
                menu.dismiss();
            }
        }
    }
}
