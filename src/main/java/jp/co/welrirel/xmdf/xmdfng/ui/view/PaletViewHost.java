/*
 * Supplies the loupe palette with the view's bitmap, forwards its errors to the content event
 * listener, and reports availability as the direction flag from the core's font info.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Bitmap;

import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeCallback;

/**
 * パレットビューホスト
 */
class PaletViewHost implements LoupeCallback {
	final XMDFView view;

	PaletViewHost(XMDFView view) {
		this.view = view;
	}

	@Override
	public Bitmap getBitmap() {
		return view.getViewBitmap();
	}

	@Override
	public void onError(Exception e) {
		view.contentEventListener.onViewerException(e);
	}

	@Override
	public boolean isAvailable() {
		return view.uiBase.getFontInfo().getDirection();
	}
}
