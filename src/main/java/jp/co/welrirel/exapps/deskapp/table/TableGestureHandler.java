/*
 * Turns touch and D-pad key input into camera scrolling and item focus for a table sprite. onTouch
 * is the entry point. Two-finger events become a pinch that converts changes in finger distance
 * into item steps for the subclass's scrollTo. One-finger events in DRAG mode go first to
 * handleTouch, a press, hold and drag state machine kept in gestureState that also scrolls
 * automatically near the screen edges; other events move the camera directly through onPress,
 * onDrag and onRelease and are also passed to a GestureDetector, which calls back onFling,
 * onSingleTapUp and onLongPress. mode, active, focusedItem, lastX/lastY and afterZoom are shared
 * across these paths, and subclasses fill in scrollTo and the empty hook methods.
 */
package jp.co.welrirel.exapps.deskapp.table;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.cardstack.DeskTableLayout;
import jp.co.welrirel.exapps.deskapp.app.cardstack.DeskTableSprite;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.layout.ObjectPools;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;

/**
 * タッチ、及び、キーのイベントを受け取り、 TableSpriteに対してロジックの実行を趣旨する
 */
public abstract class TableGestureHandler
		implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener {

	/**
	 * フリック距離の最小値.
	 */
	public static final int FLING_MIN_DISTANCE = 25;
	/**
	 * Set in onPress; cleared in onRelease and by any of the five D-pad keys in onKey.
	 */
	protected boolean pressed;
	/**
	 * True from onPress until onRelease or deactivate. It gates onDrag and canLongPress, blocks
	 * key handling while a finger is down, and makes onRelease hand the camera target back to the
	 * sprite.
	 */
	protected boolean active;
	/**
	 * Last finger position in pixels; onTouch takes diffY against lastY before onDrag updates it.
	 */
	protected float lastX;
	protected float lastY;

	/**
	 * タッチ.
	 */
	private boolean moved;

	private int touchX;
	private int touchY;
	/**
	 * Time of the previous one-finger event, used to turn the gap into seconds for dt.
	 */
	private long lastEventTime;
	/**
	 * Set by onDrag to the frame's pixel movement times dt, clamped to ±half the view width (X)
	 * and ±the view height (Y); X is always 0.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * Switched by disableScroll and enableScroll; when false, canScroll rejects every drag.
	 */
	private boolean scrollEnabled = true;

	/**
	 * When false, canDrag refuses two-finger input, so no pinch starts.
	 */
	private boolean gesturesEnabled = true;

	protected float scrollOffset = 0;
	/**
	 * ピンチ終了直後フラグ
	 */
	private boolean afterZoom = false;

	/** 未選択状態. */
	public static final int STATE_NONE = 0;
	/** ドラッグ中. */
	public static final int STATE_SCROLL = 1;
	/** アイテム選択中. */
	public static final int STATE_PRESS = 2;
	/** なにもしない. */
	public static final int STATE_LOCK = 3;

	/**
	 * タッチの状態を表す変数.
	 */
	private int gestureState = 0;

	/**
	 * タッチ開始時のx座標
	 */
	private int downX = 0;

	/**
	 * タッチ開始時のy座標
	 */
	private int downY = 0;

	/**
	 * タッチ開始時の時刻
	 */
	private long downTime = 0;

	/**
	 * Finger distance in pixels at the last pinch step; it is moved up to the current distance
	 * after each step so steps are counted piece by piece, and it is 0 when no pinch is active.
	 */
	private double pinchStartDist = 0.0;

	/**
	 * 画面操作禁止フラグ.
	 */
	public boolean locked = false;
	/**
	 * フリック速度の補正係数.
	 */
	private float velocityScale = 1.0f;
	protected Context context;
	protected Camera2 renderer;
	protected TableSprite tableView;
	protected TableModel tableModel;
	/**
	 * Starts at -1 and is only stored and returned here.
	 */
	private int lastDirection;
	/**
	 * Index of the item under the finger or holding key focus; -1 means none.
	 */
	public int focusedItem;
	/**
	 * Ten scratch points: onDrag borrows three and canScroll one, and each is returned in a
	 * finally block.
	 */
	private ObjectStack pointPool;
	/**
	 * タッチイベント処理クラス.
	 */
	protected GestureDetector gestureDetector;
	/**
	 * Starts as NORMAL and decides which input paths run: NORMAL allows taps, keys and long
	 * presses; DRAG routes touches to handleTouch; FIX and ZOOM block one-finger scrolling.
	 */
	protected TableMode mode;

	/**
	 * ピンチ判定に使うアイテムサイズ
	 */
	private final double itemSize;

	/** 長押し判定時間. */
	public static final int LONG_PRESS_MS = 160;

	/**
	 * ドラッグ判定しきい値.
	 */
	public static final int DRAG_THRESHOLD = 99;


	/**
	 * タッチイベント処理クラス.
	 * 
	 * @param context Context
	 * @param renderer カメラ
	 * @param tableSprite　テーブルスプライト
	 * @param sink テーブルモデル
	 */
	public TableGestureHandler(
			Context context,
			Camera2 renderer,
			DeskTableSprite tableSprite,
			TableModel sink) {
		this.context = context;
		this.renderer = renderer;
		this.tableView = tableSprite;
		this.tableModel = sink;

		lastDirection = -1;
		focusedItem = -1;
		pointPool = ObjectPools.createPool(10);

		// タッチイベント処理クラス
		gestureDetector = new GestureDetector(context, this);

		// velocityScale is 6000 divided by the device's maximum fling speed, so fling speeds are
		// measured against that maximum; e.g. a maximum of 12000 px/s gives 0.5, so a 4000 px/s
		// fling counts as 2000. If the maximum is 0 or less, the scale stays 1.
		int maximumFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();

		// フリックによる加速をどれだけまで下げるかの目安
		if (maximumFlingVelocity > 0) {
			velocityScale = 6000.0f / maximumFlingVelocity;
		}

		// 長押しを許可する.
		gestureDetector.setIsLongpressEnabled(true);
		mode = TableMode.NORMAL;

		// One item size is the distance unit for pinches; snapItemOffset divides the change in
		// finger distance by it.
		itemSize = ScreenLayout.getInstance().getPanelE();

	}

	/**
	 * 端からの距離に応じたスクロール時間を算出する
	 *
	 * @param dist 端からの距離
	 * @param halfHeight 基準の高さ
	 * @return スクロール時間
	 */
	private float computeScrollSpeed(float dist, float halfHeight) {
		// Gives an animation time in ms: 800 at distance 0, dropping by 700 for each full
		// halfHeight of distance and held within 100–800. For example, half of halfHeight gives
		// 800 − 350 = 450, so the further the finger goes past the edge line, the faster the
		// automatic scroll.
		float speed = 800 - 700 * dist / halfHeight;
		return MotionUtils.clampFloat(speed, 100, 800);
	}

	/**
	 * ピンチ距離の変化をアイテム数に換算する
	 * 
	 * @param currentDist 現在の2点間距離
	 * @return アイテムの移動数
	 */
	private int snapItemOffset(double currentDist) {

		// The change in finger distance is counted in item sizes and rounded to the nearest whole
		// step; e.g. with itemSize 100, a spread from 200 to 370 px is 1.7 and gives 2, and a
		// change of 40 px gives 0.
		int offset = 0;

		// 現在指が移動した値を、1タイルサイズで割ることで、アイテムの移動数を取得
		double itemDist = (currentDist - pinchStartDist) / itemSize;

		if (!(-1 < itemDist) && !(itemDist < 1)) {
			// 四捨五入
			offset = (int)(Math.round(itemDist));
		} else {
			// 四捨五入
			offset = (int)(Math.round(itemDist));
			// 四捨五入で切り捨てた端数
			double distOffset = itemDist - offset;

			if (!(-0.1 < distOffset) && !(distOffset < 0.1)) {
				offset = 0;
			}
		}
		return offset;
	}

	/**
	 * Receives the signed item step count worked out from a pinch.
	 */
	public abstract void scrollTo(int focusItem);

	protected void onItemTap(int itemIndex) {}

	protected void onZoomStart(MotionEvent event) {}

	protected void onItemLongPress(int itemIndex) {}

	protected void onPinchEnd() {}

	/**
	 * Starts a one-finger touch: clears the drag offsets and the moved flag, and makes the item
	 * under the finger the focus (-1 if none).
	 */
	protected void onPress(int x, int y) {

		lastX = x;
		lastY = y;
		offsetX = 0;
		offsetY = 0;
		active = true;
		moved = false;
		focusedItem = tableView.getSpriteAt(x, y);
		pressed = true;
	}

	/**
	 * タッチ終了処理
	 * 
	 * @param x　タッチ位置X
	 * @param y　タッチ位置Y
	 * @param dt　経過時間
	 */
	protected void onRelease(int x, int y, float dt) {
		// After an active touch, the camera's current target is passed to the sprite's animated
		// scroll, so motion continues from where the drag left it.
		if (active) {
			tableView.scrollToAnimated(renderer.targetY, 2.0f);
		}
		
		// Focus and press state are cleared on every release, active or not.
		focusedItem = -1;
		pressed = false;
		lastX = x;
		lastY = y;
		active = false;
	}

	/**
	 * The movement is negated, so a finger moving down 20 px gives offsetY −20 and the view
	 * scrolls the other way. The world offset is clamped so that targetY plus ey stays within
	 * [minY, maxY]; e.g. with targetY 5, minY 0 and ey −10, ey becomes −5.
	 */
	protected void onDrag(int x, int y, float diffY, float dt) {
		
		// タッチ中であれば 現在選択移動させる
		if (active && canScroll(null, diffY)) {
			
			// 以後の計算に必要な変数を宣言、定義
			final Camera2 renderer = this.renderer;
			// 前回のタッチ位置からの移動量
			final float offsetX = -(x - lastX);
			final float offsetY = -(y - lastY);
			// A single step of 10 px or more in either axis marks the touch as moved; only onPress
			// clears the flag again.
			if (Math.abs(offsetX) >= 10 || Math.abs(offsetY) >= 10) {
				moved = true;
			}
			
			// オブジェクトプール
			final ObjectStack pointPool = this.pointPool;
			// カメラ、タッチ位置変換用ポイントクラス
			final Point3 p1 = (Point3) pointPool.pop();
			final Point3 p2 = (Point3) pointPool.pop();
			final Point3 p3 = (Point3) pointPool.pop();
			float dy = 0;
			try {
				// 座標算出のため
				ListItem data = tableView.getBehavior();
				// 先頭アイテムの座標を取得
				data.getItemPosition(0, p1);
				int endIndex;{
					// ドラッグ可能領域を取得
					Range dragRange = tableModel.getDragRange();
					// The drag range is read under its own lock, so the end index is read under
					// the same monitor as other code that locks this Range.
					synchronized (dragRange) {
						// 　ドラッグ可能領域最後尾のアイテム番号を取得
						endIndex = dragRange.getEnd();
					}
				}
				// 同様に、ドラッグ可能最後尾アイテム座標を取得
				data.getItemPosition(endIndex, p2);
				renderer.projectToScreen(offsetX, offsetY, 0, p3);
				// ドラッグ後の座標を取得
				float ex = p3.x;
                float ey = p3.y;
                
                // Y軸マックス、ミニマム座標をセット
				final float minY = renderer.scaleToWorld(data.getSpacing());
				final float maxY = renderer.scaleToWorld(data.getContentHeight());
				// 移動範囲内に収める
                if (this.renderer.targetY + ey <= minY) {
					ey = minY - this.renderer.targetY;
				} else if (this.renderer.targetY + ey >= maxY) {
					ey = maxY - this.renderer.targetY;
				}

                // The target is set at once, and syncCurrentToTarget below snaps the camera to it,
                // so content follows the finger with no animation lag.
                renderer.setTargetPositionNow(0, ey, 0);

                this.renderer.scaleToPixels(ex);
                dy = this.renderer.scaleToPixels(ey);
			} finally {
				pointPool.push(p1);
				pointPool.push(p2);
				pointPool.push(p3);
			}
            // Example: a 12 px step over 0.016 s gives offsetY 0.192; extremes are capped at
            // ±viewHeight.
            this.offsetX = 0.0f * dt;
            this.offsetY = dy * dt;
            final float panelW = 0.5f * renderer.viewWidth;
            final float panelH = 1f * renderer.viewHeight;
            this.offsetX = MotionUtils.clampFloat(this.offsetX, -panelW, panelW);
            this.offsetY = MotionUtils.clampFloat(this.offsetY, -panelH, panelH);
            lastX = x;
            lastY = y;

            // タッチスクリーン上でドラッグ中であればアイテムが選択中とはみなさない
            if (!moved) {
                // Until the touch counts as moved, focus follows the item under the finger; after
                // that it stays -1 for the rest of the touch.
                focusedItem = tableView.getSpriteAt(x, y);
            } else {
                focusedItem = -1;
            }

            renderer.syncCurrentToTarget();
		}
	}

	public void addScrollOffset(float delta) {
		scrollOffset += delta;
	}

	/**
	 * センサーイベント処理.
	 */
	public void onSensor(Renderer panel, SensorEvent event) {}

	/**
	 * タッチモード.
	 * 
	 * @param mode　各モード
	 */
	public void setMode(
            TableMode mode) {
	    
		// 選択中で、手を離したとき
		if (this.mode == TableMode.DRAG && mode != TableMode.DRAG && gestureState == STATE_SCROLL) {
			// 選択アイテムの確定
			tableView.onSelected(downX, downY);
			gestureState = STATE_PRESS;
		}

		// The check above compares the old mode with the new one, so the mode must only be
		// assigned after it.
		this.mode = mode;

		// タッチ状態をNONEにして、スクロールに処理を移す
        if (this.mode != TableMode.DRAG) {
            // Any mode other than DRAG sets gestureState back to STATE_NONE, including right after
            // the STATE_PRESS set above.
            gestureState = STATE_NONE;
        }
	}
	/**
	 * HWキーの処理
	 */
	public boolean onKey(int keyCode, KeyEvent event) {
		
		// Keys are handled only in NORMAL mode with no finger down, and only the five D-pad codes
		// below; anything else returns false.
		if (canHandleKey(keyCode, event)) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:

				// 処理対象アイテムの取得
				final Range r = tableModel.getContentRange();
				tableModel.getSelectionRange();
				final Range t = tableModel.getDragRange();
				final int contentStart = r.getStart();
				final int contentEnd = r.getEnd();
				final int dragRangeStart = t.getStart();
				final int dragRangeEnd = t.getEnd();
				final int currentItem = focusedItem;

				// アイテムの処理
				DeskTableLayout layout = (DeskTableLayout)tableView.getBehavior();
				// Any of the five D-pad keys ends the touch-press state, whichever branch follows.
				pressed = false;
				// With an empty drag range (-1, -1), only left and right do anything: they switch
				// the parent carousel's tab. Up, down and center fall through and return false.
				if (tableModel.isDragRangeEmpty()) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						focusedItem = -1;
						((TabCarousel) tableView.getParentSprite()).selectPrevious();
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						focusedItem = -1;
						((TabCarousel) tableView.getParentSprite()).selectNext();
						return true;
					}
				} else if (focusedItem == -1) {
					// With no focus, center is consumed with no action, and an arrow picks a first
					// item from the content range through hitTestRegion.
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						focusedItem= -1;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
							|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
							|| keyCode == KeyEvent.KEYCODE_DPAD_UP
							|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						focusedItem= layout.hitTestRegion(contentStart, contentEnd, keyCode);
						return true;
					}
				} else {
					// With an item focused, center reports it through onFocusChanged; right on a
					// selectable item and left on an item in group 0 switch tabs instead of moving
					// focus.
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						onFocusChanged(focusedItem);
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && layout.isItemSelectable(focusedItem)) {
						focusedItem = -1;
						((TabCarousel) tableView.getParentSprite()).selectNext();
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && layout.getItemGroup(focusedItem) == 0) {
						focusedItem = -1;
						((TabCarousel) tableView.getParentSprite()).selectPrevious();
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP
							|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
							|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
							|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						// DRAG範囲内の場合のみ選択操作可能
						focusedItem= layout.mapIndex(keyCode, focusedItem);
						if (focusedItem > dragRangeEnd) {
							// ドラッグ可能領域最後尾を超えた場合は無視
							focusedItem= currentItem;
						} else if (focusedItem< dragRangeStart) {
							// ドラッグ可能領域先頭を下回った場合は無視
							focusedItem= currentItem;
						}

						// The camera is brought to the new focus only when there is one.
						if (focusedItem!= -1)
						{
							tableView.scroller.focusItem(focusedItem, null);
						}
						return true;
					}
				}
				// Falls through to return false, e.g. for up or down while the drag range is
				// empty.
				break;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * タッチの イベント処理.
	 * 
	 * @param event　タッチ操作内容
	 * @return 処理した場合True
	 */
	public boolean onTouch(final MotionEvent event) {

		int action = event.getAction();

		boolean handled = false;
		int size = event.getPointerCount();
		// 二本指でのタッチの場合は
		if (size > 1) {
			// Two-finger input is handled only in NORMAL or ZOOM mode with gestures enabled;
			// otherwise handled stays false.
			if (canDrag(event)){
				handled = true;

				// 1点目のタッチ位置
				final float x0 = event.getX(0);
				final float y0 = event.getY(0);
				// 2点目のタッチ位置
				final float x1 = event.getX(1);
				final float y1 = event.getY(1);
				// 2点間の距離
				final double length = Math.sqrt( (y0 - y1) * (y0 - y1) + (x0 - x1) * (x0 - x1));

				switch (action) {
				case MotionEvent.ACTION_POINTER_2_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// Records the starting spread and switches to ZOOM, which also blocks
					// one-finger scrolling and taps.
					pinchStartDist = length;
					
					// ズームモードに設定
					setMode(TableMode.ZOOM);
					onZoomStart(event);
					break;

				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_2_UP:
					// ノーマルモードに設定
					setMode(TableMode.NORMAL);
					// afterZoom blocks taps through canTap until the next ACTION_DOWN, and lets
					// onFling run even when canFling refuses.
					afterZoom = true;
					onPinchEnd();
					pinchStartDist = 0.0;
					break;
				case MotionEvent.ACTION_MOVE:
					// ピンチ距離の変化分だけスクロールさせる
					int maxHoriz = snapItemOffset(length);
					if (maxHoriz != 0 && mode == TableMode.ZOOM) {
						scrollTo(maxHoriz);
						pinchStartDist = length;
					}
					break;
				default:
					break;
				}
			}
		} else {
			// タッチ位置のX,Y座標を取得
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			
			// 移動経過時間を算出
			final long currentTime = SystemClock.elapsedRealtime();
			// Milliseconds since the previous one-finger event in seconds; e.g. 16 ms gives 0.016.
			final float dt = (currentTime - lastEventTime) * 0.001f;
			lastEventTime = currentTime;
			// handleTouch runs only in DRAG mode. If it returns false, e.g. on a press over empty
			// space, the event still reaches normal scrolling, because DRAG counts as scrollable.
			if (isDragMode(event) && handleTouch(event)) {
				// ドラッグ処理 ドラッグは以後の処理は無効
				handled = true;
			} else if (!isScrollable(event)) {
				// 選択中はスクロール無効
				handled = true;
			} else {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastEventTime = currentTime;
					// A new first touch ends the after-pinch state, so taps work again.
					afterZoom = false;
					onPress(touchX, touchY);
					break;
				case MotionEvent.ACTION_MOVE:
					// diffY is taken against the previous lastY, before onDrag replaces it.
					onDrag(touchX, touchY, touchY - lastY, dt);
					break;
				case MotionEvent.ACTION_UP:
					onRelease(touchX, touchY, dt);
					break;
				}

				// Every one-finger event that reaches here also goes to the detector, which then
				// calls onDown, onFling, onSingleTapUp or onLongPress.
				gestureDetector.onTouchEvent(event);
				handled = true;
			}
		}
		return handled;
	}

	protected boolean canFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		return isScrollable(e1);
	}

	protected void onFocusChanged(int focusedItem) {
	}

	protected boolean canHandleKey(int keyCode, KeyEvent event) {
		// Keys are ignored while a finger is down or in any mode but NORMAL.
		return mode == TableMode.NORMAL && !active;
	}

	/**
	 * スクロール判定
	 * 
	 * @param event タッチイベント
	 * @param dx スクロール量
     * @return スクロール可能であればtrue
     */
    protected boolean canScroll(final MotionEvent event, float dx) {
        // dx gets the vertical finger step. At the top bound (minY) only dx < 0 passes, at the
        // bottom bound (maxY) only dx > 0 passes, and in between any step passes; e.g. with
        // targetY at minY, a finger moving down 5 px (dx +5) is refused. dx of 0 at either bound
        // is also refused.
        final ListItem data = tableView.getBehavior();
        final boolean canScrollFront;
        final boolean canScrollBack;
        final ObjectStack pointPool = this.pointPool;
        final Point3 dest = (Point3) pointPool.pop();
        try {
            dest.y = renderer.targetY;
            // Yの移動範囲
            final float minY = renderer.scaleToWorld(data.getSpacing());
            final float maxY = renderer.scaleToWorld(data.getContentHeight());

            if (dest.y <= minY) {
                canScrollFront = true;
                canScrollBack = dx < 0;
            } else if (dest.y >= maxY) {
                canScrollFront = dx > 0;
                canScrollBack = true;
            } else {
                canScrollFront = true;
                canScrollBack = true;
            }
        } finally {
            pointPool.push(dest);
        }
        return scrollEnabled && canScrollBack && canScrollFront;
    }

    protected boolean canLongPress(MotionEvent event) {
        return !locked && mode == TableMode.NORMAL && active;
    }

    /**
     * スクロール処理可能判定
     * @param event タッチイベント
     * @return カードスタックモードがMode.FIX でもMode.ZOOMでもないときtrue
     */
    protected boolean isScrollable(final MotionEvent event) {
        return (mode != TableMode.FIX) && (mode != TableMode.ZOOM);
    }

    protected boolean canTap(MotionEvent event) {
        return mode == TableMode.NORMAL && !afterZoom; 
    }

    /**
     * タッチ処理可能判定
     * @param event タッチイベント
     * @return 全操作禁止でないときtrue
     */
    protected boolean isInputEnabled(MotionEvent event) {
        // The context must be a DeskApp, or this cast throws; input is refused while all
        // operations are disabled.
        return !((DeskApp) context).getAllDisable();
    }

    protected void onScrollStart(int index) {
    }

    /**
     * ピンチ処理可能判定
     * @param event タッチイベント
     * @return ノーマルモードまたはズームモードで、ジェスチャーが有効なときtrue
     */
    protected  boolean canDrag(MotionEvent event) {
        return (mode == TableMode.NORMAL || mode == TableMode.ZOOM) && gesturesEnabled;
    }

    public void setGesturesEnabled(boolean enabled) {
        this.gesturesEnabled = enabled;
    }

    /**
     * フォーカスアイテムの設定
     * @param index フォーカス対象アイテム位置
     */
    public void setFocusedItem(int index) {
        focusedItem = index;
    }

    /**
     * 方向設定
     * @param direction 方向
     */
    public void setDirection(int direction) {
        lastDirection = direction;
    }

    protected boolean isDragMode(MotionEvent event) {
        return mode == TableMode.DRAG; 
    }

    /**
     * タッチイベント座標取得
     * @return 一本指タッチイベントのx座標
     */
    public int getTouchX() {
        return touchX;
    }

    /**
     * タッチイベント座標取得
     * @return 一本指タッチイベントのｙ座標
     */
    public int getTouchY() {
        return touchY;
    }

    public int getGestureState() {
        return gestureState;
    }

    /**
     * フォーカスアイテムの取得
     * @return フォーカスアイテム
     */
    public int getFocusedItem() {
    	return focusedItem;
    }

    /**
     * ダブルタップイベントは処理しない
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    /**
     * ダブルタップイベントは処理しない
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * ダウンイベント
     * @param e タッチイベント
     * @return 入力可能な場合true
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return isInputEnabled(e);
    }

    @Override
    public boolean onFling(MotionEvent touchA, MotionEvent touchB, float velocityX, float velocityY) {
        boolean handled = false;

        // Once allowed, the fling counts as handled even when it is too slow to scroll. It scrolls
        // only if the content range spans more than 0 and the scaled speed is over 500.
        if (canFling(touchA, touchB, velocityX, velocityY) || afterZoom) {
            handled = true;

            Range range = tableModel.getContentRange();
            int count = range.getEnd() - range.getStart();
            final float absVelocityY = Math.abs(velocityY) * velocityScale;
            
            if (count > 0 && absVelocityY > 500) {
                // 手動フリックの場合のアニメーション時間
                int exVelocity = 500;
                int factor = 3500;
                int baseDuration = 530;
                int maxDuration = 230;
                
                // The time grows from 530 to 760 ms with speed; e.g. a scaled speed of 2250 gives
                // (2250 − 500) / 3500 = 0.5, and so 530 + 115 = 645 ms.
                float dt = MotionUtils.clampFloat((absVelocityY - exVelocity) / factor, 0, 1);
                // アニメーションスクロール時間
                float duration = dt * maxDuration + baseDuration;
                
                // Uses the raw, unscaled velocity, truncated toward zero and held within ±9 rows;
                // e.g. velocityY −3000 gives 7.35, so 7 rows forward.
                int i = (int)(-4.9f * velocityY/2000);
                int offsetIndex = MotionUtils.clampInt(i, -9, 9);
                // リスト全体スクロール
                animateScroll(offsetIndex, duration);
            }
        }
        return handled;
    }
    
    /**
     * 指定段数分スクロールさせる
     * 
     * @param dir 段数
     * @param duration アニメーション時間
     */
    private void animateScroll(int dir, float duration) {
        final ListItem data = tableView.getBehavior();
        // The new pixel target is the current target plus dir times (height + pageIndex), kept
        // within [spacing, contentHeight]; e.g. height 200, pageIndex 20, target 1000 and dir 2
        // give 1440 before the clamp.
        final float s = MotionUtils.clampFloat(dir * (data.getHeight() + data.pageIndex) + renderer.scaleToPixels(renderer.targetY), data.getSpacing(), data.getContentHeight());
        tableView.scrollTo(renderer.scaleToWorld(s), 1, (int)duration);
    }

    /**
     * タッチ中判定
     * @return タッチ中であればtrue
     */
    public boolean isActive() {
        return active;
    }

    public void deactivate() {
        active = false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Reported only over an item and only while a touch is active in NORMAL mode and not
        // locked.
        if (canLongPress(event)){
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            final int touchItem = tableView.getSpriteAt(x, y);
            if (touchItem != -1) {
                onItemLongPress(touchItem);
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolling comes from the raw events in onDrag, so the detector's scroll callback is not
        // used.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent evt) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    /**
     * タッチイベント
     * @param e　タッチ操作情報
     * @return タッチ処理された場合True
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps work only in NORMAL mode and not right after a pinch, and they are reported only
        // over an item.
        boolean taped = false;
        if (canTap(e)) {
            final int x = (int) e.getX();
            final int y = (int) e.getY();
            final int index = tableView.getSpriteAt(x, y);
            if (index != -1) {
                onItemTap(index);
                taped = true;
            }
        }
        return taped;
    }
    public int getDirection() {
        return lastDirection;
    }

    /**
     * @return 押下状態
     */
    public boolean isPressed() {
        return pressed;
    }

    /**
     * スクロール不許可
     */
    public void disableScroll() {
        this.scrollEnabled = false;
    }

    /**
     * スクロール許可
     */
    public void enableScroll() {
        this.scrollEnabled = true;
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event){
        return false;
    }
    
    /**
     * ドラッグ状態判定
     * @return ドラッグ中であればtrue
     */
    public boolean isDragging(){
    	return gestureState == STATE_SCROLL;
    }
    
    /**
     * ドラッグモード中のタッチ処理
     */
    public boolean handleTouch(MotionEvent event){
    	// タッチ位置
    	int x = (int)event.getX();
		int y = (int)event.getY();
    	
    	// Safe to cast, because the constructor only takes a DeskTableSprite.
    	final DeskTableSprite tSprite = (DeskTableSprite)tableView;
    	switch(event.getAction()){
    	case MotionEvent.ACTION_DOWN:
    		// A press over no item locks the gesture and returns false, so onTouch passes it to
    		// normal scrolling instead.
    		downTime = SystemClock.elapsedRealtime();
			int styleIdx = tSprite.getSpriteAt(x, y);
			if (styleIdx == -1) {
				gestureState = STATE_LOCK;
				return false;
			}
			downX = x;
			downY = y;
			gestureDetector.onTouchEvent(event);
			break;
    	case MotionEvent.ACTION_UP:
    		// Lifting from a locked gesture sets the state to PRESS and still returns false, so
    		// the release goes to onRelease.
    		if (gestureState == STATE_LOCK) {
    			gestureState = STATE_PRESS;
    			return false;
    		}
			// Lifting after a drag selection commits it at the release point.
			if (gestureState == STATE_SCROLL) {
				// スクロール後
				tSprite.onSelected(x, y);
				gestureState = STATE_PRESS;
			} else {
				return gestureDetector.onTouchEvent(event);
			}
    		break;
    	case MotionEvent.ACTION_MOVE:
			if (gestureState == STATE_LOCK) {
				return false;
			}
			int dx = x - downX;
			int dy = y - downY;
			// This is the squared distance, so comparing it with FLING_MIN_DISTANCE (25) means a
			// travel of 5 px.
			float dist = dx * dx + dy * dy;

			// downTime is non-zero only until the first decision after a press. Under 160 ms,
			// moves go to the detector. After that, a vertical travel under 99 px starts a drag
			// selection if an item is under the finger, or gives up with PRESS. Larger travel just
			// clears downTime, and later moves go to the detector.
			if (downTime != 0) {
				long now = SystemClock.elapsedRealtime();
				if (now - downTime < LONG_PRESS_MS) {
					gestureDetector.onTouchEvent(event);
					break;
				} else if (Math.abs(dy) < DRAG_THRESHOLD) {
					if (gestureState == STATE_SCROLL) {
						break;
					}
					int itemIdx = tSprite.getIndexOffset(x, y);
					if (itemIdx == -1) {
						gestureState = STATE_PRESS;
						return false;
					}
					gestureState = STATE_SCROLL;
				}
				downTime = 0;

			}

			if (gestureState == STATE_SCROLL) {

				// Moves of 5 px or more update the anchor; smaller ones reuse the anchor point, so
				// tiny jitter does not change the selection target.
				if (dist >= FLING_MIN_DISTANCE) {
					downX = x;
					downY = y;
				} else {
					x = downX;
					y = downY;
				}

				// Automatic scrolling starts only when the camera is idle, so at most one row
				// animation runs at a time. The finger's offset from the view centre, in pixels,
				// is compared with the layout's half-height lines, and the animation time shortens
				// as the finger goes further past them.
				if (!renderer.isMoving()) {
					Point3 dst = new Point3();
					GridLayout layout = (GridLayout)tableView.getBehavior();
					renderer.projectToScreen(0, y - renderer.viewHeight / 2, 0, dst);
					float yclose = renderer.scaleToPixels(dst.y);
					if (yclose > layout.getHalfHeight()) {
						animateScroll(1, computeScrollSpeed(yclose - layout.getHalfHeight(), layout.getHeight()));
					} else if (yclose < layout.getNegHalfHeight()) {
						animateScroll(-1, computeScrollSpeed(layout.getNegHalfHeight() - yclose, layout.getHeight()));
					}
				}

				// Reports the, possibly anchored, finger position to the sprite on every move
				// while dragging.
				tSprite.onItemChanged(x, y, false);
			} else {
				return gestureDetector.onTouchEvent(event);
			}
    		break;
    	
    	}
    	// Every path that does not return early counts as handled, which stops onTouch from
    	// scrolling.
    	return true;
    }
    
}
