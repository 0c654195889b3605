package jp.co.welrirel.exapps.thumbnailview.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.WeakHashMap;

/**
 * Decodes bitmaps and lets another thread cancel a thread's decoding.
 */
public class BitmapManager {
	private static BitmapManager sManager = null;

	private final WeakHashMap threadInfos = new WeakHashMap<Thread, ThreadInfo>();

	private BitmapManager() {
	}

	/**
	 * Returns the single instance.
	 */
	public static synchronized BitmapManager instance() {
		if (sManager == null) {
			sManager = new BitmapManager();
		}
		return sManager;
	}

	private synchronized ThreadInfo getOrCreateThreadInfo(final Thread t) {
		ThreadInfo info = (ThreadInfo) threadInfos.get(t);
		if (info == null) {
			info = new ThreadInfo();
			threadInfos.put(t, info);
		}
		return info;
	}

	private synchronized void setDecodingOptions(final Thread t, final BitmapFactory.Options options) {
		getOrCreateThreadInfo(t).options = options;
	}

	private synchronized void removeDecodingOptions(final Thread t) {
		ThreadInfo info = (ThreadInfo) threadInfos.get(t);
		if (info != null) {
			info.options = null;
		}
	}

	private synchronized boolean canThreadDecoding(final Thread t) {
		ThreadInfo info = (ThreadInfo) threadInfos.get(t);
		return info == null || info.state != ThreadState.CANCEL;
	}

	/**
	 * Cancels the decoding of the thread, now and afterwards.
	 * 
	 * @param t thread
	 */
	public synchronized void cancelThreadDecoding(final Thread t) {
		ThreadInfo info = getOrCreateThreadInfo(t);
		info.state = ThreadState.CANCEL;
		if (info.options != null) {
			info.options.requestCancelDecode();
		}
		notifyAll();
	}

	/**
	 * Decodes the data unless the decoding of the current thread is cancelled.
	 * 
	 * @param data encoded image
	 * @param options decode options
	 * @return the bitmap, or null
	 */
	public Bitmap decodeByteArray(final byte[] data, final BitmapFactory.Options options) {
		if (options.mCancel) {
			return null;
		}
		Thread thread = Thread.currentThread();
		if (!canThreadDecoding(thread)) {
			return null;
		}
		setDecodingOptions(thread, options);
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		removeDecodingOptions(thread);
		return b;
	}
}
