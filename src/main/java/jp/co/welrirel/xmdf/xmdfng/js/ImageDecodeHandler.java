/*
 * Receives each finished ImageDecodeTask on the handler's thread. A cancelled task is only taken
 * out of pendingTasks and released. Any other task has its bitmap stored in the manager's cache,
 * the page is told through onImageLoaded with the task's result status, and the task is then
 * removed and released. Nothing happens once the manager is disabled or its handler has been
 * cleared.
 */
package jp.co.welrirel.xmdf.xmdfng.js;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

class ImageDecodeHandler extends Handler {

	final HtmlViewImageManager manager;

	private ImageDecodeTask currentTask;

	/**
	 * コンストラクタ
	 *
	 * @param manager			HtmlViewImageManager
	 */
	ImageDecodeHandler(final HtmlViewImageManager manager){
		super();
		this.manager = manager;
		this.currentTask = null;
	}

	/**
	 * 通知
	 */
	@Override
	public void handleMessage(final Message msg) {

		if (this.manager.enabled && this.manager.handler != null) {
			try {
				this.currentTask = (ImageDecodeTask)msg.obj;

				if (this.currentTask.cancelled) {
					// タスクテーブルからタスクを除外
					if (this.manager.pendingTasks != null) {
						this.manager.pendingTasks.remove(this.currentTask.imageName);
					}

					// リソース解放
					this.currentTask.release();

				} else {
					// A failed decode has no bitmap, so only its status reaches the page, for
					// example onImageLoaded("name",-1) after running out of memory.
					if ((this.currentTask.bitmap != null) && (this.manager.bitmapCache != null)) {
						this.manager.bitmapCache.put(this.currentTask.imageName, this.currentTask.bitmap);
					}

					// デコード完了通知
					if(manager.jsInterface.mDrawCanvasJSInterfaceEventListener != null) {
						final WebView webView = manager.jsInterface.mDrawCanvasJSInterfaceEventListener.getWebView();

						if (webView != null) {
							synchronized (webView) {
								webView.loadUrl("javascript:onImageLoaded(\"" + this.currentTask.imageName + "\"," + this.currentTask.resultStatus + ")");
								manager.jsInterface.outputInfoMessage("ImageManager:javascript:onImageLoaded called " + this.currentTask.imageName);
							}
						}
					}

					// タスクテーブルからタスクを除外
					if (this.manager.pendingTasks != null) {
						// Removal and release come after the cache put; release goes through
						// cancel, which nulls only the task's own bitmap field, so the cached
						// bitmap stays usable.
						this.manager.pendingTasks.remove(this.currentTask.imageName);
					}

					// リソース解放
					this.currentTask.release();
				}

			} catch (final Exception e) {
				manager.jsInterface.onErrorException("HtmlViewImageManager decode callback error error", e);
			}
		}
	}


}
