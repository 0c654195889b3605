/*
 * On finger lift over a palet that is not minimized, re-applies the search mode for the current
 * screen orientation; it returns false on every path, so the touch stays unconsumed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.MotionEvent;
import android.view.View;

/**
 * パレットにタッチしたときに検索モードを適用する処理。
 */
class SearchTextPaletFocusTouchListener implements View.OnTouchListener {

	/** パレット*/
	final SearchTextPalet palet;

	/**
	 * コンストラクタ
	 * @param searchTextPalet パレット
	 */
	SearchTextPaletFocusTouchListener(SearchTextPalet searchTextPalet) {
		this.palet = searchTextPalet;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down and move events are ignored, so the mode is applied once per touch.
		if (MotionEvent.ACTION_UP == event.getAction() && !palet.isMinimized()) {
			// タッチを離したときに、現在の画面の向きで検索モードを適用する
			palet.applySearchMode( true, palet.getContext().getResources().getConfiguration().orientation );
		}

		return false;
	}
}
