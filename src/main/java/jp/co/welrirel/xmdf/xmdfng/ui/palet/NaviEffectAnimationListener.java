/*
 * Drives the effect controller around the navi palet's closing animation, enabling the effect when
 * the animation starts and disabling it when the animation ends. At the end it also tells the
 * palet event listener that the palet has ended and restores the menu. Once the palet is released
 * it skips all of this.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.animation.Animation;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;

/**
 * パレット終了アニメーションのリスナ
 */
class NaviEffectAnimationListener implements Animation.AnimationListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviEffectAnimationListener(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}

	/** {@inheritDoc} */
	@Override
	public void onAnimationEnd(Animation animation) {
		if(!palet.released) {
			if(palet.paletEventListener != null) {
				palet.paletEventListener.paletEnd(palet);
				//メニューの修復
				palet.menuController.setMenuListener(null);
				palet.menuController.restore();
			}
			// Disable runs even when no event listener is set.
			EffectController.disable();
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
		if(!palet.released) {
			EffectController.enable();
		}
	}

}
