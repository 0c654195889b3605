/*
 * Reacts to XMDF surface resizes for the dictionary base: the draw canvas size is reloaded, the
 * search is reinitialized with the base's dictionary, fonts and result count, and a held preview
 * bookmark is jumped to once. Create and post-draw events are ignored.
 */
package jp.co.welrirel.android.xmdf.app;

import android.graphics.Canvas;

import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;

/**
 * XMDFサーフェスにおける、サイズ変更に伴うリスナー
 */
class SurfaceSizeListener implements XmdfSurface.OnXMDFSurfaceListener {

	final XmdfDictBase base;
	SurfaceSizeListener(XmdfDictBase owner) {
		base = owner;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onPostDraw(Canvas canvas) {
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {

		// Exceptions go to the base's exception listener; OutOfMemoryError goes to its own
		// listener, or is rethrown when none is set.
		try {
			base.mXmdfDraw.reloadCanvasSize();
			base.initializeSearch(base.mDictionaryFile, base.mFontInfo, base.mPreviewFontInfo, XmdfDictBase.RESULT_COUNT);

			// The bookmark is cleared after the jump, so it applies only to the first resize after
			// it is set.
			if (base.mPreviewBookMark != null) {
				base.jumpToBookMark(base.mPreviewBookMark);
				base.mPreviewBookMark = null;
			}
		} catch (Exception e) {
			XmdfUIBase.onXmdfException(e, base.mOnXmdfExceptionListener);
		} catch (OutOfMemoryError e) {
			//例外
			if (base.mOnOutOfMemoryErrorListener != null) {
				base.mOnOutOfMemoryErrorListener.OnOutOfMemoryError(e);
			} else {
				throw e;
			}
		}
	}

}
