/*
 * Key focus callbacks: an edge reached, an overflowing key, and focus moving between slots.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

/**
 * Events that SelectionHandler handles.
 */
public interface SelectionListener {

    void onEdgeReached(boolean cancelled);

    void onOverflow(int keyCode);

    void onFocusMoved(int fromSlot, int toSlot, int keyCode);
}
