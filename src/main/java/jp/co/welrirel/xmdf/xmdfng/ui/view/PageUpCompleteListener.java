package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase.CompleteListener;

/**
 * 前ページめくり完了コールバック
 */
class PageUpCompleteListener implements CompleteListener {
	final XMDFView view;

	PageUpCompleteListener(XMDFView view) {
		this.view = view;
	}

	@Override
	public void fullComplete() {
		try {
			try {
				if (view.pageTurnRenderer != null) {
					// The previous-page bitmap is prepared before the key moves the view.
					view.pageTurnRenderer.preparePrevPage(view.getBackBitmap(), view.prevBackColor);
				}
				// 前行または前ページのキー処理を行う
				if (view.getContentsType() == 4) {
					view.xmdfUI.getKeyController().pressUpKey(false, true, 16, 131072);
				} else {
					view.xmdfUI.getKeyController().pressPageUpKey(false, true, 131072);
				}
				// Effect request 99 forces the immediate path, with no deferred turn callback.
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
					view.xmdfUI.setCompleteListener(view.createPageTurnedCallback(false));
				}

			} catch (Exception e) {
				view.handleException(e);
			}
		} finally {
			// The draw lock is released in finally, so even a failed turn frees it.
			view.drawLock.release();
		}
	}
}
