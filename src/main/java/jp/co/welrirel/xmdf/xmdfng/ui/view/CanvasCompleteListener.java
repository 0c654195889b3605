/*
 * Runs when the core finishes drawing: it brings the front canvas forward, then either ends the
 * direction effect when turnState is 0, or handles the direction change and waits for the resume
 * listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.CompleteListener;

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
		view.uiBase.setForwardCanvas();
		if (view.turnState == 0) {
			view.endDirectionEffect();
		} else {
			view.onDirectionChanged();
			view.isWaitingComplete = true;
			view.uiBase.setCompleteListener(view.resumeCompleteListener);
		}
	}
}
