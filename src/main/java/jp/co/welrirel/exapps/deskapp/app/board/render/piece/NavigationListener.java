package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

/**
 * Listener interface for keyboard navigation events.
 * Receives notifications when focus moves between items or sub-states change.
 * Implement to respond to keyboard navigation interactions.
 *
 * <p>This interface tracks focus changes and sub-state transitions triggered
 * by keyboard input.</p>
 */
public interface NavigationListener {

	/**
	 * Called when a sub-state change occurs.
	 * Sub-states represent key focus within an item.
	 * Receives the previous and new sub-state values.
	 * Implement to respond to key focus sub-state changes.
     *
	 * @param previousSubState the previous sub-state value (0 or 1)
	 * @param newSubState the new sub-state value (0 or 1)
	 */
	void onSubStateChanged(int previousSubState, int newSubState);

    /**
     * Called when key navigation moves focus. For up and down moves, the first argument carries
     * the previous sub-state rather than the previous index.
     */
    void onFocusMoved(int previousIndex, int newIndex, int keyCode);

    /**
     * Called when key focus leaves the list at an edge.
     *
     * @param next true for the right edge, false for the left edge
     */
    void onEdgeReached(boolean next);
}
