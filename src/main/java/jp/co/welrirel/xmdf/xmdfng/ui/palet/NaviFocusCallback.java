/*
 * Moves focus to the navi layout whenever navigation happens, as both normal focus and touch-mode
 * focus; nothing happens while the layout is null.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import jp.co.welrirel.xmdf.xmdfng.listener.NaviListener;

/**
 * ナビ実行時のリスナ
 */
class NaviFocusCallback	implements NaviListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviFocusCallback(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}

	/** {@inheritDoc} */
	@Override
	public void onNavigate() {
		if(palet.naviLayout != null){
			palet.naviLayout.requestFocus();
			palet.naviLayout.requestFocusFromTouch();
		}
	}
	
}
