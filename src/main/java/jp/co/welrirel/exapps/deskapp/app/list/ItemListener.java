/*
 * Per-item callbacks keyed by item index; DeskListViewSprite forwards only selection, skipping
 * index -1, and long presses to its itemHandler.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

/**
 * Events that ItemEventHandler handles.
 */
public interface ItemListener {

    void onItemSelected(int index);

    void onItemLongPressed(int index);

    void onItemDeselected(int index);

    void onItemSwipeStart(int index);

    void onItemSwipeCancel(int index);

    void onItemFocused(int index);

    void onItemHoverEnter(int index);

    void onItemHoverLeave(int index);

    void onItemScrolled(int index);
}
