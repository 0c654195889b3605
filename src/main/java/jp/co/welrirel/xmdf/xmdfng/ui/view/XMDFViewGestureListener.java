/*
 * Turns GestureDetector callbacks on XMDFView into reader actions. A double tap can open an image
 * or step the book font size, a long press can start text selection, and a confirmed single tap
 * either defers itself behind a transition effect or releases the pointer event. Each public
 * callback first checks the view's paused state and allViewInfo.isAllView(), then hands off to a
 * private handler. Exceptions go to view.onError instead of propagating. The boolean results tell
 * the detector whether the tap was consumed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.PointerStatusInfo;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

/**
 * ジェスチャーリスナ<br>
 * GestureDetectorからのコールバックを処理し、コールバック内容に応じた処理をXMDF側に依頼します。
 */
class XMDFViewGestureListener extends GestureDetector.SimpleOnGestureListener {
	final XMDFView view;

	XMDFViewGestureListener(XMDFView view) {
		super();
		this.view = view;
	}

	/**
	 * ダブルタップ処理
	 *
	 * @param e タップイベント
	 */
	private boolean handleDoubleTap(MotionEvent e) {
		// The return value is true when the tap is consumed. It stays false for content type 4 and
		// when isFontInfo() is false.
		boolean isCancelled = false;
		if (view.getContentsType() == 4) {
			DialogUtils.showToastResId(view.getContext(), ResourceIds.msgDoubleTapUnavailable);
		} else if (view.scalableView.getMode() == 2) {
			isCancelled = true;
		} else if (view.fontInfoManager.isFontInfo()) {
			// ブックフォントの変更をできる場合
			if (view.isBusy()) {
				// タッチ操作が無効な状態
				isCancelled = true;
			} else if (view.uiBase.getBookViewStatus() == XmdfViewer.STATUS_OPENED && view.pressPointer(new PointF(e.getX(), e.getY()))
					&& view.showImage(e)) {
				// 画像イベントが発生した
				isCancelled = true;
			} else {
				// ブックフォントのサイズ取得
				view.fontInfoManager.getFontSizeFromDB();
				// サイズ変更ができるかチェック
				if (!view.fontInfoManager.incFontIndex()) {
					// 現在のサイズが最大かチェック
					if (view.fontInfoManager.getBaseFontSize() == FontInfoManager.getDefaultFontSizeMax(view.getContext())) {
						// At the maximum size the current size is saved back unchanged, a toast is
						// shown and the tap ends; the size does not wrap.
						view.fontInfoManager.setFontSizeToDB();
						DialogUtils.showToastResId(view.getContext(), ResourceIds.msgFontSizeMax);
						return true;
					}
					// Below the maximum the index wraps to 0, so the tap after the last index
					// restarts the cycle before saving.
					view.fontInfoManager.setFontIndex(0);
				}
				// ブックフォント設定
				view.fontInfoManager.setFontSizeToDB();
				// The palette and the setting listener are each told only when they are set; a
				// null listener is skipped.
				if (view.selectPaletteListener != null) {
					view.selectPaletteListener.update();
				}
				// 表示切替を行う
				if (view.settingChangeListener != null) {
					view.settingChangeListener.onViewClick(view);
				}
				// Waits for the redraw triggered by the display change.
				view.startRedraw();
				isCancelled = true;
			}
		}
		return isCancelled;
	}

	/**
	 * ロングタップ処理
	 *
	 * @param e タップイベント
	 */
	private void handleLongPress(MotionEvent e) {
		// A long press while busy is dropped silently.
		if (!view.isBusy()) {
			try {
				Point ept = new Point((int) e.getX(), (int) e.getY());
				if (view.getBookViewStatus() == XmdfViewer.STATUS_OPENED) {
					if (view.selectModeController.isSelectablePoint(ept)) {
						// Content type 2 gets no text selection at all.
						if (view.getContentsType() != 2) {
							view.setupAnyCharSelect();
							view.hasMarkers();
							view.selectModeController.onTouchEvent(e);
							if (!view.selectModeController.hasRects()) {
								view.selectModeController.cancelSelection();
								// No selection menu opens to end the mark removal, so it ends as
								// that menu's close does.
								view.onClose();
								view.clearMode();
							} else {
								// Cancelling the gesture keeps the following drag from being taken
								// as a page turn.
								view.gestureController.cancelGesture();
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any exception from the selection steps goes to onError, and the long press ends
				// there.
				view.onError(ex);
			}
		}
	}

	/**
	 * イベント種別に0x200のビットが立っているか判定
	 * @param state イベント種別
	 */
	private boolean isFlagSet(long state) {
		// 0x200 is 512, so this is a single-bit test.
		return ((state & 0x200L) == 512L) ? true : false;
	}

	/**
	 * シングルタップ処理
	 * @param e タップイベント
	 * @throws XmdfException2
	 */
	private boolean handleSingleTap(MotionEvent e) throws XmdfException2 {
		// Busy returns true, so the detector counts the tap as consumed. A disabled tap returns
		// false and leaves it unconsumed.
		if (view.isBusy()) {
			return true;
		}
		if (view.tapDisabled) {
			return false;
		}
		if (view.uiBase.getBookViewStatus() == XmdfViewer.STATUS_OPENED) {
			long kind = getEventKind(e);
			// エフェクトイベントの場合
			if (EventExecInfo.isEffectEvent(kind)) {
				// Raw coordinates are screen-based, not view-local, so the icon is placed by where
				// the finger actually is.
				view.effectIconView.showAt((int) e.getRawX(), (int) e.getRawY());
			}
			// イベントを保持してエフェクト終了後に処理する
			if (isFlagSet(kind)) {
				// The event is kept so it can be handled after the effect ends. Returning true
				// stops it from being handled now.
				view.pendingEvent = e;
				view.transitionEffect.startEffect(view.getViewBitmap(), view.orientationEffectListener, true);
				return true;
			}
		}
		// This is reached when the book is not opened or the 0x200 bit is not set; the tap's
		// result then depends on releaseEventPointer.
		if (view.releaseEventPointer(e)) {
			return true;
		}
		return false;
	}

	/**
	 * ポインタステータスを取得する
	 *
	 * @param e タップイベント
	 * @return タップ位置のポインタステータス
	 */
	private PointerStatusInfo getPointerStatus(MotionEvent e) {
		// Uses view-local coordinates truncated to int, unlike the raw coordinates used for the
		// effect icon.
		Point ptn = new Point((int) e.getX(), (int) e.getY());
		return view.uiBase.getPointerController().getPointerStatus(ptn);
	}

	/**
	 * イベントの種類を取得
	 *
	 * @return イベント種別
	 */
	private long getEventKind(MotionEvent e) {
		PointerStatusInfo pointerInfo = getPointerStatus(e);
		return pointerInfo.getEventKind();
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		try {
			// While paused, a double tap is left unconsumed and nothing runs.
			if (view.isPaused) {
				return false;
			}
			if (view.allViewInfo.isAllView()) {
				return false;
			}
			return handleDoubleTap(e);
		} catch (Exception e1) {
			view.onError(e1);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		try {
			// The null check comes before isAllView so that call cannot dereference null. Taps are
			// also ignored until isReady is set.
			if (view.allViewInfo == null) {
				return;
			}
			if (!view.isReady) {
				return;
			}
			if (view.isPaused) {
				return;
			}
			if (view.allViewInfo.isAllView()) {
				return;
			}
			handleLongPress(e);
		} catch (Exception e1) {
			view.onError(e1);
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// A null view state consumes the tap without acting.
		if (view.allViewInfo == null) {
			return true;
		}
		if (view.isPaused) {
			return false;
		}
		try {
			if (view.allViewInfo.isAllView()) {
				return false;
			}
			return handleSingleTap(e);
		} catch (Exception ex) {
			// Exceptions and OutOfMemoryError are each wrapped in XmdfException2 with its own
			// code. After either one the tap is reported as not consumed.
			view.onError(new XmdfException2(73002, ex));
		} catch (OutOfMemoryError me) {
			view.onError(new XmdfException2(76426, me));
		}
		return false;
	}
}
