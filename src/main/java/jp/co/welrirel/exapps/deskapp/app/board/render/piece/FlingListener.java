package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

/**
 * Listener interface for handling fling events.
 * Receives notification when a fling gesture is detected on the list.
 * Implement to respond to fling interactions that scroll the list.
 */
public interface FlingListener {

	/**
	 * Called when a fling gesture triggers a scroll to a position.
	 * Receives the target position offset and the animation duration.
	 * A position of -1 is passed when the touch is released.
	 * Implement to start a scroll animation to the specified position.
	 *
	 * @param position the target scroll position
	 * @param durationMs the animation duration
	 */
	void onFlingTo(int position, int durationMs);
}
