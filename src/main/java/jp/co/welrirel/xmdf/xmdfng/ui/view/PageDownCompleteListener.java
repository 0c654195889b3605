package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase.CompleteListener;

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
				if (view.pageTurnRenderer != null) {
					// フローブックのフローが先頭にあるかチェック
					if (view.isFlowTop() && !view.isFlowEnd() && view.getContentsType() != 4) {
						view.xmdfUI.drawFillBackCanvas(view.getBackColorValue());
					}
					view.pageTurnRenderer.prepareNextPage(view.getBackBitmap(), view.getBackColorValue());
				}
				// 次行または次ページのキー処理を行う
				if (view.getContentsType() == 4) {
					view.xmdfUI.getKeyController().pressDownKey(false, true, 16, 131072);
				} else {
					view.xmdfUI.getKeyController().pressPageDownKey(false, true, 131072);
				}
				// Effect request 99 cancels a deferred turn.
				if (view.effectRequest == 99) {
					view.deferredTurn = false;
				}
				if(view.deferredTurn == false) {
					view.xmdfUI.resumeBookView();
					view.completeListenerSet = true;
					view.xmdfUI.setCompleteListener(view.defaultCompleteListener);
				} else {
					view.deferredTurn = false;
					view.drawCompleted = false;
					view.completeListenerSet = true;
					view.xmdfUI.setCompleteListener(view.createPageTurnedCallback(true));
				}
			} catch (Exception e) {
				view.handleException(e);
			}
		} finally {
			// Always releases the draw lock, even after an exception.
			view.drawLock.release();
		}
	}
}
