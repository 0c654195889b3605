/*
 * A ListView for shelf screens that bounces back at its ends. When a touch ends, focus is lost, or
 * an over-scroll happens during a drag, snapToEdge measures how far an end row has pulled away
 * from the padding. It then hands that distance to a Scroller and ScrollHandler. The class also
 * replaces the scrollbar extent, offset and range with its own values. Key and trackball selection
 * cannot move onto the first or last row. While bouncing is true, every touch is dropped.
 */
package jp.co.welrirel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import jp.co.welrirel.util.log.LogUtil;

public class EBookListView extends ListView {

	private static final String LOG_TAG = "EBookListView";

	Context context;

	public int itemHeight;
	public int pageHeight;
	public int scrollDurationFactor;
	Scroller scroller;
	/**
	 * Only snapToEdge sets this in the code shown here, and it clears it itself only when no
	 * scroll is needed.
	 */
	volatile boolean bouncing=false;
	// 0: タッチ開始, 1: 端でのドラッグ中, 2: その他
	public int scrollState = 0;
	public boolean needsRefresh = true;
	public boolean scrollStopPending = true;
	Handler bounceHandler= new ScrollHandler(this);
	Handler scrollHandler= new SelectSecondHandler(this);

	public boolean rangeAdjusted;
	public boolean useCustomScrollMetrics=true;

	// overScrolled: onOverScrolled()による強制スクロールイベント発生の有無
	private boolean overScrolled;

	FinishListener scrollStopListener;

	/** 端でのはね返りの最大距離（サブクラスのアダプタが設定する） */
	public int maxBounceDistance;

	/** true: 端でのはね返りを行わない（サブクラスのアダプタが参照する） */
	public boolean bounceDisabled;

	public EBookListView(Context context) {
		super(context);
		this.context = context;
	}

	public EBookListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EBookListView(Context context, AttributeSet attrs, int defStyle) {
		super(context);
		this.context = context;
	}

	public void refreshScrollBars() {
		awakenScrollBars();
	}

	public static final int MIN_SCROLL_DURATION=10;
	private void startSmoothScroll(int dy) {
		scroller= new Scroller(context, new ScrollInterpolator(this));
		// The duration scales with distance against one page. For example, dy -300, pageHeight 600
		// and scrollDurationFactor 400 give 300/600*400 = 200, plus 10 = 210 ms. pageHeight must
		// be positive before any bounce.
		int duration = (int) ( Math.abs(dy) * 1.0f / pageHeight * scrollDurationFactor) + MIN_SCROLL_DURATION ;
		scroller.startScroll(0, 0, 0, dy, duration);
		// The message carries dy in arg1 with what 0, the value cancelPendingMessages removes.
		Message msg = bounceHandler.obtainMessage();
		msg.arg1 = dy;
		bounceHandler.sendMessage(msg);
	}

	public void cancelPendingMessages() {
		if (bounceHandler != null)
			bounceHandler.removeMessages(0);
		if (scrollHandler != null)
			scrollHandler.removeMessages(0);
	}

	/**
	 * 書棚／本棚の先頭または末尾への移動を実施する。
	 */

	public void snapToEdge() {

		// With no rows laid out there is nothing to measure, so bouncing stays unchanged.
		int numChildren = getChildCount();
		if (numChildren == 0)
			return;

		bouncing = true;

		// 余白の大きさを調べます。
		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();

		// 画面に表示されている、先頭と末尾のビューの位置を調べ、はみだし領域を算出します。
		// ListView の先頭または末尾が画面範囲内に入っている時、本棚の両端からそれまでの距離を算出します。
		// (両端がもともと画面に表示されていない場合「はみだし」はありません--はみだし<=0)
		int top = getChildAt(0).getBottom();
		int bottom = getChildAt(numChildren - 1).getTop();
		// The first child's bottom is used, not its top. With zero padding, a first row whose
		// bottom sits at 40 gives topOverflow 40 and verticalSwipe -40.
		final int topOverflow = top - paddingTop;
		final int bottomOverflow = getHeight() - paddingBottom - bottom;
		int verticalSwipe = 0;

		// スクロールの振り幅を設定します。
		if (topOverflow > 0 && getFirstVisiblePosition() == 0) { 		// 本棚の上方向にぶつかる場合
			LogUtil.trace(LOG_TAG, "bounce to top");
			verticalSwipe = -topOverflow;
		} else if (bottomOverflow > 0 && getLastVisiblePosition() == getAdapter().getCount() - 1) { 	// 本棚の下方向にぶつかる場合
			LogUtil.trace(LOG_TAG, "bounce to bottom");
			verticalSwipe = bottomOverflow;
		} else { 														// 端への移動が不要な場合
			// When no scroll is needed, the listener is notified, the adapter is refreshed with
			// needsRefresh set, and bouncing is cleared. The cast requires a BaseAdapter.
			if(scrollStopListener != null)
				scrollStopListener.onFinished();
			needsRefresh = true ;
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
			bouncing = false;
			return;
		}
		startSmoothScroll(verticalSwipe);
	}

	@Override
	protected int computeVerticalScrollExtent() {

		int exValue;
		if(!useCustomScrollMetrics){
			exValue = super.computeVerticalScrollExtent();

		}else{
			int numChildren = getChildCount();
			int total = getCount();

			if (numChildren > 0 && total > 0) {
				// 画面に収まる項目数＋2 の、全項目数に対する割合
				exValue = computeVerticalScrollRange() * (getHeight() / itemHeight + 2) / total;

				// 先頭項目が表示されている場合、その表示量に応じて短くする
				if (getFirstVisiblePosition() == 0) {
					View v = getChildAt(0);
					int childBottom = v.getBottom();
					// The +1 keeps the divisor nonzero. With childBottom 30 and height 100, the
					// factor is 71/101, which turns 2000 into 1405.
					int childHeight = v.getHeight() + 1;
					if (childBottom > 0) {
						exValue = (int) (exValue * ((childHeight - childBottom) * 1.0 / childHeight));
					}
				}

				// 末尾項目が表示されている場合、その表示位置に応じて短くする
				if (getLastVisiblePosition() == total - 1) {
					View v = getChildAt(numChildren - 1);
					int childTop = v.getTop();
					int childHeight = v.getHeight() + 1;
					if (childTop < getHeight()) {
						// Scales the extent by the last row's top over its height plus one.
						exValue = (int) (childTop * 1.0 / childHeight * exValue);
					}
				}
			} else {
				exValue = 0;
			}
		}
		return exValue;
	}

	@Override
	protected int computeVerticalScrollOffset() {

		int exValue;
		if(!useCustomScrollMetrics){
			exValue = super.computeVerticalScrollOffset();
		}else{
			int firstVisiblePosition = getFirstVisiblePosition();
			int lastVisiblePosition = getLastVisiblePosition();

			int numChildren = getChildCount();
			int total = getCount();
			// The largest offset this method returns.
			int calculated_range = computeVerticalScrollRange() - computeVerticalScrollExtent()+ 1;
			int height = getHeight();
			if (firstVisiblePosition >= 0 && numChildren > 0) {
				View topView = getChildAt(0);
				int top = topView.getTop();
				int topViewBottom = topView.getBottom();
				int topViewHeight = topView.getHeight();
				View bottomView = getChildAt(numChildren-1);
				int bottom = bottomView.getTop();

				if (topViewHeight > 0) {
					// The offset is 0 while the first row's bottom is on screen, or while the
					// second row is first with its top at or below 0.
					if(!((firstVisiblePosition == 0 && topViewBottom >= 0) || (firstVisiblePosition == 1 && top >= 0 ))) {
						if(lastVisiblePosition == total-1 && bottom<=height){
							// 本棚の一番下まで表示されている場合は最大値
							exValue = calculated_range;
						}else {
							// 先頭項目が画面外に出ている場合は2番目の項目を基準にする
							if(firstVisiblePosition == 0 && topViewBottom < 0){
								top = getChildAt(1).getTop();
								firstVisiblePosition++;
								topViewHeight = getChildAt(1).getHeight();
							}

							// Scrolled distance over scrollable height without the two end rows.
							// With row height 100, first 5, top -20, total 50, height 800 and
							// range 8001: 420/4000*8001 = 840, and the next line makes it 841.
							exValue = (int)((((firstVisiblePosition-1)*topViewHeight)-(top))*1.0/(topViewHeight*(total-2)-height)*calculated_range);
							exValue = Math.max(exValue + 1,0);
						}
					}
					else {	// 先頭付近が表示されている場合は0
						exValue = 0;
					}
				}
				else {
					exValue = 0;
				}
			}
			else {
				exValue = 0;
			}
		}
		return exValue;
	}

	@Override
	protected int computeVerticalScrollRange() {
		int exRange;
		// When not adjusted, two screen heights are removed. For example, 11600 - 800*2 = 10000.
		if(!rangeAdjusted){
			// exclude two screen heights from the range
			exRange = super.computeVerticalScrollRange() - getHeight()
					* 2 ;
		}else{
			exRange = super.computeVerticalScrollRange();
		}
		return exRange;
	}

	@Override
	/* Trackball handling is invoked only when a trackball event occurs.
	 * The main implementation is in ListView and overridden here to invoke
	 * refresh of the list.
	 * (non-Javadoc)
	 * @see android.widget.ListView#dispatchTrackballEvent(android.view.MotionEvent)
	 */
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		// Negative y means upward movement. A move toward an end row from position 1 or count-2 is
		// consumed.
		if ((ev.getY() < 0 && getSelectedItemPosition() == 1)
				|| (ev.getY() > 0 && getSelectedItemPosition() == getAdapter()
						.getCount() - 2))
			// Do not move past the second or the second-to-last item
			return true;

		if( getChildCount()>0 && ((getChildAt(0).getHeight() > 1	&& getFirstVisiblePosition() == 0)
		        || (getChildAt(getChildCount() - 1).getHeight() > 1 && getLastVisiblePosition() == getAdapter().getCount() - 1)) ){
			// if the first or last item is visible, refresh the list
			needsRefresh  = true;
			((BaseAdapter)getAdapter()).notifyDataSetChanged();
		}
		return super.dispatchTrackballEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
				&& getSelectedItemPosition() == 1)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && getSelectedItemPosition() == getAdapter()
						.getCount() - 2))
			// Do not move past the second or the second-to-last item
			return true;

		// Keys other than the blocked ones are passed to onKeyDown.
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * オーバースクロールの発生を記録し、スクロール状態が2の場合は snapToEdge を実施する
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
	    // onTouchEvent reads this on release and clears it on ACTION_DOWN.
	    overScrolled = true ;

        // ACTION_DOWN is 0 and ACTION_MOVE is 2, so these comparisons test the touch-start and
        // 'other' values of scrollState.
        if ( scrollState == MotionEvent.ACTION_MOVE ){
            snapToEdge();
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;

		// While bouncing, the event never reaches the list, and false is returned.
		if (!bouncing) {
			flag = super.onTouchEvent(event);
			// Lists of two items or fewer, or with no rows laid out, notify scrollStopListener on
			// every event.
			if (getCount() > 2 && getChildCount() > 0) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					overScrolled = false ;
					// Ignore touches outside the items.
					if (pointToPosition((int) event.getX(), (int) event.getY()) == ListView.INVALID_POSITION)
						return flag;

					scrollState = MotionEvent.ACTION_DOWN;
					needsRefresh = false;
					scrollStopPending = false;
				}

				// Marks an edge drag when one of two things holds. Either row 0 straddles the top
				// edge, or the last row straddles the bottom edge while the list is not resting
				// with its first child's top at 0 at position 0 or 1.
				if (event.getAction() == MotionEvent.ACTION_MOVE && scrollState != 1) {
					// Mark as dragging at an edge when the first or last
					// item is partly visible.
					if (getChildAt(0).getBottom() > 0
							&& getChildAt(0).getTop() < 0
							&& getFirstVisiblePosition() == 0
							|| (getChildAt(getChildCount() - 1).getBottom() > getHeight()
									&& getChildAt(getChildCount() - 1).getTop() < getHeight() && getLastVisiblePosition() == getCount() - 1
									&& (getChildAt(0).getTop() != 0 || getFirstVisiblePosition() > 1))) {
						scrollState = 1;
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (scrollStopPending && scrollStopListener != null)
						scrollStopListener.onFinished();

					if (scrollState == 1
							&& !scrollStopPending) {
						snapToEdge();
					}

					// A release after a tap on an inner row notifies the listener. A release on
					// position 0, on the last position, or off every row (INVALID_POSITION is -1)
					// bounces instead.
					if (scrollState == MotionEvent.ACTION_DOWN
							&& !scrollStopPending) {
						int pos = pointToPosition((int) event.getX(),
								(int) event.getY());
						if (pos > 0 && pos < getCount() - 1) {
							needsRefresh = true;
							if (scrollStopListener != null)
								scrollStopListener.onFinished();
						} else {
							snapToEdge();
						}
					}

					if (overScrolled && (scrollState == MotionEvent.ACTION_MOVE) ){
					    snapToEdge();
					}
				}
			} else if (scrollStopListener != null)
				scrollStopListener.onFinished();
		}
		return flag;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Losing focus while scrollState is 2 skips the superclass call.
		if (hasWindowFocus || scrollState != MotionEvent.ACTION_MOVE) {
			super.onWindowFocusChanged(hasWindowFocus);

			if (!hasWindowFocus && scrollState == 1) {
				// focus lost while dragging at an edge
				snapToEdge();
			}
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// A false return means no scrollbar fade started, so invalidate forces the redraw.
		if (visibility == View.VISIBLE && !awakenScrollBars())
			invalidate();
	}

	/**
	 * Only one listener is kept, and a new one replaces the old.
	 */
	public void setOnScrollStopListener(FinishListener l) {
		scrollStopListener = l;
	}

}
