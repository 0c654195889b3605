/*
 * Carries out option-menu choices for one book on the current tab. Item 0 pushes the tab state,
 * including its top offset, onto the state stack, turns the tab into a content list for the book
 * and shows the book detail view. Items 1 to 5 toggle a favorite, open details, delete, share, or
 * open a search for the book. menuPending lets only one selection through, and the menu, if given,
 * is dismissed afterwards.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.os.Bundle;
import android.view.LayoutInflater;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.uiparts.optionmenu.ItemSelectListener;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.ResourceIds;

class OptionMenuItemListener implements ItemSelectListener {
    final MarkerListApp app;
    final ContentInfo2 book;
    final BookshelfItem item;
    final AbsTabState tab;
    final OptionMenu menu;

    OptionMenuItemListener(MarkerListApp app, AbsTabState tab, ContentInfo2 book, BookshelfItem item, OptionMenu menu) {
        this.app = app;
        this.tab = tab;
        this.book = book;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void onItemSelected(int itemId) {
        if (!app.menuPending) {
            app.menuPending = true;
            // Unknown ids do nothing here beyond setting menuPending and dismissing the menu.
            switch (itemId) {
                case 0:
                    Bundle b = tab.createStateBundle(tab.layoutId, tab.layer, tab.position, tab.topOffset, tab.titleBarText, tab.dataCondition, tab.markerId, tab.searchCondition, 0);
                    MarkerListApp.getButton(app, new LayoutInflater[0]).pushState(b);
                    // The old layout id is saved before setState overwrites it, so that
                    // applyLayoutMode gets the layout that was in use before the switch.
                    int prevLayoutId = tab.layoutId;
                    tab.setState(1, 5, -1, 0, app.getString(ResourceIds.contentListTitle), book.getContentId(), book.getNote(), "", "", "", 0);
                    MarkerListApp.setTitleText(app, app.getString(ResourceIds.contentListTitle));
                    MarkerListApp.applyListView(app, app.getSideList());
                    MarkerListApp.applyLayoutMode(app, 1, prevLayoutId);
                    MarkerListApp.showBookDetailView(app, app.getApplicationContext(), tab.dataCondition);
                    break;
                case 1:
                    // The favorite toggle gets the position minus 1, so position 4 becomes index
                    // 3, while the other cases pass the position as it is.
                    MarkerListApp.toggleFavorite(app, item, tab.position - 1);
                    break;
                case 2:
                    MarkerListApp.openBookDetail(app, book, tab.position);
                    break;
                case 3:
                    // Unlike OptionMenuActionListener's delete, this one passes the book's own
                    // content id and a null entry.
                    MarkerListApp.deleteContent(app, book.getContentId(), tab.position, null);
                    break;
                case 4:
                    BookAppUtil.shareContentById(app, book.getContentId());
                    break;
                case 5:
                    BookAppUtil.openBookSearchById(app, book.getContentId());
                    break;
            }
            if (menu != null) {
                menu.dismiss();
            }
        }
    }
}
