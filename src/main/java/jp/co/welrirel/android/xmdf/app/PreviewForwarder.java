/*
 * Passes each completed preview bitmap to the handler's external preview listener, if any, then
 * re-enables surface drawing through the handler even when no external listener is set.
 */
package jp.co.welrirel.android.xmdf.app;

import android.graphics.Bitmap;

import jp.co.welrirel.android.xmdf.depend.XmdfDraw;

class PreviewForwarder implements XmdfDraw.XmdfDrawPreviewListener {

	final DictSearchRequestHandler owner;
	PreviewForwarder(DictSearchRequestHandler o) {
		owner = o;
	}

	@Override
	public void completed(Bitmap bitmap) {
		if (owner.externalPreviewListener != null) {
			owner.externalPreviewListener.completed(bitmap);
		}
		owner.setIsEnableDrawUpdate(true);
	}
}
