/*
 * Moves the navi back one page and falls back to the end page of the previous navi. When neither
 * step succeeds, it reports failure through the move-complete listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * 前のページ／ナビへ移動を行うリスナ
 */
class NaviPrevClickListener implements View.OnClickListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviPrevClickListener(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		try {
			if (palet.naviProvider != null) {
				if (!palet.moveTopRequested) {
					palet.naviProvider.setNaviMoveCompleteListener(palet.naviMoveCompleteListener);
					// Setting the flag first makes clicks during a running move do nothing until a
					// move callback clears it.
					palet.moveTopRequested = true;
					// １ページ戻る
					if (!palet.naviProvider.movePrev()) {
						// 前のナビへ移動する
						if (!palet.naviProvider.jumpToPrevEndPage()) {
							palet.naviMoveCompleteListener.onMoveFailed();
						}
					}
				}
			}
		} catch (Exception e) {
			BasePalet.reportException(new XmdfException2(76103, e), palet.paletEventListener);
		}
	}
	
}
