/*
 * When the outgoing effect ends, jumps to the stored block index and runs the transition effect
 * again with the jump effect listener; exceptions go to the content event listener, not to the
 * view's onError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

/**
 * ページ遷移エフェクトコールバック
 */
class PageJumpEffectCallback implements EffectListener {
	final XMDFView view;
	final int pageIndex;

	PageJumpEffectCallback(XMDFView view, int pageIndex) {
		this.view = view;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onEnd(int direction) {
		if (view.uiBase != null) {
			try {
				view.jumpToBlock(this.pageIndex);
				view.transitionEffect.runEffect(view.jumpEffectListener);
			} catch (Exception e) {
				view.contentEventListener.onViewerException(e);
			}
		}
	}
}
