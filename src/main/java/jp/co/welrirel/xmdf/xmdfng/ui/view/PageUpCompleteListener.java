/*
 * Runs after a backward page turn: it draws the back bitmap as a layer on the effect view with
 * savedBackColor, then sends a line-up key for contents type 4 or a page-up key otherwise.
 * needsRedraw decides whether the resume listener or a new page completion listener with
 * keep-state false follows. The page lock is released in finally.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.CompleteListener;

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
				if (view.effectView != null) {
					view.effectView.drawBitmapLayer(view.getBackBitmap(), view.savedBackColor);
				}
				// 前行または前ページのキー処理を行う
				if (view.getContentsType() == 4) {
					view.uiBase.getKeyController().pressUpKey(false, true, 16, 131072);
				} else {
					view.uiBase.getKeyController().pressPageUpKey(false, true, 131072);
				}
				if (view.turnState == 99) {
					// As in the forward case, turnState 99 forces the resume path.
					view.needsRedraw = false;
				}
				if(view.needsRedraw == false) {
					view.uiBase.resumeBookView();
					view.isWaitingComplete = true;
					view.uiBase.setCompleteListener(view.resumeCompleteListener);
				} else {
					view.needsRedraw = false;
					view.isReady = false;
					view.isWaitingComplete = true;
					view.uiBase.setCompleteListener(view.createPageCompleteListener(false));
				}

			} catch (Exception e) {
				view.onError(e);
			}
		} finally {
			view.pageLock.release();
		}
	}
}
