/*
 * Turns every gesture the detector recognises on the menu's decor view (double tap, fling, long
 * press, scroll, confirmed single tap) into a dismissal of that view; DecorView feeds it only
 * touches inside the menu whose sequence began there.
 */
package jp.co.welrirel.uiparts.optionmenu;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A SimpleOnGestureListener that dismisses the {@link OptionMenu} on any
 * action.
 */
class DecorGestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * The view whose dismiss() each callback calls.
	 */
	final DecorView decorView;

	/**
	 * Constructor.
	 */
	DecorGestureListener(DecorView decorView) {
		super();
		this.decorView = decorView;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		decorView.dismiss();
		// True marks the gesture consumed, which DecorView.onTouchEvent returns as handled.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		decorView.dismiss();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		decorView.dismiss();
		// Long press has no result to report, so after dismissing it defers to the base handler.
		super.onLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		decorView.dismiss();
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		decorView.dismiss();
		return true;
	}
}
