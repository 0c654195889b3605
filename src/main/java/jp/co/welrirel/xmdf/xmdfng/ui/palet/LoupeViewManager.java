/*
 * Container that owns one LoupeView and places it next to the finger by changing its margins from
 * raw touch coordinates. A press arrives through onTouchEvent, which records it, shows the loupe
 * when enabled with an outer listener set, and positions it. Moves and lifts arrive through
 * handleTouchEvent, which repositions or hides it. setLoupeEnabled turns the feature on and off
 * and replays the last press, and refresh releases the loupe, after which every handler does
 * nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.SubFunctionView;

/**
 * ルーペViewの管理を専門に行う.
 */
public class LoupeViewManager extends LinearLayout implements SubFunctionView {

	/**
	 * Null after refresh; every handler checks it first.
	 */
	LoupeView loupeView;
	
	/** 内部コントロール：ルーペのレイアウトパラメータ */
	private LinearLayout.LayoutParams loupeLayoutParams;

	/** 内部コントロール：ルーペ有効フラグ */
	private boolean loupeEnabled = false;
	/** 内部コントロール：一番直前のMotonEvent */
	private MotionEvent lastTouchEvent = null;
	/** 内部コントロール：内部リスナ */
	private LoupeListener layoutListener = new LoupeManagerCallback(this);
	/** 内部コントロール：内部コールバック */
	private LoupeCallback loupeViewListener = new LoupeBitmapProvider(this);
	/** 外部コントロール:リスナ */
	LoupeCallback outerListener;
	
	/** ルーペ幅(dpi) */
	private static final int LOUPE_WIDTH_DP = 133;
	/** ルーペ高さ(dpi) */
	private static final int LOUPE_HEIGHT_DP = 133;
	/** ルーペオフセット(dpi) */
	private static final int LOUPE_OFFSET_DP = 33;
	/** ルーペオフセット(px) */
	private int offsetPx;

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public LoupeViewManager(Context context) {
		super(context);
		
		Display display = ((WindowManager) context.getSystemService(
		        Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		float density  = outMetrics.scaledDensity;
		
		// Devices at 160 dpi or below with a density under 1.5 are raised to 1.5; at density 1.0
		// this gives 133 × 1.5 = 199.5, rounded to 200 pixels, and an offset of 49.5, rounded to
		// 50.
		if (density < 1.5f && DeviceCompat.getDensityDpi(context) <= 160) density = 1.5f;
		loupeLayoutParams = new LinearLayout.LayoutParams(
				Math.round(LOUPE_WIDTH_DP * density),
				Math.round(LOUPE_HEIGHT_DP * density));
		loupeView = new LoupeView(context);
		addView(loupeView, loupeLayoutParams);

		// 非表示に設定
		loupeView.setVisibility(View.INVISIBLE);
		// The loupe starts hidden and gets its bitmaps from the internal LoupeBitmapProvider.
		loupeView.setOnLoupeViewListener(loupeViewListener);
		
		offsetPx = Math.round(LOUPE_OFFSET_DP * density);
	}

	/**
	 * ルーペの位置とフォーカスを更新する.
	 * 
	 * @param x
	 *            ｘ座標
	 * @param y
	 *            ｙ座標
	 */
	private void updateLoupePosition(int x, int y) throws XmdfException2 {

		if (loupeView != null) {
			// アニメーションの最中でもとれるようにisShownを使う
			if (loupeView.isShown()) {
				// The focus point takes the raw coordinates and LoupeView clamps them itself; a
				// loupe that is not shown, where isShown also checks its ancestors, is neither
				// refocused nor moved.
				loupeView.setFocusPoint(x, y);
			} else {

				return;
			}

			if (loupeLayoutParams != null) {

				// Negative coordinates are floored at 0 only for the placement below.
				if (x < 0)
					x = 0;
				if (y < 0)
					y = 0;

				if (loupeViewListener.isAvailable()) {

					// Example with a 200-pixel loupe and a 50-pixel offset: x 100 is under 250, so
					// the loupe sits right of the finger at margin 150; x 400 puts it left, at 400
					// - 200 - 50 = 150.
					if (x < (loupeView.getWidth() + offsetPx)) {
						/** タッチ位置の右側に表示 */
						loupeLayoutParams.leftMargin = offsetPx + x;
					} else {
						/** タッチ位置の左側に表示 */
						loupeLayoutParams.leftMargin = x
								- loupeView.getWidth() - offsetPx;
					}

					// Vertically the loupe is centered on y and clamped inside this container's
					// height.
					if (y < loupeView.getHeight() / 2) {
						/** 上端に合わせる */
						loupeLayoutParams.topMargin = 0;
					} else if (y > getHeight() - loupeView.getHeight() / 2) {
						/** 下端に合わせる */
						loupeLayoutParams.topMargin = getHeight()
								- loupeView.getHeight();
					} else {
						/** 中央にルーペを表示するように y = y - (loupe画像の高さ/2) */
						loupeLayoutParams.topMargin = y
								- loupeView.getHeight() / 2;
					}
				} else if (!loupeViewListener.isAvailable()) {

					// When the callback is not available the loupe goes above the finger, unless y
					// lies within one loupe height plus offset of the top; then it goes beside the
					// finger as in the other branch, centered on y but clamped only at the top.
					if (y < (loupeView.getHeight() + offsetPx)) {

						if (x < (loupeView.getWidth() + offsetPx)) {

							if (y < loupeView.getHeight() / 2) {
								loupeLayoutParams.topMargin = 0;
							} else {
								loupeLayoutParams.topMargin = y
										- loupeView.getHeight() / 2;
							}

							loupeLayoutParams.leftMargin = offsetPx + x;

						} else {

							loupeLayoutParams.leftMargin = x
									- (loupeView.getWidth() + offsetPx);

							if (y < loupeView.getHeight() / 2) {
								loupeLayoutParams.topMargin = 0;
							} else {
								loupeLayoutParams.topMargin = y
										- loupeView.getHeight() / 2;
							}

						}
					} else {

						// Above the finger the loupe is centered on x and clamped to this
						// container's width.
						if (x < loupeView.getWidth() / 2) {
							/** 左端に合わせる */
							loupeLayoutParams.leftMargin = 0;
						} else if (x > getWidth() - loupeView.getWidth() / 2) {
							/** 右端に合わせる */
							loupeLayoutParams.leftMargin = getWidth()
									- loupeView.getWidth();
						} else {
							/** 中央にルーペを表示するようにx = x - (loupe画像の幅/2) */
							loupeLayoutParams.leftMargin = x
									- loupeView.getWidth() / 2;
						}
						// With y 500, a 200-pixel loupe and a 50-pixel offset, the top margin is
						// 500 - 250 = 250, leaving 50 pixels between loupe and finger.
						loupeLayoutParams.topMargin = y - (loupeView.getHeight() + offsetPx);
					}
				}
				// Setting the params again requests a layout with the new margins.
				loupeView.setLayoutParams(loupeLayoutParams);
			}
		}
	}

	/**
	 * 内部リスナの提供.
	 * 
	 * @return 内部リスナ
	 */
	public LoupeListener getLoupeCallback() {
		return layoutListener;
	}

	/**
	 * タッチイベントのフック.
	 * 
	 * @return 常にfalse
	 */
	public boolean handleTouchEvent(MotionEvent ev) {
		// Returns false in every case so the event continues to other handlers; positioning errors
		// go to the internal callback's onError.
		try {
			if (loupeView != null) {
				switch (ev.getAction()) {
				// A lift or cancel forgets the press, so a later setLoupeEnabled(true) does not
				// reopen the loupe.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					lastTouchEvent = null;
					loupeView.setVisibility(View.INVISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves only reposition a loupe that is already shown, with the feature
					// enabled and an outer listener set; they never show it.
					if (loupeEnabled && outerListener != null) {
						// ルーペを移動させている場合のみの処理
						if (loupeView.isShown()) {
							updateLoupePosition((int) ev.getRawX(),
									(int) ev.getRawY());
						}
					}
					break;
				}
			}
		} catch (XmdfException2 exc) {
			if (loupeViewListener == null) {
				RuntimeException re = new RuntimeException();
				re.initCause(exc);
				re.setStackTrace(exc.getStackTrace());
				throw re;
			} else {
				loupeViewListener.onError(exc);
			}
		}
		
		return false;
	}

	/**
	 * 各種コントロールを破棄する.
	 */
	@Override
	public void refresh() {
		// Bitmaps are released and references dropped; no code here creates the loupe again, so
		// the manager stays inert afterwards.
		if (loupeView != null) {
			loupeView.releaseBitmaps();
			loupeView = null;
			outerListener = null;
			loupeLayoutParams = null;
		}
	}

	/**
	 * タッチイベントを拾う.
	 * 
	 * @param event
	 *            an MotionEvent object
	 * @return 常にfalse
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (loupeView != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The press is kept for setLoupeEnabled to replay. Returning false for
					// ACTION_DOWN means Android sends no more of this gesture to this
					// onTouchEvent, so moves and lifts reach the loupe only through
					// handleTouchEvent.
					lastTouchEvent = event;
					if (loupeEnabled && outerListener != null) {
						// ルーペが有効な場合のみ表示する
						if (!loupeView.isShown()) {
							loupeView.setVisibility(View.VISIBLE);
						}
					}
					// Positioning is tried on every press, but it returns early unless the loupe
					// is shown.
					updateLoupePosition((int) event.getRawX(),
							(int) event.getRawY());
					break;
				}
			}
		} catch (XmdfException2 exc) {
			if (loupeViewListener == null) {
				RuntimeException re = new RuntimeException();
				re.initCause(exc);
				re.setStackTrace(exc.getStackTrace());
				throw re;
			} else {
				loupeViewListener.onError(exc);
			}
		}
		return false;
	}

	/**
	 * ルーペの有効／無効を設定する.
	 * 
	 * @param newState
	 *            true:有効、false:無効
	 */
	public void setLoupeEnabled(boolean newState) {
		try {
			loupeEnabled = newState;

			if (newState) {
				if (loupeView != null) {
					// Enabling replays the last recorded press, showing and placing the loupe
					// there; with no recorded press nothing is shown until the next press.
					if (lastTouchEvent != null) {
						loupeView.setVisibility(View.VISIBLE);
						updateLoupePosition((int) lastTouchEvent.getRawX(),
								(int) lastTouchEvent.getRawY());
					}
				}
			} else {
				if (loupeView != null) {
					// Disabling hides the loupe but keeps the recorded press.
					if (loupeView.isShown()) {
						loupeView.setVisibility(View.INVISIBLE);
					}
				}
			}
		} catch (XmdfException2 exc) {
			if (loupeViewListener == null) {
				RuntimeException re = new RuntimeException();
				re.initCause(exc);
				re.setStackTrace(exc.getStackTrace());
				throw re;
			} else {
				loupeViewListener.onError(exc);
			}
		}
	}

	/**
	 * イベントリスナの設定.
	 * 
	 * @param callback
	 *            リスナ
	 */
	public void setOnLoupeViewListener(LoupeCallback callback) {
		// Touches show or move the loupe only while this is set.
		outerListener = callback;
	}
}
