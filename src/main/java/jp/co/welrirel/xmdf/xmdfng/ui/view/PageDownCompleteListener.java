/*
 * Runs after a forward page turn: it draws the back bitmap into the effect view, then sends a
 * line-down key for contents type 4 or a page-down key otherwise. needsRedraw decides whether the
 * resume listener or a new page completion listener with keep-state true is installed next. The
 * page lock is released in finally on both success and failure.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.CompleteListener;

/**
 * 次ページめくり完了コールバック
 */
class PageDownCompleteListener implements CompleteListener {
	final XMDFView view;

	PageDownCompleteListener(XMDFView view) {
		this.view = view;
	}

	@Override
	public void fullComplete() {
		try {
			try {
				if (view.effectView != null) {
					// フローブックのフローが先頭にあるかチェック
					if (view.isFlowTop() && !view.isFlowEnd() && view.getContentsType() != 4) {
						// Fills the back canvas with the view background color before the back
						// bitmap is drawn onto the effect view.
						view.uiBase.drawFillBackCanvas(view.getViewBackColor());
					}
					view.effectView.drawBitmapAt(view.getBackBitmap(), view.getViewBackColor());
				}
				// 次行または次ページのキー処理を行う
				if (view.getContentsType() == 4) {
					view.uiBase.getKeyController().pressDownKey(false, true, 16, 131072);
				} else {
					view.uiBase.getKeyController().pressPageDownKey(false, true, 131072);
				}
				if (view.turnState == 99) {
					// turnState 99 forces the resume path even when a redraw was requested.
					view.needsRedraw = false;
				}
				if(view.needsRedraw == false) {
					view.uiBase.resumeBookView();
					view.isWaitingComplete = true;
					view.uiBase.setCompleteListener(view.resumeCompleteListener);
				} else {
					// needsRedraw is consumed here, so the next turn starts with it false.
					view.needsRedraw = false;
					view.isReady = false;
					view.isWaitingComplete = true;
					view.uiBase.setCompleteListener(view.createPageCompleteListener(true));
				}
			} catch (Exception e) {
				view.onError(e);
			}
		} finally {
			view.pageLock.release();
		}
	}
}
