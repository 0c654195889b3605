/*
 * Three callbacks for the grid, each given an item index: focus, long press and selection.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

/**
 * Events that ItemActionHandler handles.
 */
public interface ItemEventListener {

    void onItemFocused(int index);

    void onItemLongPressed(int index);

    void onItemSelected(int index);
}
