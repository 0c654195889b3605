/*
 * Layout for the bookshelf screen that decides whether to intercept touches, mainly so that a
 * touch outside the registered areas closes the soft keyboard. Each touch area is a route of view
 * ids leading down from this layout to a target, and computeHitRect turns that route into a
 * rectangle in this layout's content coordinates. Size changes go to the listener before the
 * superclass handles them.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InterceptLayout extends LinearLayout {

	/**
	 * Each element is a List of Integer view ids: the first is looked up from this layout, and
	 * each next one inside the previous view.
	 */
	private List touchAreas = new ArrayList();
	private ViewSizeListener sizeChangedListener = null;

	private BookShelfApp shelfApp;
	private InputMethodManager inputMethodManager = (InputMethodManager) getContext()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
	private Handler handler;

	public InterceptLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// shelfApp stays null when the context is not a BookShelfApp, and the search-field and
		// keyboard checks are then skipped.
		if (getContext() instanceof BookShelfApp) {
			shelfApp = (BookShelfApp) getContext();
		}
	}

	/**
	 * Works recursively: an inner rect is shifted by the child's hit-rect origin and by its
	 * vertical scroll. For example, a child at top 100 with an inner top of 40 and a scrollY of 30
	 * gives a top of 110.
	 */
	private Rect computeHitRect(View targetView, List route) {
		View child = targetView.findViewById((Integer) route.get(0));
		Rect r = new Rect();
		child.getHitRect(r);

		if (route.size() != 1) {
			Rect innerRect = computeHitRect(child, route.subList(1, route.size()));
			Rect translatedRect = new Rect();
			translatedRect.bottom = r.top + innerRect.bottom - child.getScrollY();
			translatedRect.top = r.top + innerRect.top - child.getScrollY();
			translatedRect.left = r.left + innerRect.left;
			translatedRect.right = r.left + innerRect.right;
			r = translatedRect;
		}

		return r;
	}

	public void addTouchArea(List ids) {
		touchAreas.add(ids);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (shelfApp != null && shelfApp.mSearchText == null) {
			return false;
		}
		// With an unfocusable search field, keyboard state 1 keeps every touch for this layout;
		// any other state hides the fake list and lets the touch pass through.
		if (shelfApp != null && !shelfApp.mSearchText.isFocusable()) {
			if (shelfApp.mSoftKeyBoardState == 1) {
				return true;
			}
			shelfApp.hideFakeList();
			return false;
		}

		if (shelfApp != null
				&& shelfApp.mSoftKeyBoardState == 17) {
			shelfApp.hideFakeList();
			return false;
		}
		float x = ev.getX();
		float y = ev.getY();
		// Adding this layout's scroll converts the touch point into the same content coordinates
		// that computeHitRect produces.
		int posX = (int) (x + getScrollX());
		int posY = (int) (y + getScrollY());
		boolean interceptFlag = false;
		// A touch inside any registered area is never intercepted, and the loop stops at the first
		// hit.
		for (Iterator it = touchAreas.iterator(); it.hasNext();) {
			List iList = (List) it.next();
			Rect r = computeHitRect(this, iList);
			if (r.contains(posX, posY)) {
				interceptFlag = true;
				break;
			}
		}
		if (!interceptFlag) {
			// For a down event outside every area, the keyboard is hidden and the search field
			// made unfocusable. If the keyboard was actually hidden, the handler set through
			// setHandler is notified and the touch is consumed.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				boolean hideFlag = inputMethodManager.hideSoftInputFromWindow(
						getApplicationWindowToken(), 0);
				if (shelfApp != null && shelfApp.mSearchText.isFocused()) {
					shelfApp.mSearchText.setFocusable(false);
				}
				if (hideFlag) {
					handler.sendMessage(new Message());
					return true;
				} else if (shelfApp != null
						&& shelfApp.mSoftKeyBoardState == 1) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (sizeChangedListener != null) {
			sizeChangedListener.onViewSizeChanged2(w, h, oldw, oldh);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setOnViewSizeChangedListener(ViewSizeListener listener) {
		this.sizeChangedListener = listener;
	}
}
