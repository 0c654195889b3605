package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

/**
 * Listener interface for item interaction events.
 * Receives notifications when items are focused, pressed, swiped, or released.
 * Implement to respond to item-level interactions.
 */
public interface ItemListener {

	/**
	 * Called when the touch is released after an item was dragged.
	 * Provides the index of the defocused item.
	 * Implement to respond to item defocus.
	 *
	 * @param index the index of the defocused item
	 */
	void onItemUnfocused(int index);

	/**
	 * Called when an item is focused.
	 * Provides the index of the focused item.
	 * Implement to respond to item focus.
	 *
	 * @param index the index of the focused item
	 */
	void onItemFocused(int index);

	/**
	 * Called when the touch moves away from the focused item.
	 * Provides the index of the dragged item.
	 * Implement to respond to item dragging.
	 *
	 * @param index the index of the dragged item
	 */
	void onItemDragged(int index);

	/**
	 * Called when a long press is detected on an item or the menu key is pressed on it.
	 * Provides the index of the long-pressed item.
	 * Implement to handle long press interactions.
	 *
	 * @param index the index of the long-pressed item
	 */
	void onItemLongPressed(int index);

	/**
	 * Called when an item is swiped upward.
	 * Provides the index of the swiped item.
	 * Implement to respond to upward swipe gestures.
	 *
	 * @param index the index of the swiped item
	 */
	void onItemSwiped(int index);

	/**
	 * Called when the touch is released after an item was swiped.
	 * Provides the index of the swiped item.
	 * Implement to handle the end of a swipe.
	 *
	 * @param index the index of the swiped item
	 */
	void onItemSwipeReleased(int index);

	/**
	 * Called when an item is selected by a tap or the center key.
	 * Implement to respond to item selection.
	 *
	 * @param index the index of the selected item
	 */
	void onItemSelected(int index);
}
