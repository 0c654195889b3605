/*
 * After an effect ends, sends handler message 8 while more than one jump is queued in
 * pendingJumps; with one or none left it clears the queue instead.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

/**
 * ページ遷移エフェクトスタック
 */
class PageStackEffectCallback implements EffectListener {
	final XMDFView view;

	PageStackEffectCallback(XMDFView view) {
		this.view = view;
	}

	@Override
	public void onStart() {}

	@Override
	public void onEnd(int direction) {
		if (view.uiBase != null) {
			if (view.pendingJumps.size() > 1) {
				view.handler.sendEmptyMessage(8);
			} else {
				view.pendingJumps.clear();
			}
		}
	}
}
