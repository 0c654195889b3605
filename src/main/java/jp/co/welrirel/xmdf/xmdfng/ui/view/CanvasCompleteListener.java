package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase.CompleteListener;

/**
 * 描画完了の待受
 */
class CanvasCompleteListener implements CompleteListener {
	final XMDFView view;

	CanvasCompleteListener(XMDFView view) {
		this.view = view;
	}

	@Override
	public void fullComplete() {
		view.xmdfUI.setForwardCanvas();
		if (view.effectRequest == 0) {
			view.startPageTurnEffect();
		} else {
			view.showDirectionMessage();
			view.completeListenerSet = true;
			view.xmdfUI.setCompleteListener(view.defaultCompleteListener);
		}
	}
}
