/*
 * Posted to the view's handler to finish a page change with the keep-state flag last stored on the
 * view, passing any exception to onError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * 再描画エフェクト遅延実行
 */
class DeferredRedrawRunnable implements Runnable {
	final XMDFView view;

	DeferredRedrawRunnable(XMDFView view) {
		this.view = view;
	}

	@Override
	public void run() {
		try {
			view.finishPageChange(view.lastKeepState);
		} catch (Exception e) {
			view.onError(e);
		}
	}
}
