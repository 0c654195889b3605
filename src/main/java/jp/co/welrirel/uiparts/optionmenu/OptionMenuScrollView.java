package jp.co.welrirel.uiparts.optionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of the menu sheets: each child is as wide as this view and they are laid out
 * side by side; a drag or a fling moves to the neighbouring sheet.
 */
public class OptionMenuScrollView extends ViewGroup {

	/**
	 * fling speed in pixels per second that turns the page.
	 */
	private static final int FLING_VELOCITY = 500;

	private final Scroller scroller;
	private final int touchSlop;
	private PageChangeListener listener = null;
	private VelocityTracker velocityTracker = null;

	/**
	 * the sheet shown, or the sheet to show once the view has a width.
	 */
	private int currentSheet = 0;
	private boolean dragging = false;
	private boolean scrollPending = false;
	private float lastX;
	private float downX;

	public OptionMenuScrollView(Context context) {
		this(context, null);
	}

	public OptionMenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * @param listener : called when a scroll starts toward a sheet and when it ends there.
	 */
	public void setOnScrollFinishListener(PageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * @return "true" if no scroll or drag is running.
	 */
	public boolean isIdle() {
		return scroller.isFinished() && !dragging;
	}

	/**
	 * jump to the sheet without animation.
	 * @param sheet : the page number.
	 */
	public void scrollToSheet(int sheet) {
		scroller.forceFinished(true);
		scrollPending = false;
		currentSheet = sheet;
		scrollTo(sheet * getWidth(), 0);
	}

	/**
	 * scroll to the sheet with animation.
	 * @param sheet : the page number.
	 */
	public void smoothScrollToSheet(int sheet) {
		if (sheet < 0 || sheet > getChildCount() - 1) {
			return;
		}
		currentSheet = sheet;
		if (listener != null) {
			listener.onPageSelected(sheet);
		}
		scroller.forceFinished(true);
		int dx = sheet * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 400) + 100);
		scrollPending = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
		else if (scrollPending) {
			scrollPending = false;
			if (listener != null) {
				listener.onPageIndexChanged(currentSheet);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (scroller.isFinished() && !dragging) {
			scrollTo(currentSheet * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			int x = getScrollX() + (int) (lastX - ev.getX());
			scrollTo(Math.max(0, Math.min(maxX, x)), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			int target = getWidth() > 0 ? (getScrollX() + getWidth() / 2) / getWidth() : currentSheet;
			if (velocity > FLING_VELOCITY && currentSheet > 0) {
				target = currentSheet - 1;
			}
			else if (velocity < -FLING_VELOCITY && currentSheet < getChildCount() - 1) {
				target = currentSheet + 1;
			}
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			smoothScrollToSheet(Math.max(0, Math.min(getChildCount() - 1, target)));
			break;
		default:
			break;
		}
		return true;
	}
}
