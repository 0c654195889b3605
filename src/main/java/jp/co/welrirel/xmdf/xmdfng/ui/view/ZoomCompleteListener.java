package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase.CompleteListener;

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
		view.xmdfUI.setForwardCanvas();
		// Effect request 99 waits for another completion through the follow-up listener; otherwise
		// drawing is marked complete.
		if (view.effectRequest == 99) {
			view.drawCompleted = false;
			view.completeListenerSet = true;
			view.xmdfUI.setCompleteListener(view.followUpCompleteListener);
		} else {
			view.completeListenerSet = false;
			view.drawCompleted = true;
		}
	}
}
