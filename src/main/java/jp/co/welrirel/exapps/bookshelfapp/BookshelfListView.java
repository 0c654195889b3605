/*
 * List view for the bookshelf that adds drawing, layout and key hooks on top of EBookListView.
 * After each draw it notifies the listener set through setOnLayoutUpdatedListener. During layout
 * it starts the slide animations once each time BookShelfApp raises mIsStartTranslateAnimation,
 * and re-enables the app's buttons once each time layoutPending is set. setParam must supply
 * non-null animations and views before any layout in which that animation flag is true.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import jp.co.welrirel.util.CodeTables;
import jp.co.welrirel.util.EBookListView;
import jp.co.welrirel.util.log.LogUtil;

public class BookshelfListView extends EBookListView {

	private static final String TAG = "BookshelfListView";

	private OnFinishedListener onFinishedListener;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private View overlayView;
	private ImageView overlayImage;
	public BookShelfApp shelfApp;
	/**
	 * Set by callers and cleared in onLayout after the buttons are re-enabled, so each true value
	 * causes one re-enable.
	 */
	public boolean layoutPending;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public BookshelfListView(Context context) {
		super(context);
	}

	/**
	 * Constructor<br>
	 * Obtains a dimensional value to MItemHeight, referring to the xml definition file.
	 * 
	 * @param context
	 * @param attrs
	 */
	public BookshelfListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only this constructor sets itemHeight; the attribute defaults to 0 pixels when it is
		// absent.
		itemHeight = context.obtainStyledAttributes(attrs, CodeTables.ITEM_HEIGHT_STYLEABLE)
				.getDimensionPixelOffset(CodeTables.ITEM_HEIGHT_INDEX, 0);

		LogUtil.trace(TAG, "mItemHeight:", Integer.valueOf(itemHeight));
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public BookshelfListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This runs on every draw pass rather than once, so the listener must tolerate repeated
		// calls.
		if (null != onFinishedListener) {
			onFinishedListener.onFinished();
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// Focus changes are intentionally ignored.
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
			// Pressing the d-pad center disables long clicks on this view, and nothing in this
			// class turns them back on.
			setLongClickable(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Forces touch-mode handling after every layout that happens outside touch mode.
		if (!isInTouchMode()) {
			onTouchModeChanged(true);
		}

		if (shelfApp != null) {
			if (shelfApp.mIsStartTranslateAnimation) {
				// The flag is cleared first, so the animations start only once per request.
				shelfApp.mIsStartTranslateAnimation = false;

				overlayImage.startAnimation(slideInAnimation);
				overlayView.startAnimation(slideOutAnimation);
			}

			if (layoutPending) {
				LogUtil.trace(TAG, "onlayout");

				shelfApp.setAllButtonEnabled(true);
				layoutPending = false;
			}
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Gains of window focus are not passed to the superclass; only losses are.
		if (!hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}

	public void setOnLayoutUpdatedListener(OnFinishedListener listener) {
		this.onFinishedListener = listener;
	}
	
	public void setParam(Animation slideInAnimation,
			Animation slideOutAnimation, View overlayView,
			ImageView overlayImage, BookShelfApp shelfApp) {
		this.slideInAnimation = slideInAnimation;
		this.slideOutAnimation = slideOutAnimation;
		this.overlayView = overlayView;
		this.overlayImage = overlayImage;
		this.shelfApp = shelfApp;
	}

}
