/*
 * Handles the END button by asking the navi provider to move to the end, registering the palet's
 * move-complete listener first.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * [END]クリック時のリスナ
 */
class NaviEndClickListener implements View.OnClickListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviEndClickListener(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		if (palet.naviProvider != null) {
			// moveTopRequested blocks a second request until a move callback clears it, so
			// repeated taps start only one move.
			if (!palet.moveTopRequested) {
				palet.naviProvider.setNaviMoveCompleteListener(palet.naviMoveCompleteListener);
				palet.moveTopRequested = true;
				try {
					palet.naviProvider.moveEnd();
				} catch (Exception e) {
					BasePalet.reportException(new XmdfException2(76103, e), palet.paletEventListener);
				}
			}
		}
	}

}
