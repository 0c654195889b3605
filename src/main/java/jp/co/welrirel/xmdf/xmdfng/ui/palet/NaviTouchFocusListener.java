/*
 * Gives the navi palet touch-mode focus on any touch and returns true, so the touched view's own
 * onTouchEvent does not run.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.MotionEvent;
import android.view.View;

/**
 * タッチ時のフォーカスリスナ
 */
class NaviTouchFocusListener implements View.OnTouchListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviTouchFocusListener(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouch(View view, MotionEvent e) {
		palet.requestFocusFromTouch();
		return true;
	}

}
