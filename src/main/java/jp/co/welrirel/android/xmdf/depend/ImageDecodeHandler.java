package jp.co.welrirel.android.xmdf.depend;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives a finished ImageDecodeTask on the main thread and hands its result to the decoder,
 * which passes it on to native code.
 */
class ImageDecodeHandler extends Handler {

	final XmdfImageDecoder decoder;

	ImageDecodeHandler(XmdfImageDecoder decoder) {
		super(Looper.getMainLooper());
		this.decoder = decoder;
	}

	@Override
	public void handleMessage(Message msg) {
		ImageDecodeTask task = (ImageDecodeTask) msg.obj;
		decoder.AsyncDecodeImageHandler(task.pixels, task.status, task.width, task.height, msg.what);
	}
}
