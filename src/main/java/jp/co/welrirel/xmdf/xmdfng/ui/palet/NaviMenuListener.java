/*
 * Answers menu state queries for the navi palet while also acting on them: isEnabled toggles the
 * palet and requests focus, returning true, while canGoBack and isActive close the navi and return
 * false.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import jp.co.welrirel.xmdf.xmdfng.menu.MenuStateListener;

/**
 * ナビゲーションメニューのリスナ
 */
class NaviMenuListener implements MenuStateListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviMenuListener(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isEnabled() {
		if(!palet.released) {
			try {
				palet.toggle();
				palet.requestFocus();
			} catch (Exception e) {
				palet.paletEventListener.onPaletException(e);
			}
		}
		// True is returned even when the palet is released or the toggle failed.
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean canGoBack() {
		if(!palet.released) {
			palet.closeNavi();
		}
		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean isActive() {
		if(!palet.released) {
			palet.closeNavi();
		}
		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	public void dismiss() {
		// don't care.
	}
}
