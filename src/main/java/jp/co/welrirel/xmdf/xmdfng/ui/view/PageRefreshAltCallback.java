/*
 * When the effect ends, calls jumpToEnd and then replays the transition effect with the jump
 * effect listener, reporting exceptions to the content event listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

/**
 * ページ更新エフェクトコールバック（代替）
 */
class PageRefreshAltCallback implements EffectListener {
	final XMDFView view;

	PageRefreshAltCallback(XMDFView view) {
		this.view = view;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onEnd(int direction) {
		if (view.uiBase != null) {
			try {
				view.jumpToEnd();
				view.transitionEffect.runEffect(view.jumpEffectListener);
			} catch (Exception e) {
				view.contentEventListener.onViewerException(e);
			}
		}
	}
}
