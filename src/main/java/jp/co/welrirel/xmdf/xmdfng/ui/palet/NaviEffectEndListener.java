/*
 * Extends the closing-animation listener so that, after the usual end handling, the navi provider
 * is told the navi has finished, with the palet's navi listener passed along.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.animation.Animation;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;

/**
 * A naviListener for effect end
 */
class NaviEffectEndListener extends NaviEffectAnimationListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviEffectEndListener(NaviPalet naviPalet) {
		super(naviPalet);
		this.palet = naviPalet;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onAnimationEnd(Animation animation) {
		if(!palet.released) {
			try {
				// パレット終了通知を出す
				super.onAnimationEnd(animation);

				EffectController.disable();

				// ナビの終了を通知する
				palet.naviProvider.naviFinished(palet.naviListener);
			} catch (Exception e) {
				// Any failure, including one from the parent's end handling, goes to the palet
				// event listener.
				palet.paletEventListener.onPaletException(e);
			}
		}
	}

}
