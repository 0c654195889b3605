/*
 * Turns touch, key and gesture events into scrolling and item callbacks for a vertical list drawn
 * through a camera. Single-pointer touches run press, handleMove and release, which share the
 * touch state (focusIndex, pressedIndex, prevFocusIndex, swipeIndex, releasedIndex, tapEligible)
 * and report through ItemListener and SelectionListener. Dragging moves the camera target
 * vertically within the layout's offset bounds. Two-pointer events drive pinch steps through
 * GestureListener. The GestureDetector receives every single-pointer event after the manual
 * handling and reports flings, taps and long presses. D-pad keys move key focus and subState only
 * while no touch or pinch is active.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.sprite.MagazineItemSprite;
import jp.co.welrirel.exapps.deskapp.sprite.touch.TouchGestureSprite;
import jp.co.welrirel.exapps.deskapp.layout.ObjectPools;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;

public class DeskListViewInputController extends TouchGestureSprite {
	private static final String TAG = "DeskListViewInputController";
	public static final int ACTION_SET = 0;
	public static final int ACTION_ACTIVATE = 1;
	public static final int MODE_NONE = 0;
	public static final int MODE_ALT = 1;
	/**
	 * Key focus side inside the focused item: 0 or 1, which activateItem also reads as its action
	 * code.
	 */
	private int subState = 0;
	private boolean changed;
	private int focusIndex;
	private int pressedIndex;
	private float lastX;
	private float lastY;
	private float scrollOffset = 0.0f;
	private double pinchDistance = 0.0;
	private int mode = 0;
	private boolean touching;
	private boolean keyActive = false;
	private int longPressIndex;
	/**
	 * Stays true from a press on a checked item until the finger has travelled far enough to count
	 * as a swipe check; dragging the list waits until it turns false.
	 */
	private boolean tapEligible = true;
	private float downX;
	private float downY;
	private int prevFocusIndex;
	/**
	 * Item whose press was cancelled by moving off it, reported as canceled on release.
	 */
	private int releasedIndex = -1;
	/**
	 * Item that took an upward swipe in this touch; while set, the list is not dragged and long
	 * presses are ignored.
	 */
	private int swipeIndex = -1;
	private boolean stopped = false;
	private float offsetX;
	private float offsetY;
	private FlingListener flingListener;
	private SelectionListener selectionListener;
	private NavigationListener navigationListener;
	private GestureListener gestureListener;
	private float flingScale = 1.0f;
	private DeskListViewLayout layout;
	private GestureDetector gestureDetector;
	/**
	 * Runs on the main looper so menu-key long presses reach ItemListener from a posted message.
	 */
	private Handler handler = new MessageHandler(this, Looper.getMainLooper());
	private boolean dragBlocked = false;
	private boolean allowDown = true;
	private boolean flingEnabled = true;
	private boolean blocked;
	private boolean busy = false;
	private boolean keyEnabled = true;
	public boolean longPressEnabled = true;
	private boolean eventsEnabled = true;
	private boolean singleTapEnabled = true;
	private boolean slideEnabled = true;
	private int eventX;
	private int eventY;
	private long lastEventTime;
	protected DeskListAdapter adapter;
	/**
	 * Reusable Point3 objects; every pop in this class is matched by a push in a finally block.
	 */
	private ObjectStack pointPool = ObjectPools.createPool(10);
	ItemListener itemListener;
	/**
	 * Screen distance that one pinch step stands for in toStepCount.
	 */
	private final double scaleFactor = ScreenLayout.getInstance().getPanelE();
	private Camera2 pageView;
	protected Context context;

	public DeskListViewInputController(Context context, Camera2 camera,
			DeskListViewLayout layout, DeskListAdapter adapter) {
		super(context, camera, layout, adapter);
		pageView = camera;
		this.layout = layout;
		focusIndex = -1;
		subState = 0;
		longPressIndex = -1;
		prevFocusIndex = -1;
		this.context = context;
		gestureDetector = new GestureDetector(context, this);
		ViewConfiguration vc = ViewConfiguration.get(context);
		int velocity = vc.getScaledMaximumFlingVelocity();
		if (velocity > 0) {
			// Normalizes fling speeds across devices, e.g. a maximum fling velocity of 8000 gives
			// a scale of 0.75.
			flingScale = 6000.0f / velocity;
		}
		gestureDetector.setIsLongpressEnabled(true);
		this.adapter = adapter;
	}

	/**
	 * Converts the change in finger spacing since the last counted step into whole steps, e.g.
	 * pinchDistance 200, distance 260 and scaleFactor 20 give 3.0, rounded to 3.
	 */
	private int toStepCount(double distance) {
		double steps = (distance - pinchDistance) / scaleFactor;
		int stepCount;
		if ((-1.0 < steps) || (steps < 1.0)) {
			stepCount = (int) Math.round(steps);
			double fraction = steps - stepCount;
			if (((-0.1 < fraction) || (fraction < 0.1)) == false)
				stepCount = 0;
		} else {
			stepCount = (int) Math.round(steps);
		}
		return stepCount;
	}

	/**
	 * Returns the first visible item whose focus rectangle, recentred on the item's position,
	 * contains the point, or -1 when the page range is empty (first index -1) or nothing matches.
	 */
	private int findItemAt(Point3 position, float w, float h) {
		int start = -1;
		int end = -1;
		Range bookmarks = adapter.getPages();
		synchronized (bookmarks) {
			start = bookmarks.getFirstIndex();
			end = bookmarks.getLastIndex();
		}
		for (int i = start; (i <= end) && (i != -1); ++i) {
			MagazineItemSprite entry = adapter.getSprite(i);
			if (entry != null) {
				Camera3 bounds = layout.getFocusRect(true);
				bounds.setCenter(entry.getPosition());
				if (MotionUtils.contains(bounds.getLeft(),
						bounds.getRight(), bounds.getTop(),
						bounds.getBottom(), position.x,
						position.y))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Moves the camera target vertically by the finger movement since the last event, clamped so
	 * the target stays between the layout's minimum and maximum world offsets.
	 */
	private void dragTo(int x, int y, float deltaTime) {
		if (canDrag() == false) {
			return;
		}
		Camera2 pageView = this.pageView;
		ObjectStack pool = pointPool;
		Point3 position = (Point3) pool.pop();
		try {
			// Negated so the content follows the finger.
			pageView.projectToScreen(-(x - lastX), -(y - lastY), 0.0f, position);
			float dx = position.x;
			float dy = position.y;
			float minOffset = pageView.scaleToWorld(layout
					.getMinOffset());
			float maxOffset = pageView.scaleToWorld(layout
					.getMaxOffset());
			// Clamps the step, e.g. targetY 90, dy 20 and maxOffset 100 give dy 10.
			if (pageView.targetY + dy <= minOffset) {
				dy = (minOffset - pageView.targetY);
			} else if (pageView.targetY + dy >= maxOffset) {
				dy = (maxOffset - pageView.targetY);
			}
			pageView.setTargetPositionNow(0.0f, dy, 0.0f);
			pageView.scaleToPixels(dx);

			offsetX = 0.0F * deltaTime;
			// The scroll step in pixels scaled by elapsed seconds; offsetY is limited to one view
			// height and offsetX to half a view width.
			offsetY = pageView.scaleToPixels(dy) * deltaTime;
			offsetX = MotionUtils.clampFloat(offsetX,
					-pageView.viewWidth * 0.5f,
					pageView.viewWidth * 0.5f);
			offsetY = MotionUtils.clampFloat(offsetY,
					(-pageView.viewHeight),
					(pageView.viewHeight));
			// lastX and lastY are the base of the next move's delta.
			lastX = x;
			lastY = y;
			pageView.syncCurrentToTarget();
		} finally {
			pool.push(position);
		}
	}

	/**
	 * Runs only when canScroll allows the move; a touch on a focused item first has to pass the
	 * drag threshold and then the swipe test before the list itself is dragged.
	 */
	private void handleMove(int x, int y, float distance, float duration) {
		if (canScroll(distance)) {
			if (focusIndex != -1) {
				checkDragStart(x, y);
			} else if (prevFocusIndex != -1 && tapEligible) {
				checkSwipeUp(x, y);
			}
			// A pressed item blocks dragging; leaving it cancels the press, while block() from
			// pressAt keeps the drag off until unblock() is called.
			if (pressedIndex != -1) {
				releasePressedIfMoved(x, y);
			} else if ((blocked == false) && (tapEligible == false)
					&& (swipeIndex == -1)){
				dragTo(x, y, duration);
			}
		}
	}

	/**
	 * Like findItemAt, but tests a w by h box centred on each item's position.
	 */
	private int findItemNear(Point3 position, float w, float h) {
		int index = -1;
		Range bookmarks = adapter.getPages();
		int first;
		int last;
		synchronized (bookmarks) {
			first = bookmarks.getFirstIndex();
			last = bookmarks.getLastIndex();
		}
		if (first != -1) {
			float halfWidth = w * 0.5f;
			float halfHeight = h * 0.5f;
			for (; (first <= last) && (first != -1); ++first) {
				MagazineItemSprite entry = adapter
						.getSprite(first);
				if (entry != null) {
					Point3 entryPosition = entry.getPosition();
					if (MotionUtils.contains(entryPosition.x - halfWidth,
							entryPosition.x + halfWidth, entryPosition.y - halfHeight,
							entryPosition.y + halfHeight, position.x,
							position.y))
						return first;
				}
			}
			index = -1;
		}
		return index;
	}

	/**
	 * Ends a touch; onFlingTo(-1, 500) is sent first on every release, then click, cancel,
	 * swipe-release and unfocus callbacks fire only if this touch began with press.
	 */
	private void release(int x, int y, float duration) {
		if (flingListener != null)
			flingListener.onFlingTo(-1, 500);
		if (touching) {
			if (swipeIndex != -1 && itemListener != null) {
				itemListener.onItemSwipeReleased(swipeIndex);
			}
			if (pressedIndex != -1) {
				// Still pressed means the finger stayed on the item, so the press becomes a click.
				if (selectionListener != null)
					selectionListener.onItemClicked(pressedIndex);
			} else if (releasedIndex != -1 && selectionListener != null)
				selectionListener.onItemCanceled(releasedIndex);
			if (prevFocusIndex != -1 && itemListener != null) {
				itemListener.onItemUnfocused(prevFocusIndex);
			}
		}
		// All indexes are reset so the next touch starts clean.
		prevFocusIndex = -1;
		swipeIndex = -1;
		releasedIndex = -1;
		pressedIndex = -1;
		focusIndex = -1;
		changed = false;
		lastX = x;
		lastY = y;
		touching = false;
	}

	/**
	 * Chooses the key focus side when focus enters an item: 21 is KeyEvent.KEYCODE_DPAD_LEFT, so
	 * entering with LEFT on a highlighted item selects side 1.
	 */
	private int keyFocusSide(int x, int y) {
		if ((y == 21) && adapter.isItemHighlighted(x))
			return 1;
		else
			return 0;
	}

	/**
	 * Starts a touch only when canStartTouch allows it; focusAt runs before pressAt, and focusAt
	 * can clear tapEligible when the finger is not on a checked item.
	 */
	private void press(int x, int y) {
		if (canStartTouch()) {
			prevFocusIndex = -1;
			swipeIndex = -1;
			releasedIndex = -1;
			pressedIndex = -1;
			lastX = x;
			lastY = y;
			downX = x;
			downY = y;
			offsetX = 0.0f;
			offsetY = 0.0f;
			touching = true;
			tapEligible = true;
			busy = false;
			dragBlocked = false;
			focusAt(x, y);
			pressAt(x, y);
			changed = true;
		}
	}

	/**
	 * Focus needs an item near the point that is also checked; otherwise no item takes focus and
	 * dragging may begin at once.
	 */
	private void focusAt(int x, int y) {
		focusIndex = indexNear(x, y);
		if ((focusIndex != -1) && adapter.isItemChecked(focusIndex)) {
			if (itemListener != null)
				itemListener.onItemFocused(focusIndex);
		} else {
			focusIndex = -1;
			tapEligible = false;
		}
	}

	/**
	 * Only a highlighted, checked item under the exact focus rectangle becomes pressed.
	 */
	private void pressAt(int x, int y) {
		pressedIndex = indexAt(x, y);
		if (adapter.isItemHighlighted(pressedIndex) &&
				adapter.isItemChecked(pressedIndex)) {
			if (selectionListener != null)
				selectionListener.onItemPressed(pressedIndex);
			block();
		} else {
			pressedIndex = -1;
		}
	}

	/**
	 * Reports an upward swipe once the finger is more than 50 pixels above or below the down
	 * point; clearing tapEligible means this test runs only once per touch.
	 */
	private void checkSwipeUp(int x, int y) {
		float minLen = 50.0f; // minimum swipe length in pixels
		float dx = Math.abs(x - downX);
		float dy = Math.abs(y - downY);
		if (dy > minLen) {
			if ((y - downY) < 0) {
				// 30 degrees in radians
				if ((Math.atan2(dx, dy) < 0.5235987755982988) &&  adapter.isItemHighlighted(prevFocusIndex))
				{
					swipeIndex = prevFocusIndex;
					if (itemListener != null) {
						itemListener.onItemSwiped(swipeIndex);
					}
				} else {
					swipeIndex = -1;
				}
			}
			tapEligible = false;
		}
	}

	/**
	 * After moving 10 pixels on either axis, focus moves to prevFocusIndex, which later enables
	 * the swipe test.
	 */
	private void checkDragStart(int x, int y) {
		float threshold = 10.0f; // minimum drag distance in pixels
		float dx = Math.abs(x - downX);
		float dy = Math.abs(y - downY);
		if ((dx >= threshold) || (dy >= threshold)) {
			prevFocusIndex = focusIndex;
			if (itemListener != null) {
				itemListener.onItemDragged(prevFocusIndex);
			}
			focusIndex = -1;
		}
	}

	/**
	 * Cancels the press once the point maps to no item or to a different one, and records it in
	 * releasedIndex.
	 */
	private void releasePressedIfMoved(int x, int y) {
		int delta = indexAt(x, y);
		if (pressedIndex != -1
				&& ((delta == -1) || (delta != pressedIndex))) {
			if (selectionListener != null)
				selectionListener.onItemUnpressed(pressedIndex);
			releasedIndex = pressedIndex;
			pressedIndex = -1;
		}
	}

	/**
	 * Scans back from the last visible index for a checked item, e.g. first 3 and last 7 with 6
	 * and 7 unchecked gives 5; when none is checked it returns first minus one.
	 */
	private int findLastEnabled() {
		int first = adapter.getPages().getFirstIndex();
		int i;
		for (i = adapter.getPages().getLastIndex(); i >= first && (i != -1) && !adapter.isItemChecked(i); --i) {
		}
		return i;
	}

	public int getFocusIndex() {
		return this.focusIndex;
	}

	/**
	 * Maps view coordinates into the camera, scales them to pixels and hit-tests them against
	 * focus rectangles.
	 */
	public int indexAt(int x, int y) {
		ObjectStack pool = pointPool;
		Point3 point = (Point3) pool.pop();
		try {
			pageView.mapToScreen(x, y, 0.0f, point);
			float px = pageView.scaleToPixels(point.x);
			float py = pageView.scaleToPixels(point.y);
			point.x = px;
			point.y = py;
			return findItemAt(point, this.layout.getItemWidth(),
					this.layout.getItemHeight());
		} finally {
			pool.push(point);
		}

	}

	public void accumulateScroll(float distance)
	{
		scrollOffset += distance;
	}

	public void setSubState(int state)
	{
		subState = state;
	}

	/**
	 * Action 0 records the item as long-pressed and notifies selection; action 1 clicks a
	 * highlighted item, optionally sending a press first.
	 */
	public void activateItem(int index, int action, boolean animated)
	{
		if (action == 0) {
			longPressIndex = index;
			if (itemListener != null) {
				itemListener.onItemSelected(index);
				changed = true;
			}
		} else if (action == 1 && adapter.isItemHighlighted(index)) {
			if (selectionListener != null) {
				if (animated)
					selectionListener.onItemPressed(index);
				selectionListener.onItemClicked(index);
			}
		}
	}

	public void setFlingListener(FlingListener listener) {
		this.flingListener = listener;
	}

	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
	}

	public void setNavigationListener(NavigationListener listener) {
		this.navigationListener = listener;
	}

	public void setGestureListener(GestureListener listener) {
		this.gestureListener = listener;
	}

	public void setItemListener(ItemListener listener) {
		this.itemListener = listener;
	}

	public void setDragBlocked(boolean blocked) {
		this.dragBlocked = blocked;
	}

	/**
	 * Consumes only D-pad and MENU keys, and handles them only when acceptsKeys passes and
	 * enterKeyFocus has activated key mode; a handled key whose move is not possible returns
	 * false.
	 */
	public boolean handleKey(int keyCode, KeyEvent event, int action) {
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_UP)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_MENU)) {
			handled = true;
			if (acceptsKeys() && keyActive) {
				Range bookmarks = adapter
						.getPages();
				int first = bookmarks.getFirstIndex();
				bookmarks.getLastIndex();
				int oldFocusIndex = focusIndex;
				int oldSubState = subState;
				DeskListViewLayout layout = this.layout;
				changed = false;
				// While more items are pending, LEFT and RIGHT only leave the list at an edge.
				if (adapter.hasMoreItems()) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
					{
						focusIndex  = -1;
						if (navigationListener != null)
							navigationListener.onEdgeReached(false);
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						focusIndex  = -1;
						if (navigationListener != null)
							navigationListener.onEdgeReached(true);
					} else {
						handled = false;
					}
				} else if (oldFocusIndex == -1) {
					int newFocusIndex = layout.findNextIndex(first,
							findLastEnabled(), keyCode);
					if (adapter.isItemChecked(newFocusIndex)) {
						focusIndex = newFocusIndex;
						if (navigationListener != null)
							navigationListener.onFocusMoved(
									oldFocusIndex, focusIndex,
									keyCode);
						subState = keyFocusSide(newFocusIndex,
								keyCode);
						if (navigationListener != null)
							navigationListener.onSubStateChanged(oldSubState, subState);
					} else {
						handled = false;
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					// subState chooses the action: side 0 selects the item, side 1 clicks it.
					activateItem(oldFocusIndex, oldSubState, true);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// RIGHT first moves to side 1 of a highlighted item, and leaves the list only
					// from the right edge.
					if ((oldSubState == 0)
							&& adapter
							.isItemHighlighted(oldFocusIndex)) {
						subState = 1;
						if (navigationListener != null)
							navigationListener.onSubStateChanged(oldSubState, subState);
					} else if (layout.isAtRightEdge(oldFocusIndex)) {
						focusIndex  = -1;
						if (navigationListener != null)
							navigationListener.onEdgeReached(true);
					} else {
						handled = false;
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (oldSubState == 1) {
						subState = 0;
						if (navigationListener != null)
							navigationListener.onSubStateChanged(oldSubState, subState);
					} else if (layout.isAtLeftEdge(oldFocusIndex)) {
						focusIndex  = -1;
						if (navigationListener != null)
							navigationListener.onEdgeReached(false);
					} else {
						handled = false;
					}
				} else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
					int newFocusIndex = layout.getNeighborIndex(keyCode, focusIndex);
					if (adapter.isItemChecked(newFocusIndex)) {
						focusIndex = newFocusIndex;
						if (navigationListener != null)
							navigationListener.onFocusMoved(oldFocusIndex, focusIndex, keyCode);
						// Side 1 is kept only if the new item is highlighted.
						if (((subState == 1) && (adapter
								.isItemHighlighted(newFocusIndex)) == false)) {
							subState = 0;
							if (navigationListener != null)
								navigationListener.onSubStateChanged(oldSubState, subState);
						}
					} else {
						handled = false;
					}
				} else if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (oldSubState != 1) {
						if ((focusIndex != -1)
								&& adapter.isItemChecked(focusIndex)) {
							// The focus index travels as the message code; MessageHandler turns it
							// into onItemLongPressed on the main thread.
							handler.sendEmptyMessage(focusIndex);
						}
						focusIndex = -1;
					}
				}
			} else {
				handled = false;
			}
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Always returns true so the touch stream keeps coming; two-pointer events skip the
	 * GestureDetector and the single-touch handlers.
	 */
	public boolean onTouch(MotionEvent event) {
		boolean handled = false;
		int action = event.getAction();
		if (event.getPointerCount() > 1) {
			if (!acceptsEvent(event)) {
				return handled;
			}
			float x1 = event.getX(0);
			float y1 = event.getY(0);
			float x2 = event.getX(1);
			float y2 = event.getY(1);
			float x = (x1 - x2);
			float y = (y1 - y2);
			// Finger spacing in pixels, e.g. fingers at (100,100) and (400,500) are 500 apart.
			double distance = Math.sqrt((x * x) + (y * y));
			switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
				// The starting spacing for pinch steps; MODE_ALT then blocks scrolling, flings,
				// taps and key handling until stop().
				pinchDistance = distance;
				setMode(MODE_ALT);
				if (gestureListener != null) {
					float cx = (x1 + x2) / 2.0f;
					float cy = (y1 + y2) / 2.0f;
					// Cancels any item press under the pinch centre before the pinch begins.
					releasePressedIfMoved((int) cx,(int) cy);
					gestureListener.onPinchStart(cx, cy);
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				int stepCount = toStepCount(distance);
				if (gestureListener != null && mode == MODE_ALT && stepCount != 0) {
					gestureListener.onPinchStep(stepCount);
					// The base moves only after a whole step, so small changes add up until they
					// reach a step.
					pinchDistance = distance;
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				stop();
				break;
			}
		} else {
			eventX = (int) event.getX();
			eventY = (int) event.getY();
			long time = SystemClock.elapsedRealtime();
			long diff = (time - lastEventTime);
			lastEventTime = time;
			// Milliseconds since the previous event, in seconds, used to scale drag offsets.
			float delta = diff * 1e-3f;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastEventTime = time;
				stopped = false;
				press(eventX, eventY);
				break;
			case MotionEvent.ACTION_UP:
				release(eventX, eventY, delta);
				break;
			case MotionEvent.ACTION_MOVE:
				// The vertical move since the last event tells canScroll which way the finger is
				// heading.
				handleMove(eventX, eventY, eventY - lastY,delta);
				break;
			}
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	public int getSubState()
	{
		return subState;
	}

	protected int indexNear(int x, int y) {
		ObjectStack pool = pointPool;
		Point3 point = (Point3) pool.pop();
		try {
			pageView.mapToScreen(x, y, 0.0f, point);
			float px = pageView.scaleToPixels(point.x);
			float py = pageView.scaleToPixels(point.y);
			point.x = px;
			point.y = py;
			return findItemNear(point, this.layout.getItemWidth(),	this.layout.getItemHeight());
		} finally {
			pool.push(point);
		}

	}

	public void setFocusIndex(int index)
	{
		focusIndex  = index;
	}

	public void setAllowDown(boolean allowed)
	{
		allowDown = allowed;
	}

	/**
	 * Refuses scrolling unless a touch is active in MODE_NONE; at or past the minimum offset only
	 * a move with negative distance is allowed, and at or past the maximum only a positive one.
	 */
	protected boolean canScroll(float distance)
	{
		ObjectStack pool = pointPool;
		Point3 point = (Point3) pool.pop();
		try {
			point.y = pageView.targetY;
			float minOffset = pageView.scaleToWorld(this.layout.getMinOffset());
			float maxOffset = pageView.scaleToWorld(this.layout.getMaxOffset());
			boolean move = true;
			boolean flag1 = true;
			if (point.y <= minOffset) {
				if (distance >= 0.0f) {
					move = true;
					flag1 = false;
				} else {
					move = true;
					flag1 = true;
				}
			} else if (point.y >= maxOffset && distance <= 0.0f) {
				move = false;
				flag1 = true;
			} else {
				move = true;
				flag1 = true;
			}
			boolean fix = true;
			return ((touching == false) || (mode != 0) || (flag1 == false) || (move == false)) ? false
					: fix;
		} finally {
			pool.push(point);
		}

	}

	protected boolean acceptsEvent(MotionEvent event)
	{
		return eventsEnabled;
	}

	public int getLongPressIndex()
	{
		return longPressIndex;
	}

	public void setLongPressIndex(int index) {
		longPressIndex = index;
	}

	public void setFlingEnabled(boolean enabled)
	{
		flingEnabled = enabled;
	}

	/**
	 * Ends a pinch; stopped also blocks flings and single taps until the next ACTION_DOWN.
	 */
	public void stop()
	{
		setMode(MODE_NONE);
		stopped = true;
		if (gestureListener != null)
			gestureListener.onStop();
		pinchDistance = 0.0;
	}

	/**
	 * Turns on key handling and places focus on the first reachable checked item for the key,
	 * leaving focus at -1 if that item is not checked.
	 */
	public void enterKeyFocus(int keyCode) {
		focusIndex  = -1;
		subState = 0;
		int first = adapter.getPages().getFirstIndex();
		adapter.getPages().getLastIndex();
		int newFocusIndex = layout.findNextIndex(first,
				findLastEnabled(), keyCode);
		if (adapter.isItemChecked(newFocusIndex)) {
			focusIndex = newFocusIndex;
			subState = keyFocusSide(newFocusIndex, keyCode);
		}
		keyActive = true;
	}

	public void setKeyEnabled(boolean enabled)
	{
		keyEnabled = enabled;
	}

	/**
	 * Turns key handling off; handleKey ignores keys until enterKeyFocus runs again.
	 */
	public void clearKeyFocus() {
		focusIndex  = -1;
		subState = 0;
		keyActive = false;
	}

	public void setLongPressEnabled(boolean enabled)
	{
		longPressEnabled = enabled;
	}

	public void setMode(int newMode)
	{
		mode = newMode;
	}

	public void setEventsEnabled(boolean enabled)
	{
		eventsEnabled = enabled;
	}

	public boolean isKeyActive()
	{
		return keyActive;
	}

	public void block()
	{
		blocked = true;
	}

	public void setSingleTapEnabled(boolean enabled)
	{
		singleTapEnabled = enabled;
	}

	public void unblock()
	{
		blocked = false;
	}

	public void setScrollEnabled(boolean enabled)
	{
		slideEnabled = enabled;
	}

	public boolean isTouching()
	{
		return touching;
	}

	public void clearTouching() {
		touching = false;
	}


	public boolean isChanged()
	{
		return changed;
	}

	public int getStepSize()
	{
		return layout.getStepSize();
	}

	protected boolean canDrag()
	{
		return !dragBlocked;
	}

	protected boolean canSlide() {
		return mode == MODE_NONE && slideEnabled;
	}

	protected boolean canFling() {
		return mode == MODE_NONE && dragBlocked == false
				&& flingEnabled && busy == false && stopped == false;
	}


	@Override
	public boolean onDoubleTap(MotionEvent event) {
		return onSingleTapConfirmed(event);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	/**
	 * Turns a vertical fling into a list offset: velocity 3000 pixels per second with flingScale 1
	 * gives a step count of 7, capped at 9, and a duration of about 690 milliseconds.
	 */
	@Override
	public boolean onFling(MotionEvent first, MotionEvent second,
                           float x, float y) {
		boolean result = false;
		// A true result marks the fling as consumed even when it is too slow to scroll.
		if (canFling() && canSlide()) {
			pageView.zoom = 1.0f;
			Range bookmarks = adapter.getPages();
			int range = bookmarks.getLastIndex() - bookmarks.getFirstIndex();
			float velocity = Math.abs(y) * flingScale;
			// Flings slower than 500 or with a single visible item are consumed without scrolling.
			if (range > 0 && velocity > 500.0f) {
				int stepCount = (int) (-4.9F * y / 2000.0f);
				if (stepCount > 9) {
					stepCount = 9;
				}
				int offset = getStepSize() * stepCount;
				float ratio = (velocity - 500.0f) / 3500.0f;
				if (ratio > 1.0f)
					ratio = 1.0f;
				float duration = 530.0f + ratio * 230.0f;
				// Target is the offset of item 2 plus the step distance, clamped to between 0 and
				// the page range's last index.
				int targetOffset = adapter.getItemOffset(2) + offset;
				if (targetOffset < 0) {
					targetOffset = 0;
				}
				int lastIndex = adapter.getPageRange().getLastIndex();
				if (targetOffset > lastIndex)
					targetOffset = lastIndex;
				if (flingListener != null)
					flingListener.onFlingTo(targetOffset, (int) duration);
			}
			result = true;
		}
		return result;
	}

	/**
	 * A long press on a checked item records it and notifies the item listener; focus is cleared
	 * either way, so the following move cannot start a drag from that item.
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		if (canLongPress()) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int index = indexNear(x, y);
			if ((index != -1) && (adapter.isItemChecked(index))) {
				longPressIndex = index;
				if (itemListener != null)
					itemListener.onItemLongPressed(index);
			}
			focusIndex = -1;
		}
	}

	@Override
	public boolean onScroll(MotionEvent first, MotionEvent second,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

	/**
	 * A tap on a checked item selects it through activateItem with action 0.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		boolean result = false;
		if (canSingleTap()) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int index = indexNear(x, y);
			if ((index != -1) && (adapter.isItemChecked(index))) {
				activateItem(index, 0, false);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Keys are refused while a finger is down or a pinch is active.
	 */
	protected boolean acceptsKeys() {
		return (touching == false) && (mode == MODE_NONE)
				&& keyEnabled;
	}

	/**
	 * Each touch-gesture check casts the context to DeskApp, so the controller must be built with
	 * a DeskApp context; getAllDisable() shuts off all of them.
	 */
	protected boolean canLongPress() {
		return ((DeskApp) context).getAllDisable() == false
				&& mode == MODE_NONE &&
				longPressEnabled && swipeIndex == -1;
	}

	protected boolean canSingleTap() {
		return ((DeskApp) context).getAllDisable() == false
				&& mode == MODE_NONE
				&& singleTapEnabled && stopped == false;
	}

	protected boolean canStartTouch() {
		return ((DeskApp) context).getAllDisable() == false
				&& mode == MODE_NONE &&
				allowDown;
	}

	public int getMode()
	{
		return mode;
	}

	public void markBusy()
	{
		busy = true;
	}
}
