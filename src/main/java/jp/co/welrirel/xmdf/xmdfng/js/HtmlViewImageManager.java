/*
 * Keeps decoded bitmaps by image name and runs each decode on its own background thread.
 * startAsyncDecode records an ImageDecodeTask in pendingTasks under the image name and starts it.
 * The task posts itself to the ImageDecodeHandler, which puts the bitmap into bitmapCache, tells
 * the page, and drops the task from pendingTasks. deleteBitmap recycles one cached bitmap and
 * cancels its decode. release disables the manager, cancels all decodes and recycles every cached
 * bitmap.
 */
package jp.co.welrirel.xmdf.xmdfng.js;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 画像バッファ管理クラス
 *
 */
class HtmlViewImageManager {

	/**
	 * 0 is also what startAsyncDecode returns when it starts nothing; -1 and -2 match the statuses
	 * a task reports for out of memory and for other failures.
	 */
	private static final int STATUS_NONE = 0;
	private static final int STATUS_OUT_OF_MEMORY = -1;
	private static final int STATUS_FAILED = -2;

	final DrawCanvasJSInterface jsInterface;

	/**
	 * Starts at 1 and becomes the what of the task's completion message, so cancelling a task
	 * removes only the queued messages with its own id.
	 */
	private int nextRequestId;
	HashMap bitmapCache;
	HashMap pendingTasks;
	private ImageDecodeTask currentTask;
	boolean enabled;
	/**
	 * Set to null by release; tasks check it before posting, so a decode that finishes after
	 * release posts no result.
	 */
	Handler handler;

	/**
	 * コンストラクタ
	 *
	 * @param	inJsInterface						インターフェース
	 */
	public HtmlViewImageManager(final DrawCanvasJSInterface inJsInterface) {

		jsInterface = inJsInterface;
		nextRequestId = 1;
		bitmapCache = new HashMap();
		pendingTasks = new HashMap();
		currentTask = null;
		enabled = false;

		// Created here, so completion messages run on the thread that built the manager.
		this.handler = new ImageDecodeHandler(this);
		this.enabled = true;
	}

	/**
	 * 画像ファイル読み込み／デコード 非同期開始
	 *
	 * @param imageName						イメージ名
	 * @param filePath						ファイルパス
	 * @param width							横幅
	 * @param height						縦幅
	 * @param scaleToFit					スケーリングフラグ
	 *
	 * @return int
	 */
	final int startAsyncDecode(final String imageName, final String filePath, final int width, final int height, final boolean scaleToFit) {
		int result = STATUS_NONE;
		try {
			if (! this.enabled) {
				return result;
			}
			// The task is recorded before its thread starts, so a cancel by name can find it as
			// soon as it runs.
			if (this.pendingTasks != null) {
				this.currentTask = new ImageDecodeTask(this, imageName, filePath, width, height, scaleToFit, this.nextRequestId);
				this.pendingTasks.put(imageName, this.currentTask);
				Thread thread = new Thread(this.currentTask);
				thread.start();	// run
			}
		} catch (final Exception e) {
			jsInterface.onErrorException("HtmlViewImageManager.AsyncDecodeImage() error", e);
			return result;
		}

		result = this.nextRequestId;
		this.nextRequestId++;
		return result;
	}

	private void cancelAllDecodes() {

		try {

			synchronized (this.pendingTasks) {
				if (this.pendingTasks != null) {
					// cancel()がテーブルから削除するため複製を走査する
					final Set set = new HashMap(this.pendingTasks).entrySet();
					final Iterator iterator = set.iterator();

					while (iterator.hasNext()) {
						final Map.Entry map = (Map.Entry)iterator.next();
						final ImageDecodeTask task = (ImageDecodeTask) map.getValue();
						task.cancel();
					}
				}
			}
		} catch (final Exception e) {
			jsInterface.onErrorException("HtmlViewImageManager.cancelAllDecode() error", e);
		}
	}

	private void cancelAsyncDecode(final String imageName){

		try {
			if (this.enabled) {
				if (this.pendingTasks.get(imageName)!= null) {
					((ImageDecodeTask)this.pendingTasks.get(imageName)).cancel();
				}
			}
		} catch (final Exception e) {
			jsInterface.onErrorException("HtmlViewImageManager.CancelAsyncDecode() error", e);
		}
	}

	/**
	 * デコード済みの画像を取得する
	 *
	 * @param 		imageName				イメージ名
	 * @return		Bitmap					画像
	 */
	public Bitmap getBitmap(final String imageName){
		Bitmap result = null;

		if (this.enabled && (this.bitmapCache != null)) {
			result = (Bitmap)this.bitmapCache.get(imageName);
		}

		return result;
	}

	/**
	 * リソース開放
	 */
	public void release(){

		try {
			// Disabling first turns getBitmap, startAsyncDecode and deleteBitmap into no-ops while
			// the rest is torn down.
			this.enabled = false;

			// This runs while handler is still set, so each task's cancel can also remove its
			// queued completion messages.
			cancelAllDecodes();

			this.handler = null;

			if (this.pendingTasks != null) {
				this.pendingTasks.clear();
				this.pendingTasks = null;
			}

			if (this.bitmapCache != null) {
				final Set set = this.bitmapCache.entrySet();
				final Iterator iterator = set.iterator();

				while (iterator.hasNext()) {
					final Map.Entry map = (Map.Entry)iterator.next();
					final Bitmap bitmap = (Bitmap)map.getValue();

					if (bitmap != null) {
						bitmap.recycle();
					}
				}

				this.bitmapCache.clear();
				this.bitmapCache = null;
			}
		} catch (final Exception e) {
			jsInterface.onErrorException("HtmlViewImageManager.releaseMemory() error", e);
		}
	}

	/**
	 * デコード済みのビットマップを削除
	 *
	 * @param filePath				イメージ名
	 */
	public void deleteBitmap(final String filePath) {

		try {
			if (this.enabled) {
				jsInterface.outputInfoMessage("ImageManager:deleteBitmap start: " + filePath);

				if (this.bitmapCache != null) {
					final Bitmap bitmap = (Bitmap)this.bitmapCache.get(filePath);

					if (bitmap == null) {
						jsInterface.outputInfoMessage("ImageManager:deleteBitmap: bitmap null! continuing...");
					} else {
						bitmap.recycle();
					}

					// The entry is removed even when its value was null, and a decode still
					// running for this name is cancelled, so its result is dropped instead of
					// cached.
					this.bitmapCache.remove(filePath);

					cancelAsyncDecode(filePath);

					jsInterface.outputInfoMessage("ImageManager:deleteBitmap done.");
				}
			}
		} catch (final Exception e) {
			jsInterface.onErrorException("HtmlViewImageManager.deleteBitmap() error", e);
		}
	}
}
