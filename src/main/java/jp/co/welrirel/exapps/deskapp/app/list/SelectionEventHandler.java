/*
 * In mode 0 turns a scroll request into a zoom to scale 1: to the item's layout y converted to
 * world units, or to the camera's current target Y when the index is -1; other modes ignore it.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;

/**
 * ディスプレイアイテムの選択時の状態をコントロールする
 */
class SelectionEventHandler implements ScrollListener {
	final DeskListViewSprite controller;
	SelectionEventHandler(DeskListViewSprite controller) {
		this.controller = controller;
	}
	/**
	 * スクロールされたときのハンドラー
	 */
	@Override
	public void onScrollTo(int index, int duration) {
		float scale;
		switch (controller.mode) {
			case 0:
				if (index != -1) {
					// The point is borrowed from the pool stack and returned once the zoom has
					// been started.
					ObjectStack stack = controller.pool.getStack();
					Point3 point = (Point3) stack.pop();
					controller.layout.getItemPosition(index, point);
					scale = controller.camera.scaleToWorld(point.y);
					controller.zoomTo(scale, 1, duration);
					stack.push(point);
				} else {
					controller.zoomTo(controller.camera.targetY, 1, duration);
				}
				break;
		}
	}
}
