/*
 * Completion listener for a page move, built with a keep-state flag. It notifies the move listener
 * once, refreshes book movies unless paused and brings the front canvas forward. It then either
 * starts a pending page zoom effect, or hides the scaled view and posts the deferred redraw with
 * its keep-state flag, and finally fires and drops the look-ahead listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

import jp.co.welrirel.android.xmdf.app.CompleteListener;

/**
 * ページ移動完了の待受
 * <p>
 * 描画キャンバスをフロントキャンバスに切り替えます。
 */
class PageCompleteListener implements CompleteListener {
	final XMDFView view;
	final boolean keepState;

	PageCompleteListener(XMDFView view, boolean keepState) {
		this.view = view;
		this.keepState = keepState;
	}

	@Override
	public void fullComplete() {
		// ページ移動リスナーを呼び出す
		if (view.viewMoveListener != null && !view.moveNotified) {
			view.viewMoveListener.onViewMoved();
			// Set after the call so that later completions skip the notification while the flag
			// stays set.
			view.moveNotified = true;
		}
		if (!view.isPaused) {
			view.handleBookMovie(false);
		}
		// フロントキャンバスの描画
		if (view.uiBase != null) {
			view.uiBase.setForwardCanvas();
		}
		// ビューズーム用のエフェクトが設定されている場合
		if (view.zoomEffectPending) {
			view.contentEventListener.startPageZoomEffect(true, null, null, view.zoomEffectListener);
			view.zoomEffectPending = false;
		} else {
			if (view.flowTopRedraw && !keepState && view.isFlowTop() && !view.isFlowEnd() && view.getContentsType() != 4) {
			}
			// 拡大ページ表示を利用する場合
			if (view.scaledViewShown) {
				view.scalableView.setVisibility(View.GONE);
				// ビットマップを開放する
				view.scalableView.recycleBitmap();
				view.scaledViewShown = false;
			}
			view.isReady = false;
			// Stored on the view because DeferredRedrawRunnable reads lastKeepState when it runs.
			view.lastKeepState = keepState;
			if (view.handler != null) {
				view.handler.post(view.delayedDrawRunnable);
			}
		}
		// 先読みリスナを呼び出す
		if (view.lookaheadListener != null) {
			view.lookaheadListener.onPageComplete();
			// Cleared after one call, so the look-ahead listener fires only for this completion.
			view.lookaheadListener = null;
		}
	}
}
