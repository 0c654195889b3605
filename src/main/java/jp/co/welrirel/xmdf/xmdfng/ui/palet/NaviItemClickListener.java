/*
 * Handles a click on a table row by recording the clicked position and arming the hide animation
 * with navi-end handling. It closes the navi only when that row has a non-empty link string.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;
import android.widget.AdapterView;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;

/**
 * 表のリスト選択時のリスナ
 */
class NaviItemClickListener implements AdapterView.OnItemClickListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviItemClickListener(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}

	/** {@inheritDoc} */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// 非表示アニメーション終了時の処理
			palet.hideAnimationListener = new NaviEffectEndListener(palet);

			// 選択した項目を保存
			palet.currentIndex = position;
			
			// 選択位置が現在位置と異なる場合
			if (palet.currentIndex != palet.naviProvider.getCurrentRate()) {
				// The row index is compared directly with the provider's current rate, and
				// initialized is cleared when they differ.
				palet.initialized = false;
			} 
			
			String linkString = palet.naviProvider.getLinkString(palet.currentIndex);
			if (linkString != null
					&& !linkString.equals("")) {
				// The effect is enabled just before closing; a null or empty link leaves the navi
				// open with the index still saved.
				EffectController.enable();
				palet.closeNavi();
			}
		} catch (Exception e) {
			BasePalet.reportException(new XmdfException2(76110, e), palet.paletEventListener);
		}
	}

}
