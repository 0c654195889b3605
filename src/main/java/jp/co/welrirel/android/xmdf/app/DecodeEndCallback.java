/*
 * Bridges the image decoder's end-of-decode event to a CompleteListener: once the owner's active
 * status is no longer image decoding, it clears the decoder's listener and reports full
 * completion.
 */
package jp.co.welrirel.android.xmdf.app;

import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;

/**
 * Xmdfデコーダの、デコード終了コールバック
 */
class DecodeEndCallback implements XmdfImageDecoder.OnDecodeEndListener {

	final XmdfUIBase base;
	final CompleteListener listener;
	DecodeEndCallback(XmdfUIBase owner, CompleteListener l) {
		base = owner;
		listener = l;
	}
	@Override
	public void onDecodeEnd() {
		// While status still reads image decoding the event is ignored, so fullComplete runs only
		// after status has moved on; the decoder's listener is cleared before it runs.
		if (base.getActiveStatus() != XmdfViewer.ACTIVE_STATUS_IMAGE_DECODING) {
			base.mXmdfImageDecoder.setOnDecodeEndListener(null);
			listener.fullComplete();
		}
	}
}
