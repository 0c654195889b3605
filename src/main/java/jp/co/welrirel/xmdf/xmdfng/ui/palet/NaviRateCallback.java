/*
 * Syncs the navi seek bar with the provider's current rate when a page move completes or a page is
 * moved, then unregisters itself from the provider and clears moveTopRequested so new move
 * requests are accepted. A failed move only unregisters and clears the flag.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.widget.SeekBar;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviMoveCompleteListener;

/**
 * ページ移動完了時に実行するリスナ
 */
class NaviRateCallback implements NaviMoveCompleteListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviRateCallback(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}

	/** {@inheritDoc} */
	@Override
	public void onMoveComplete() {
		if (palet.naviProvider != null) {
			int rate = palet.naviProvider.getCurrentRate();
			// In mode 1 the bar runs reversed: with getMaxPage 100 and rate 30, progress becomes
			// 70.
			if (palet.mode == 1) {
				rate = palet.naviProvider.getMaxPage() - rate;
			}
			((SeekBar) palet.findViewById(ViewIds.navi_seekbar)).setProgress(rate);
			palet.naviProvider.setNaviMoveCompleteListener(null);
		}
		// The flag is cleared even without a provider, so moves are not left blocked.
		palet.moveTopRequested = false;
	}

	/** {@inheritDoc} */
	@Override
	public void onPageMoved(int rate) {
		// rateの値をSeekBarのprogressの値に変換する。
		if (palet.naviProvider != null) {
			if (palet.mode == 1) {
				rate = palet.naviProvider.getMaxPage() - rate;
			}
			((SeekBar) palet.findViewById(ViewIds.navi_seekbar)).setProgress(rate);
			palet.naviProvider.setNaviMoveCompleteListener(null);
		}
		palet.moveTopRequested = false;
	}

	/** {@inheritDoc} */
	@Override
	public void onMoveFailed() {
		if (palet.naviProvider != null) {
			palet.naviProvider.setNaviMoveCompleteListener(null);
		}
		palet.moveTopRequested = false;
	}
}
