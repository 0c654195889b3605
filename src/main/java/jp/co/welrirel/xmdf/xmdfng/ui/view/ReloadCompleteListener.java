package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.CompleteListener;

/**
 * 画面サイズ変更後の描画完了の待受
 * <p>
 * Applies the size that SurfaceListener stored, and ends the resize state.
 */
class ReloadCompleteListener implements CompleteListener {
	final XMDFView view;

	ReloadCompleteListener(XMDFView view) {
		this.view = view;
	}

	@Override
	public void fullComplete() {
		view.turnState = 0;
		view.resizeCanvas(view.lastLeft, view.lastTop, view.lastFlagCopy);
		view.isWaitingComplete = true;
		view.uiBase.setCompleteListener(view.resumeCompleteListener);
	}
}
