/*
 * When the redraw effect ends, clears the pending zoom effect, marks the view not ready, stores
 * keep-state true and posts the deferred redraw runnable, so finishPageChange runs later on the
 * handler's thread.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

/**
 * 再描画エフェクトコールバック
 */
class EffectRedrawCallback implements EffectListener {
	final XMDFView view;

	EffectRedrawCallback(XMDFView view) {
		this.view = view;
	}

	@Override
	public void onStart() {}

	@Override
	public void onEnd(int direction) {
		if (view.uiBase != null) {
			try {
				view.zoomEffectPending = false;
				view.isReady = false;
				view.lastKeepState = true;
				view.handler.post(view.delayedDrawRunnable);
			} catch (Exception e) {
				view.onError(e);
			}
		}
	}
}
