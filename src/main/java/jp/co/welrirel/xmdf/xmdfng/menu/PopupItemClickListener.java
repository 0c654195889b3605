/*
 * Handles a tap on a BookmarkMenu list row: while the menu shows and has a selection listener, it
 * asks that listener for the row's new state. It starts the bookmark update only on true and
 * cancels the menu either way.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class PopupItemClickListener implements AdapterView.OnItemClickListener {

    final BookmarkMenu menu;

    PopupItemClickListener(BookmarkMenu menu) {
        this.menu = menu;
    }

    /*
     * (非 Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (menu.selectionListener != null && menu.isShowing()) {
            ListView listview = (ListView) parent;
            MenuItemData item = (MenuItemData) listview.getItemAtPosition(position);
            boolean preItemStatus = item.isSelected();
            // The listener gets the state before the tap and returns the state to apply.
            boolean currentItemStatus = menu.selectionListener.onItemCheckChanged(position, preItemStatus);
            if (currentItemStatus) {
                menu.startUpdateBookmarkThread(item.getId(), currentItemStatus);
            }
        }
        menu.cancel();
    }
}
