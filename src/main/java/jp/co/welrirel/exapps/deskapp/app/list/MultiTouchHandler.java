/*
 * Handles pinch gestures on the list sprite. onPinchStart picks a target item (in mode 0 the item
 * nearest the pinch point, when none is set), onPinchStep moves the layout selection by the step
 * clamped to 0..2, and onPinchEnd or the two end hooks call resetZoom to undo the zoom state.
 * hasFocus and controller.controller.active act as a shared flag pair: changeZoomStep sets
 * hasFocus true and active false, and ZoomEndCallback and ZoomAnimation set them back before
 * resetting. resetZoom does nothing while hasFocus is true or the controller count is nonzero.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.Callback;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.util.log.LogUtil;

//@formatter:off
/**
 * マルチタッチ操作を処理する
 */
//@formatter:on
class MultiTouchHandler implements ScaleListener {
	final DeskListViewSprite controller;
	
	/**
	 * ズーム解除
	 * @param animate true のときタイトルを更新する
	 */
	private void resetZoom(boolean animate) {
		// Example: in mode 0, with the item list not busy, a pinch end right after a step finds
		// hasFocus still true, so the reset is left to the ZoomEndCallback registered in
		// onPinchStep.
		if (!controller.hasFocus && controller.controller.getCount() == 0) {
			LogUtil.trace("3D", "clear zoom item");
			// pressed ends up false in mode 0 and true in every other mode.
			controller.pressed = controller.mode == 0 ? false : true;
			switch (controller.mode) {
				case 0:
					// Zooms back to scale 1 at the camera's current target Y over a duration of
					// 500.
					controller.zoomTo(controller.camera.targetY, 1, 500);
					controller.resetScene();
					break;
				case 2:
					controller.painter.setIndex(-1);
					break;
			}
			// -1 marks that no pinch target is set, which lets the next onPinchStart pick a new
			// one.
			controller.targetIndex = -1;
			controller.painter.select(controller.targetIndex);
			// Removes the ZoomEndCallback so it does not run again for a finished zoom.
			controller.itemList.setCallback(null);
			if (null != controller.callback) {
				controller.callback.pauseView();
				controller.callback.refreshView();
			}
			controller.controller.setInteractive(false);
			if (animate) {
				controller.updateTitle();
			}
		}
	}

	/**
	 * フォーカスされたアイテムの配列上の位置を特定
	 * @param x スクリーンx座標
	 * @param y スクリーンy座標
	 * @return アイテムindex
	 */
	private int findNearestItem(float x, float y) {
		// Stays -1 when the range is empty (first greater than last).
		int result = -1;
		ObjectStack stack = controller.pool.getStack();
		// Two points are borrowed from the pool stack; the finally block returns both even if the
		// search throws.
		Point3 focused = (Point3) stack.pop();
		Point3 point = (Point3) stack.pop();
		try {
			Camera2 camera = controller.camera;
			//スクリーン座標をワールド座標に変換
			camera.mapToScreen(x, y, 0, focused);
			// Both coordinates are converted to pixels so they can be compared with the layout's
			// item positions.
			focused.x = camera.scaleToPixels(focused.x);
			focused.y = camera.scaleToPixels(focused.y);
			Range range = controller.itemList.getRange();
			int first;
			int last;
			double distance;
			double aux = Double.MAX_VALUE;
			// first and last are read together under the range's lock so both come from the same
			// update.
			synchronized (range) {
				first = range.getFirst();
				last = range.getLast();
			}
			for (int i = first; i <= last; i++) {
				controller.layout.getItemPosition(i, point);
				// Distance uses only x and y; with strict less-than, a tie keeps the lower index,
				// e.g. two items both 10 away give the first one.
				distance = Math.sqrt((focused.x - point.x) * (focused.x - point.x) + (focused.y - point.y) * (focused.y - point.y));
				if (distance < aux) {
					result = i;
					aux = distance;
				}
			}
		} finally {
			stack.push(focused);
			stack.push(point);
		}
		return result;
	}

	/**
	 * ズーム時のアニメーション更新
	 */
	private void updateFocusPosition() {
		// With a target, scrollOffset becomes that item's y minus the camera target Y in pixels.
		if (controller.targetIndex != -1) {
			controller.scrollOffset = getItemOffset(controller.targetIndex);
		}
	}
	/**
	 * ズームステップ値でフォーカス変更
	 * @param step ズームステップ値
	 */
	private void changeZoomStep(int step) {
		// Example: selection 2 with step +1 clamps to 2, which equals the current selection, so
		// nothing changes; selection 1 with step -5 gives 0.
		int index = MotionUtils.clampInt(controller.layout.getSelection() + step, 0, 2);
		if (index != controller.layout.getSelection()) {
			controller.setZoomAnimation(null);
			// hasFocus true with active false marks a zoom in progress until an end hook clears
			// it.
			controller.hasFocus = true;
			controller.controller.active = false;
			controller.layout.setSelection(index);
			if (null != controller.callback) {
				controller.callback.setMode(index);
				controller.callback.scrollToPage(index);
			}
		}
	}

	/**
	 * スクロールオフセットを取得
	 * @param index スクロールアイテムindex
	 * @return アイテムからカメラまでのオフセット
	 */
	private float getItemOffset(int index) {
		// Throws for an index with no display item, so callers must pass an index inside the item
		// list.
		Point3 position = new Point3();
		DisplayItem item = controller.itemList.getItem(index);
		if (null != item) {
			position.y = item.getPoint().y;
		} else {
			throw new IllegalArgumentException("This item must be NOT null." + index);
		}
		// Example: item y 300 and a camera target Y that scales to 120 pixels give an offset of
		// 180.
		return position.y - controller.camera.scaleToPixels(controller.camera.targetY);
	}

	/**
	 * Registered with the item list in mode 0; clears the in-progress flags and resets zoom with a
	 * title update.
	 */
	static class ZoomEndCallback implements Callback {
		final MultiTouchHandler handler;
		ZoomEndCallback(MultiTouchHandler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.controller.hasFocus = false;
			handler.controller.controller.active = true;
			handler.resetZoom(true);
			LogUtil.trace("3D", "On animation end.");
		}
	}

	/**
	 * Passed as the waypoint at 500 to animateToPage in mode 2; when reached it clears the flags
	 * and resets zoom without a title update.
	 */
	static class ZoomAnimation extends Waypoint {
		final MultiTouchHandler handler;
		ZoomAnimation(MultiTouchHandler handler, float position) {
			super(position);
			this.handler = handler;
		}

		@Override
		public void onReached(AnimationController controller) {
			handler.controller.hasFocus = false;
			handler.controller.controller.active = true;
			handler.resetZoom(false);
			LogUtil.trace("3D", "On animation end.");
		}
	}

	MultiTouchHandler(DeskListViewSprite controller) {
		this.controller = controller;
	}
	/**
	 * ピンチ状態をリリースしたときのハンドラ
	 */
	@Override
	public void onPinchEnd() {
		switch (controller.mode) {
			case 0:
				// A busy list has no end callback registered, so the flags are cleared here and
				// the scene reset to let resetZoom proceed.
				if (controller.itemList.isBusy()) {
					controller.hasFocus = false;
					controller.controller.active = true;
					controller.resetScene();
				}
				// When exiting, the title is not updated and the exiting flag is consumed.
				if (controller.exiting) {
					resetZoom(false);
					controller.exiting = false;
				} else {
					resetZoom(true);
				}
				break;
			default:
				resetZoom(false);
				break;
		}
		LogUtil.trace("3D", "Multi touch end!");
	}
	/**
	 * ピンチ状態を開始したときのハンドラ
	 */
	@Override
	public void onPinchStart(float x, float y) {
		// Modes 0 and 2 stop the controller and run any pending animation callback first; other
		// modes only set phase 0.
		switch (controller.mode) {
			case 0:
				controller.controller.stop();
				if (controller.animationCallback != null) {
					controller.animationCallback.run();
				}
				if (null != controller.callback) {
					controller.callback.clearSelection();
				}
				// An existing target is kept across repeated pinches.
				if (controller.targetIndex == -1) {
					controller.targetIndex = findNearestItem(x, y);
					controller.painter.select(controller.targetIndex);
					updateFocusPosition();
				}
				break;
			case 2:
				controller.controller.stop();
				if (controller.animationCallback != null) {
					controller.animationCallback.run();
				}
				if (null != controller.callback) {
					controller.callback.clearSelection();
				}
				controller.painter.setIndex(controller.getSelectedIndex());
				break;
			default:
				controller.controller.setPhase(0);
				break;
		}
		LogUtil.trace("3D", "Multi touch begin! focus index:" + controller.targetIndex);
	}
	/**
	 * ピンチ状態を変化させたときのハンドラ
	 */
	@Override
	public void onPinchStep(int step) {
		// A tap highlight left by ItemEventHandler is undone before any zoom step.
		if (controller.draggedItem != null) {
			controller.draggedItem.getAnimator().reset();
			controller.controller.hideItem(controller.draggedItem, controller.draggedItem.getPosition(), ScreenLayout.colorWhite);
		}
		switch (controller.mode) {
			case 0:
				controller.controller.cancelAnimations();
				changeZoomStep(step);
				// The end callback is registered only when the list is not busy.
				if (!controller.itemList.isBusy()) {
					controller.itemList.setCallback(new ZoomEndCallback(this));
				}
				break;
			case 2:
				changeZoomStep(step);
				// Mode 2 animates to page 500 with a waypoint at the same position, whose arrival
				// ends the zoom.
				controller.controller.animateToPage(500, new ZoomAnimation(this, 500));
				controller.controller.updateSelection();
				break;
		}
		LogUtil.trace("3D", "Multi touch zoom! step:" + step);
	}
}
