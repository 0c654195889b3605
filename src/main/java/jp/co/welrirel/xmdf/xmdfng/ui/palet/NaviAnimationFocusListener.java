/*
 * Reacts to the end of a navi palet animation by giving the table list touch focus and, when no
 * row is selected, selecting the first row; it does nothing once the palet is released.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.animation.Animation;

/**
 * アニメーション終了時のフォーカスリスナ
 */
class NaviAnimationFocusListener implements Animation.AnimationListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviAnimationFocusListener(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}

	/** {@inheritDoc} */
	@Override
	public void onAnimationEnd(Animation animation) {
		if(!palet.released) {
			palet.tableList.requestFocusFromTouch();
			// 選択位置が無い場合は先頭を選択する
			if(palet.tableList.getSelectedItemPosition()<0) {
				// getSelectedItemPosition returns a negative value (INVALID_POSITION) when no row
				// is selected.
				palet.tableList.setSelection(0);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onAnimationRepeat(Animation animation) {
		// don't care.
	}

	/** {@inheritDoc} */
	@Override
	public void onAnimationStart(Animation animation) {
		// don't care.
	}

}
