package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

/**
 * Listener interface for multi-touch gesture events.
 * Receives notifications for pinch gestures on the list.
 * Implement to respond to pinch interactions.
 */
public interface GestureListener {

	/**
	 * Called when a gesture operation is stopped.
	 * Implement to handle gesture interruption.
	 */
	void onStop();

	/**
	 * Called at the start of a pinch gesture.
	 * Receives the center coordinates of the pinch gesture.
	 * Implement to handle pinch interactions.
	 *
	 * @param x the x coordinate of the pinch center
	 * @param y the y coordinate of the pinch center
	 */
	void onPinchStart(float x, float y);

	/**
	 * Called while a pinch gesture moves by whole steps.
	 * Implement to handle pinch interactions.
	 *
	 * @param stepSize the number of steps of the pinch move
	 */
	void onPinchStep(int stepSize);
}
