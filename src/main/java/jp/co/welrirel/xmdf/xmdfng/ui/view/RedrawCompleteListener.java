/*
 * After the core completes, redraws through uiBase, clears the transition effect, then applies the
 * option panel change on the text search effect listener and shows it with show2.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.CompleteListener;

/**
 * 再描画完了コールバック
 */
class RedrawCompleteListener implements CompleteListener {
	final XMDFView view;

	RedrawCompleteListener(XMDFView view) {
		this.view = view;
	}

	@Override
	public void fullComplete() {
		view.uiBase.redraw();
		view.transitionEffect.clearEffect();
		view.textSearchEffectListener.setOptionPanelChange();
		view.textSearchEffectListener.show2();
	}
}
