/*
 * Handles the option menu shown for a content entry, which acts only on deletion: item 3 opens the
 * delete confirmation at the tab's stored position, and any other id just dismisses the menu. The
 * activity's mIsMenuItemClick flag lets only the first selection act, so a second tap cannot open
 * a second dialog.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.uiparts.optionmenu.ItemSelectListener;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;

/**
 * オプションメニュー削除項目選択リスナー.
 *
 */
class OptionMenuDeleteListener implements ItemSelectListener {
    final BookShelfApp app;
    final ContentEntry item;
    final AbsTabState tab;
    final OptionMenu optionMenu;

    OptionMenuDeleteListener(BookShelfApp app, AbsTabState tab, 
            ContentEntry item, OptionMenu optionMenu) {
        this.app = app;
        this.tab = tab;
        this.item = item;
        this.optionMenu = optionMenu;
    }

    /* オプションメニュー項目選択イベント.
     * @see jp.co.welrirel.uiparts.optionmenu.ItemSelectListener#onItemSelected(int)
     */
    @Override
    public void onItemSelected(int itemId) {
        // After the flag is set, later selections skip both the dialog and the dismiss, and this
        // class never clears it.
        if (!app.mIsMenuItemClick) {
            app.mIsMenuItemClick = true;
            switch (itemId) {
            case 3:
                // Unlike BookShelfOptionMenuItemListener, the content id comes from app.mContentsId, and
                // the entry is passed along with it.
                app.showDeleteConfirmDialog(app.mContentsId, tab.position, item);
                break;
            default:
                break;
            }
            if(optionMenu != null) {
                optionMenu.dismiss();
            }
        }
    }
}
