/*
 * Key navigation events that DeskListViewSprite's input controller relays to its keyHandler.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

/**
 * Events that ScrollEventHandler handles.
 */
public interface KeyListener {

    /**
     * Called with the previous and new sub-state.
     */
    void onKeyMove(int prevX, int prevY);

    void onKeyFocusChanged(int prevFocus, int currentFocus, int keyCode);

    void onEdgeReached(boolean reached);
}
