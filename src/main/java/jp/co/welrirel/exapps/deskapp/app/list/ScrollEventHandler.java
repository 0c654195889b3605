/*
 * Turns key-driven focus and edge events into sprite changes. In mode 0 focus follows the key
 * cursor; in mode 2 the controller is set to the data manager's selected index, and a page change
 * fires on DPAD_DOWN from a focused item or on DPAD_UP when nothing was focused (-1). Cursor moves
 * are ignored.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import android.view.KeyEvent;

//@formatter:off
/**
 * スクロールイベントを処理する
 */
//@formatter:on
class ScrollEventHandler implements KeyListener {
	final DeskListViewSprite controller;
	ScrollEventHandler(DeskListViewSprite controller) {
		this.controller = controller;
	}
	/**
	 * カーソルが移動した時のハンドラ
	 */
	@Override
	public void onKeyMove(int prevX, int prevY) {}
	/**
	 * 対象アイテムにフォーカス置いた時のハンドラ
	 */
	@Override
	public void onKeyFocusChanged(int prevFocus, int currentFocus, int keyCode) {
		switch (controller.mode) {
			case 0:
				controller.focusItem(currentFocus);
				break;
			case 2:
				int index = controller.dataManager.getSelectedIndex();
				controller.controller.setCurrent(index);
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && prevFocus != -1) {
					controller.onPageChanged(keyCode);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && prevFocus == -1) {
					controller.onPageChanged(keyCode);
				}
				break;
		}
	}

	/**
	 * エッジ状態の時のハンドラ
	 */
	@Override
	public void onEdgeReached(boolean reached) {
		// Reaching the edge unlocks it; leaving the edge locks it.
		controller.setEdgeLocked(!reached);
	}
}
