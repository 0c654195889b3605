/*
 * Handles a choice from a book's option menu by item id: toggling the favorite, the delete
 * confirmation, moving to the book info screen, search, the secret flag or sharing. The activity,
 * tab state, book content and list row are fixed at construction. The activity's mIsMenuItemClick
 * flag gates handling, so only the first selection acts and dismisses the menu.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.os.Bundle;

import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.uiparts.optionmenu.ItemSelectListener;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.ResourceIds;

/**
 * オプションメニュー項目選択リスナー.
 * 
 */
class BookShelfOptionMenuItemListener implements ItemSelectListener {
	final BookShelfApp app;
	final BookshelfItem listItem;
	final ContentInfo2 bookItem;
	final AbsTabState tab;
	final OptionMenu optionMenu;

	BookShelfOptionMenuItemListener(BookShelfApp app, AbsTabState tab,
			ContentInfo2 bookItem, BookshelfItem listItem, OptionMenu optionMenu) {
		this.app = app;
		this.tab = tab;
		this.bookItem = bookItem;
		this.listItem = listItem;
		this.optionMenu = optionMenu;
	}

	/* オプションメニュー項目選択イベント.
	 * @see jp.co.welrirel.uiparts.optionmenu.ItemSelectListener#onItemSelected(int)
	 */
	@Override
	public void onItemSelected(int itemId) {
        // Once the flag is true, every later call returns at once without dismissing the menu, and
        // nothing here sets it back to false.
        if (!app.mIsMenuItemClick) {
            app.mIsMenuItemClick = true;
            switch (itemId) {
            case 1:
                // The favorite change gets the stored position minus one, while delete and the
                // secret flag get tab.position unchanged.
                app.changeFavorite(listItem, tab.position - 1);
                break;
            case 3:
                app.showDeleteConfirmDialog(bookItem.getContentId(),
                        tab.position, null);
                break;
            case 0:
                // The current tab values are bundled and pushed before setState overwrites them,
                // so the pushed bundle holds the list screen's state rather than the book info
                // one.
                Bundle bundle = tab.createStateBundle(tab.layoutId,
                        tab.layer, tab.position, tab.topOffset,
                        tab.titleBarText, tab.dataCondition, tab.markerId,
                        tab.searchCondition, 0);
                app.getCommonButton().pushState(bundle);
                // Captured before setState so that setCurrentLayout receives the layout being
                // left.
                int oldLayoutId = tab.layoutId;
                tab.setState(1,
                        5, -1, 0,
                        app.getString(ResourceIds.bookInfoTitle),  // 書籍情報表示
                        bookItem.getContentId(), bookItem.getNote(), "",
                        "", "", 0);

                app.setTitleBarText(app
                        .getString(ResourceIds.bookInfoTitle)); // 書籍情報表示
                app.execTranslateUpAnimation(app
                        .getBookInfoListView());
                app.setCurrentLayout(1,
                        oldLayoutId);

                // dataCondition is read after setState, so it holds whatever setState stored.
                app.setBookInfo(app
                        .getApplicationContext(), tab.dataCondition);
                break;
            case 5:
                BookAppUtil.openBookSearchById(app, bookItem.getContentId());
                break;
            case 2:
                app.changeSecretFlag(
                        bookItem, tab.position);
                break;

            case 4:
                BookAppUtil.shareContentById(app,bookItem.getContentId());
                break;
                
            default:
                break;
            }
			if(optionMenu != null) optionMenu.dismiss();
		}
	}
}
