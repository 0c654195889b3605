/*
 * When the effect ends, moves with jumpToTop and runs the transition effect with the jump effect
 * listener; failures are reported through the content event listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

/**
 * ページ更新エフェクトコールバック
 */
class PageRefreshCallback implements EffectListener {
	final XMDFView view;

	PageRefreshCallback(XMDFView view) {
		this.view = view;
	}

	@Override
	public void onStart() {}

	@Override
	public void onEnd(int direction) {
		if (view.uiBase != null) {
			try {
				view.jumpToTop();
				view.transitionEffect.runEffect(view.jumpEffectListener);
			} catch (Exception e) {
				view.contentEventListener.onViewerException(e);
			}
		}
	}
}
