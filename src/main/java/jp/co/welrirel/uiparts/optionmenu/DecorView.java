package jp.co.welrirel.uiparts.optionmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Window that holds the menu view at the bottom of the activity; it handles back and menu keys,
 * touch pass-through and dismiss gestures.
 */
public class DecorView extends BaseDecorView {

	final OptionMenu menu;

	/**
	 * set when the current touch began outside the menu.
	 */
	boolean ignoreGestures = false;

	/**
	 * Set while a touch sequence is being forwarded to the activity.
	 */
	boolean forwardingTouch = false;

	private GestureDetector gestureDetector = null;

	boolean dismissPending = false;

	/**
	 * constructor
	 * @param menu : the option menu that owns this view.
	 * @param context : context of application.
	 */
	public DecorView(OptionMenu menu, Context context) {
		super(context);
		this.menu = menu;
		gestureDetector = new GestureDetector(context, new DecorGestureListener(this));
	}

	/**
	 * Returns true if (x, y) lies more than 5 pixels outside the bounds of
	 * this view.
	 *
	 * @param x
	 * @param y
	 * @return "true" if is outside of the view.
	 */
	private boolean isOutside(int x, int y) {
		// The 5 pixel margin keeps touches on the edge from counting as outside.
		return (x < -5 || y < -5 || x > (getWidth() + 5) || y > (getHeight() + 5));
	}

	/**
	 * hide the option menu. 
	 */
	public void dismiss() {
		if (menu.state != OptionMenu.STATE_CLOSED) {
			menu.state = OptionMenu.STATE_CLOSED;
			((Activity) getContext()).getWindowManager().removeView(this);
			if (menu.visibilityListener != null) {
				// onMenuOpened is called when the menu is dismissed, and show calls onMenuClosed.
				menu.visibilityListener.onMenuOpened();
			}
			/**
			 * Save the current sheet unless a reset is pending.
			 */
			if (menu.pendingRestore == false) {
				menu.savedSheet = menu.selectedSheet;
			}
			menu.pendingRestore = false;
		}
	}

	/**
	 * show the option menu. 
	 */
	public void show() {

		WindowManager.LayoutParams p = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
				WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_DITHER,
				PixelFormat.TRANSPARENT);
		p.gravity = Gravity.BOTTOM;

		p.windowAnimations = menu.animStyle;

		/**
		 * Set the package name. This is very important for matching input
		 * methods to the right window.
		 */
		p.packageName = getContext().getPackageName();

		((Activity) getContext()).getWindowManager().addView(this, p);

		if (menu.visibilityListener != null) {
			menu.visibilityListener.onMenuClosed();
		}
	}

	/**
	 * Dismisses the menu when the back or menu key is released.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first release of back or menu closes the menu; held, repeating keys do not.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
			dismiss();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Forwards a touch that starts inside one of the pass-through rectangles,
	 * and the rest of its sequence, to the activity, moved to its coordinates.
	 *
	 * @param ev
	 *            {@inheritDoc}
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		/**
		 * Screen height minus decor height.
		 */
		float offsetY = menu.screenHeight - getHeight();

		// The item offset is picked from the current decor height before each touch is handled.
		if (getHeight() == OptionMenu.TALL_DECOR_HEIGHT) {
			menu.bottomOffset = OptionMenu.TALL_ITEM_OFFSET;
		} else {
			menu.bottomOffset = OptionMenu.DEFAULT_ITEM_OFFSET;
		}

		/**
		 * With a single sheet, the strip above the items is passed through too.
		 */
		float touchLimit = offsetY;
		if (menu.singleSheet) {
			touchLimit += menu.bottomOffset;
		}

		if (menu.touchRects != null) {
			float eventX = ev.getX();
			/**
			 * y in the activity's coordinates.
			 */
			float eventY = ev.getY() + offsetY;
			boolean useRect = false;
			for (Rect r : menu.touchRects) {
				// Empty or inverted rectangles never match; the right and bottom edges are not
				// included.
				useRect = (r.left < r.right) && (r.top < r.bottom) && (eventX >= r.left)
						&& (eventX < r.right) && (eventY >= r.top) && (eventY < r.bottom);
				// Only touches above the menu's top, or above the strip over the items of a single
				// sheet, go through.
				useRect = useRect && eventY < touchLimit;

				if (useRect) {
					break;
				}
			}

			if (useRect && ev.getAction() == MotionEvent.ACTION_DOWN) {
				MotionEvent adjusted = MotionEvent.obtain(ev);
				adjusted.offsetLocation(0, offsetY);
				// Once a down has been forwarded, the rest of that gesture follows it to the
				// activity until up or cancel.
				forwardingTouch = true;

				((Activity) menu.context).dispatchTouchEvent(adjusted);
				return true;
			}
		}

		if (forwardingTouch) {
			MotionEvent adjusted = MotionEvent.obtain(ev);
			adjusted.offsetLocation(0, offsetY);

			if (ev.getAction() == MotionEvent.ACTION_UP
					|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
				forwardingTouch = false;
			}
			((Activity) menu.context).dispatchTouchEvent(adjusted);
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Overridden to make the DecorView claim focus explicitly.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The view takes focus so that dispatchKeyEvent receives the back and menu keys.
		this.requestFocus();
	}

	/**
	 * Intercepts every touch while the menu is closed or touches are locked,
	 * and touches on the strip above the items of a single sheet.
	 *
	 * @param event
	 *            {@inheritDoc}
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = true;
		// While the menu is closed or touches are locked, every touch stops here and never reaches
		// the child views.
		if (menu.state != OptionMenu.STATE_CLOSED && !menu.touchLocked) {
			if (menu.singleSheet && event.getY() > 0 && event.getY() < menu.bottomOffset) {
				// Touches on the strip above a single sheet stay with this view.
			}
			else {
				intercept = super.onInterceptTouchEvent(event);
			}
		}
		return intercept;
	}

    /**
     * Passes touches inside the menu to the gesture detector, which dismisses
     * the menu, unless the touch sequence began outside the menu.
     *
     * @param event
     *            {@inheritDoc}
     */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled = false;

		// Java's && binds tighter than ||, so the y < 0 test only counts when y is also at or
		// above the activity's top.
		if (event.getY() >= getHeight() || event.getX() >= getWidth()
				|| event.getX() < 0 || event.getY() < 0 && event.getY() <= getHeight() - menu.screenHeight) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ignoreGestures = true;
			}
		}
		else {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ignoreGestures = false;
			}

			if (!ignoreGestures) {
				handled = gestureDetector.onTouchEvent(event);
			}
		}

		return handled;
	}

}
