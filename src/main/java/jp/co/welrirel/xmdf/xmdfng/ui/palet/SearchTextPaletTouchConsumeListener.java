/*
 * Calls endSearch(false) on every touch event and returns true, consuming the event so the touched
 * view does no further handling; errors go to notifyError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.MotionEvent;
import android.view.View;

/**
 * パレットのタッチイベントを消費するイベントリスナ。
 * タッチするとクローズ処理を実行して入力を終了する。
 */
class SearchTextPaletTouchConsumeListener implements View.OnTouchListener {

	/** パレット*/
	final SearchTextPalet palet;

	/**
	 * コンストラクタ
	 * @param searchTextPalet パレット
	 */
	SearchTextPaletTouchConsumeListener(SearchTextPalet searchTextPalet) {
		this.palet = searchTextPalet;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// クローズ処理
			palet.endSearch(false);
		}
		catch (Exception ex) {
			palet.notifyError(ex);
		}
		return true;
	}
}
