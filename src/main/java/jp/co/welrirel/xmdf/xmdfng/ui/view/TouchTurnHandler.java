/*
 * Turns drag gestures into key presses on the core. For contents type 4 a drag start turns a line
 * or view and switches drag turning off; for type 2, drags in directions 0 and 1 below the text
 * area step lines. For other types, directions 2 and 3 send a page key only when a line is
 * available but no look-ahead page is. bounds, lastTouch and lineKeyEnabled carry touch state from
 * onDragStart to onScroll until onDragEnd.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Rect;
import android.view.MotionEvent;

import jp.co.welrirel.xmdf.xmdfng.util.GestureCallback;

/**
 * タッチ・タッチフリック操作
 * <p>
 * ドラッグ操作でページ送り・行送りをおこないます。
 */
class TouchTurnHandler implements GestureCallback {
	private Rect bounds;
	/**
	 * Set in onDragStart for contents type 2 and cleared in onDragEnd; handleLineKey acts only
	 * while it is true.
	 */
	private boolean lineKeyEnabled;
	private MotionEvent lastTouch;

	final XMDFView view;

	TouchTurnHandler(XMDFView view) {
		this.view = view;
	}

	/**
	 * For isForward true, returns true when bindingSetting is 0 or 1; for false, when it is any
	 * other value. Example: bindingSetting 2 with false returns true.
	 */
	private boolean checkTurnDirection(boolean isForward) {
		boolean left = false;
		if (isForward) {
			if (view.bindingSetting == 0 || view.bindingSetting == 1) {
				left = true;
			}
		} else if (!(view.bindingSetting == 0 || view.bindingSetting == 1)) {
			left = true;
		}
		return left;
	}

	/**
	 * True steps forward, one line if a next line is available and otherwise the next view; false
	 * steps backward the same way. A line step is followed by a redraw except for contents type 4.
	 */
	private void turnPage(boolean right) {
		if (!right) {
			if (view.isEnableTurnPrevLine()) {
				view.uiBase.getKeyController().pressUpKey(false, true, 16);
				if (view.getContentsType() != 4) {
					view.startRedraw();
				}
			} else {
				view.movePrevView();
			}
		} else {
			if (view.isEnableTurnNextLine()) {
				view.uiBase.getKeyController().pressDownKey(false, true, 16);
				if (view.getContentsType() != 4) {
					view.startRedraw();
				}
			} else {
				view.moveNextView();
			}
		}
	}

	@Override
	public void onGestureStart(MotionEvent e, int direction) {}

	@Override
	public void onGestureEnd(MotionEvent e, int direction) {}

	@Override
	public boolean onDragStart(MotionEvent e, int direction) {
		// While paused, drags are consumed without action.
		if (view.isPaused) {
			return true;
		}
		if (view.getContentsType() == 4) {
			handleTurnGesture(e, direction);
			// Switching this off makes PageTurnHost.canDragTurn return false while it stays off.
			view.dragTurnEnabled = false;
			return true;
		}
		if (view.getContentsType() == 2) {
			if (view.gestureController != null && view.textArea != null) {
				if (direction == 1 || direction == 0) {
					lastTouch = view.gestureController.getLastEvent();
					bounds = view.textArea.getBounds();
					// タッチ位置が領域より下にある場合のみ行送りを有効にする
					if (bounds != null && lastTouch != null && bounds.bottom < lastTouch.getY()) {
						// Example: with bounds.bottom 800, a touch at y 820 enables line keys and
						// one at y 790 does not.
						lineKeyEnabled = true;
					} else {
						lineKeyEnabled = false;
					}
					return handleLineKey(e, direction);
				}
			}
			// Contents type 2 returns false for other directions or when the controller or text
			// area is missing.
			return false;
		}
		// Same binding mapping as PageTurnHost.canDragTurn; the page key is pressed only when a
		// line is available but no look-ahead page is, and true consumes the drag.
		if ((direction == 2 && view.binding == 1)
				|| (direction == 3 && view.binding != 1)) {
			if (view.isEnableTurnNextLine() && !view.uiBase.getCanNextLookAhead()) {
				view.uiBase.getKeyController().pressPageDownKey(false, true);
				return true;
			}
		} else if ((direction == 3 && view.binding == 1)
				|| (direction == 2 && view.binding != 1)) {
			if (view.isEnableTurnPrevLine() && !view.uiBase.getCanPrevLookAhead()) {
				view.uiBase.getKeyController().pressPageUpKey(false, true);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDragEnd(MotionEvent e, int direction) {
		lineKeyEnabled = false;
	}

	public boolean handleTurnGesture(MotionEvent e, int direction) {
		// Direction 2 passes true to checkTurnDirection and 3 passes false; any other direction
		// returns false without marking the page turned.
		boolean isLeft = false;
		if (direction == 2) {
			isLeft = checkTurnDirection(true);
			view.isPageTurned = true;
		} else if (direction == 3) {
			isLeft = checkTurnDirection(false);
			view.isPageTurned = true;
		} else {
			return false;
		}
		turnPage(isLeft);
		return true;
	}

	/**
	 * The direction is passed as phase: 0 and 1 each send one line key press, differing only in
	 * the first flag; other values, or lineKeyEnabled false, return false.
	 */
	public boolean handleLineKey(MotionEvent e, int phase) {
		if (lineKeyEnabled) {
			if (phase == 0) {
				view.uiBase.pressLineKey(true, false, true);
				return true;
			}
			if (phase == 1) {
				view.uiBase.pressLineKey(false, false, true);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onDragMove(MotionEvent e, int direction) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e, int direction, int delta) {
		// Only contents type 2 steps lines on scroll, reusing the line-key state from onDragStart.
		if (view.getContentsType() == 4) {
			return false;
		}
		if (view.getContentsType() == 2) {
			return handleLineKey(e, direction);
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int direction) {
		if (view.isPaused) {
			return true;
		}
		// In all-view mode the fling goes to the view's own handler; for contents type 4,
		// directions 0 and 1 are consumed.
		if (view.allViewInfo.isAllView()) {
			return view.onFling(e1, e2, velocityX, velocityY);
		}
		if (view.getContentsType() == 4 && (direction == 1 || direction == 0)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onSwipe(MotionEvent gestureEvent, int direction) {
		return false;
	}
}
