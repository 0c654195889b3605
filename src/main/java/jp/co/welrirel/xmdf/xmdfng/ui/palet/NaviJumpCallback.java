/*
 * Runs once a navi has finished. When paletState is 0 and the palet is not released, it jumps the
 * provider to the table entry saved in currentIndex and reports any failure to the palet event
 * listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviFinishedListener;

/**
 * 目次クリックの終了リスナ
 */
class NaviJumpCallback implements NaviFinishedListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviJumpCallback(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onFinished() {
		if(palet.paletState == 0) {
			if(!palet.released) {
				try {
					palet.naviProvider.jumpTable(palet.currentIndex);
				} catch (Exception e) {
					BasePalet.reportException(new XmdfException2(76110, e), palet.paletEventListener);
				}
			}
		}
	}

}
