/*
 * Adapts the view to the PageViewer interface used by the page-turn effect. Query methods read the
 * view and its uiBase to decide whether a turn may start or is allowed in a direction, and supply
 * rectangles, bitmaps and the background color. The callbacks onTurnStart, onTurnFinished and
 * onTurnCanceled pause and resume the book view around the effect. Many later methods such as
 * getType, getRectA, setFlags and reset only forward to these.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewer;

/**
 * ページめくり制御ホスト
 * <p>
 * PageViewerインターフェースの実装。
 * ページめくりエフェクトの制御に必要な情報と操作を提供します
 */
class PageTurnHost implements PageViewer {
	final XMDFView view;

	PageTurnHost(XMDFView view) {
		this.view = view;
	}

	@Override
	public int getTurnMode() {
		return view.getBindind();
	}

	@Override
	public Bitmap getLookAheadBitmap(boolean isForward) {
		// Returns null unless the view is ready, shows page content, can turn to the next page and
		// has look-ahead available; isForward is not consulted.
		Bitmap pageBitmap = null;
		if (view.isReady) {
			if (view.isPageContent() && view.uiBase.isEnableTurnNextPage() && view.uiBase.getCanNextLookAhead()) {
				// With the book view paused and drawing on the back canvas, presses page down to
				// render the next page, takes the back bitmap, presses page up to step back, then
				// resumes and restores the front canvas.
				view.uiBase.setBackCanvas();
				view.uiBase.pauseBookView();
				view.uiBase.getKeyController().pressPageDownKey(false, true, 65536);
				pageBitmap = view.uiBase.getBackBitmap();
				view.uiBase.getKeyController().pressPageUpKey(false, true, 131072);
				view.uiBase.resumeBookView();
				view.uiBase.setForwardCanvas();
			}
		}
		return pageBitmap;
	}

	@Override
	public void onTurnFinished(boolean useFlexScroll, boolean clearCanvas) {
		view.setSystemUIVisibility(true);
		view.startMarkerEffect(true);
		if (view.allViewInfo.isAllView()) {
			view.resetTransform(useFlexScroll);
		} else {
			view.restorePageView(useFlexScroll);
		}
		view.uiBase.resumeBookView();
	}

	@Override
	public boolean canDragTurn(int direction) {
		boolean allowed = false;
		// A drag turn needs dragTurnEnabled, no all-view mode and an opened book; otherwise the
		// result stays false.
		if (view.dragTurnEnabled && !view.allViewInfo.isAllView() && view.getBookViewStatus() == XmdfViewer.STATUS_OPENED) {
			switch (view.getContentsType()) {
			// Contents type 4 never allows a drag turn; type 2 rejects directions 0 and 1 and
			// allows the others.
			case 4:
				break;
			case 2:
				if (direction == 0 || direction == 1) {
					break;
				}
				allowed = true;
				break;
			default:
				view.updateBinding();
				// 綴じ方向に応じて次ページ方向か前ページ方向かを判定する
				boolean toNext = (direction == 2 && view.binding == 1)
						|| (direction == 3 && view.binding != 1);
				boolean toPrev = (direction == 3 && view.binding == 1)
						|| (direction == 2 && view.binding != 1);
				if (toNext) {
					// Allowed when no next line is available, or when a next look-ahead page
					// exists; the previous case mirrors this, and other directions are allowed.
					if (!view.isEnableTurnNextLine() || view.uiBase.getCanNextLookAhead()) {
						allowed = true;
					}
				} else if (toPrev) {
					if (!view.isEnableTurnPrevLine() || view.uiBase.getCanPrevLookAhead()) {
						allowed = true;
					}
				} else {
					allowed = true;
				}
				break;
			}
		}
		return allowed;
	}

	@Override
	public boolean isCenterSpread() {
		// Non-short-circuit OR: both operands are evaluated, true if either is set.
		return view.uiBase.isSetCoreColumnCenterSpread() | view.forceCenterSpread;
	}

	@Override
	public boolean isEnableTurn(boolean isForward) {
		if (isForward) {
			return view.uiBase.isEnableTurnNextPage();
		} else {
			return view.uiBase.isEnableTurnPrevPage();
		}
	}

	@Override
	public boolean isEffectSupported() {
		// Only effect type 3 with page effect option 1 or 32 qualifies, and only when effects are
		// enabled.
		return view.isEffectEnabled && view.effectType == 3
				&& (view.pageEffectOption == 1 || view.pageEffectOption == 32);
	}

	@Override
	public boolean canStartTurn(boolean isForward) {
		// Any of all-view mode, contents type 4, an unopened book or a busy view refuses the turn,
		// whatever the direction.
		if (view.allViewInfo.isAllView()) {
			return false;
		}
		if (view.getContentsType() == 4) {
			return false;
		}
		if (view.getBookViewStatus() != XmdfViewer.STATUS_OPENED) {
			return false;
		}
		if (view.isBusy()) {
			return false;
		}
		return true;
	}

	@Override
	public Rect getViewRect() {
		return new Rect(0, 0, view.getWidth(), view.getHeight());
	}

	@Override
	public boolean checkTurnable(boolean isForward) {
		if (!view.isBusy()) {
			if (isForward) {
				// With no next page and not at the book's end, a no-next-page toast is shown and
				// false returned; at the end, true is returned even without a next page. Backward
				// mirrors this with the book's top, and a busy view returns false without a toast.
				if (!view.uiBase.isEnableTurnNextPage() && !view.uiBase.isBookEnd()) {
					DialogUtils.showToastResId(view.getContext(), ResourceIds.msgNoNextPage);
				} else {
					return true;
				}
			} else {
				if (!view.uiBase.isEnableTurnPrevPage() && !view.uiBase.isBookTop()) {
					DialogUtils.showToastResId(view.getContext(), ResourceIds.msgNoPrevPage);
				} else {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public Rect getLeftRect() {
		// With width 1001, integer division splits at 500: this rect spans [0,500) and
		// getRightRect spans [500,1001).
		return new Rect(0, 0, view.getWidth() / 2, view.getHeight());
	}

	@Override
	public void onTurnStart(boolean isForward) {
		// Drawing is suspended and the system UI hidden before the book view is paused, then the
		// view is refreshed.
		view.suspendDrawing();
		view.setSystemUIVisibility(false);
		view.uiBase.pauseBookView();
		view.refreshView();
	}

	@Override
	public Rect getRightRect() {
		return new Rect(view.getWidth() / 2, 0, view.getWidth(), view.getHeight());
	}

	@Override
	public float getViewWidth() {
		return view.getWidth();
	}

	@Override
	public Bitmap getCurrentBitmap() {
		return view.getViewBitmap();
	}

	/**
	 * getType and getPageDirection return getTurnMode, and the interface methods from here through
	 * reset likewise forward to the methods above.
	 */
	@Override
	public int getType() {
		return getTurnMode();
	}

	@Override
	public int getPageDirection() {
		return getTurnMode();
	}

	@Override
	public boolean isPageTurnGesture(int direction) {
		return canDragTurn(direction);
	}

	@Override
	public boolean canDragPage(boolean isForward) {
		return canStartTurn(isForward);
	}

	@Override
	public boolean hasPage(boolean isForward) {
		return isEnableTurn(isForward);
	}

	@Override
	public boolean canTurnPage(boolean isForward) {
		return checkTurnable(isForward);
	}

	@Override
	public void onPageTurnStart(boolean isForward) {
		onTurnStart(isForward);
	}

	@Override
	public Bitmap getSnapshot() {
		return getCurrentBitmap();
	}

	@Override
	public Rect getRectA() {
		return getViewRect();
	}

	@Override
	public Rect getRectB() {
		return getLeftRect();
	}

	@Override
	public Rect getRectC() {
		return getRightRect();
	}

	@Override
	public Bitmap getBitmap(boolean isForward) {
		return getLookAheadBitmap(isForward);
	}

	@Override
	public void setFlags(boolean useFlexScroll, boolean clearCanvas) {
		onTurnFinished(useFlexScroll, clearCanvas);
	}

	@Override
	public void reset() {
		onTurnCanceled();
	}

	@Override
	public void onTurnCanceled() {
		// Shows the system UI and bookmark icon and resumes the book view, but unlike
		// onTurnFinished restores no transform or page view.
		view.setSystemUIVisibility(true);
		view.showBookMarkIcon();
		view.uiBase.resumeBookView();
	}

	@Override
	public int getBackColor() {
		return view.getViewBackColor();
	}

	@Override
	public void onEffectDrawn() {
		// The effect bitmap goes to the move listener only when one is set; the refresh always
		// runs.
		if (view.viewMoveListener != null) {
			view.viewMoveListener.onEffectBitmap(view.getEffectBitmap());
		}
		view.refreshView();
	}

	@Override
	public boolean isSimpleTurn() {
		// True only for a ready view with effect type 0 or contents type 4.
		return view.isReady && (view.effectType == 0 || view.getContentsType() == 4);
	}

	@Override
	public boolean isFastTurn() {
		return false;
	}
}
