/*
 * Sends the palet back to the top on every click by calling moveToTop, whichever view was clicked.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;

/**
 * クリック時に先頭へ移動するリスナ
 */
class NaviStopClickListener implements View.OnClickListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviStopClickListener(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		palet.moveToTop();
	}

}
