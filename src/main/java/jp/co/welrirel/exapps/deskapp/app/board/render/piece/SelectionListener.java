package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

/**
 * Listener interface for item selection events.
 * Receives notifications when items are pressed, clicked, or canceled.
 * Implement to respond to selection interactions.
 *
 * <p>This interface tracks the complete selection lifecycle including press states,
 * click actions, and cancellation events.</p>
 */
public interface SelectionListener {

	/**
	 * Called when an item is pressed.
	 * Provides the index of the pressed item.
	 * Implement to respond to item press.
	 *
	 * @param index the index of the pressed item
	 */
	void onItemPressed(int index);

	/**
	 * Called when an item is clicked.
	 * Provides the index of the clicked item.
	 * Implement to respond to item selection.
	 *
	 * @param index the index of the clicked item
	 */
	void onItemClicked(int index);

	/**
	 * Called when an item is no longer pressed.
	 * Provides the index of the unpressed item.
	 * Implement to respond to item release.
	 *
	 * @param index the index of the unpressed item
	 */
	void onItemUnpressed(int index);

	/**
	 * Called when item selection is canceled.
	 * Provides the index of the canceled item.
	 * Implement to respond to selection cancellation.
	 *
	 * @param index the index of the canceled item
	 */
	void onItemCanceled(int index);
}
