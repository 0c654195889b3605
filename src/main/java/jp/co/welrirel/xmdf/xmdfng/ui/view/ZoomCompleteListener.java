/*
 * Brings the front canvas forward after drawing; with turnState 99 the view stays not ready and
 * waits for the reload listener, otherwise waiting ends and the view is marked ready.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.CompleteListener;

/**
 * 描画完了の待受
 */
class ZoomCompleteListener implements CompleteListener {
	final XMDFView view;

	ZoomCompleteListener(XMDFView view) {
		this.view = view;
	}

	@Override
	public void fullComplete() {
		view.uiBase.setForwardCanvas();
		if (view.turnState == 99) {
			view.isReady = false;
			view.isWaitingComplete = true;
			view.uiBase.setCompleteListener(view.reloadCompleteListener);
		} else {
			view.isWaitingComplete = false;
			view.isReady = true;
		}
	}
}
