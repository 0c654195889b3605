/*
 * Reads one image file through the listener, decodes it as RGB_565, and scales it to the target
 * size when asked. It then posts itself to the manager's handler with messageWhat, so that
 * ImageDecodeHandler can cache the result. run is the thread body: it calls decodeImage and, on an
 * out-of-memory error, requests garbage collection and tries once more before reporting status -1;
 * other exceptions report -2. decodeImage and cancel both lock the task, so a cancel cannot
 * interleave with a decode attempt. cancelled is checked between the read, decode and scale steps.
 */
package jp.co.welrirel.xmdf.xmdfng.js;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

class ImageDecodeTask implements Runnable {

	// 作業変数
	final HtmlViewImageManager manager;

	// パラメータ
	private int messageWhat;								// デコード完了通知用のメッセージID
	String imageName;										// イメージ名
	private String imagePath;								// ファイルパス
	private int targetWidth;								// 生成サイズ横幅
	private int targetHeight;								// 生成サイズ縦幅
	private boolean scalingFlag;							// スケーリングフラグ

	// データ
	Bitmap bitmap;											// デコード結果
	/**
	 * Held only while a decode runs; run clears it at the end, however the decode ended.
	 */
	private byte[] fileData;								// 取り出したファイルのバイナリ

	// その他
	int resultStatus;										// デコード結果ステータス
	boolean cancelled;										// キャンセルされたら別スレッドからtrueにされる

	/**
	 * コンストラクタ
	 *
	 * @param manager					HtmlViewImageManager
	 * @param imageName					イメージ名
	 * @param imagePath					パス
	 * @param targetWidth				横幅
	 * @param targetHeight				縦幅
	 * @param scalingFlag				スケーリングフラグ
	 * @param messageWhat				what値
	 */
	public ImageDecodeTask(final HtmlViewImageManager manager, final String imageName, final String imagePath,
			final int targetWidth, final int targetHeight, final boolean scalingFlag, final int messageWhat) {

		this.manager = manager;

		this.fileData = null;
		this.cancelled = false;
		this.scalingFlag = false;
		this.bitmap = null;
		this.targetWidth = 0;
		this.targetHeight = 0;
		this.resultStatus = 0;

		this.imageName = imageName;
		this.imagePath = imagePath;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.scalingFlag = scalingFlag;
		this.messageWhat = messageWhat;
	}

	/**
	 * イメージデコード
	 *
	 */
	private void decodeImage() {
		synchronized (this) {
			try {
				// READ
				this.manager.jsInterface.outputInfoMessage("ImageManager:" + "reading...");
				// Without a listener nothing is read, and the task ends without posting a result.
				if(manager.jsInterface.mDrawCanvasJSInterfaceEventListener != null) {
					this.fileData = manager.jsInterface.mDrawCanvasJSInterfaceEventListener.readFile(imagePath);
					if (this.fileData == null) {
						manager.jsInterface.onErrorException("readDataFromFile error! path = " + imagePath,
								3, new IllegalArgumentException());
						// The page is told of a failed read as of a failed decode, and the handler
						// takes the task out of the table.
						this.resultStatus = -2;
						if (this.manager.handler != null) {	// まだ登録されている
							this.manager.handler.sendMessage(this.manager.handler.obtainMessage(messageWhat, this));
						}
					} else {
						if (this.cancelled) {
							this.manager.jsInterface.outputInfoMessage("ImageManager:" + "decode cancel2");
							this.fileData = null;
						} else {
							this.manager.jsInterface.outputInfoMessage("ImageManager:" + "done");

							// デコード
							this.manager.jsInterface.outputInfoMessage("ImageManager:" + "decoding...");
							final BitmapFactory.Options options = new BitmapFactory.Options();
							// RGB_565 stores two bytes per pixel with no alpha, half the memory of
							// ARGB_8888, so any transparency in the source is lost.
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							this.bitmap = BitmapFactory.decodeByteArray(this.fileData, 0, this.fileData.length, options);

							if (this.cancelled) {
								this.manager.jsInterface.outputInfoMessage("ImageManager:" + "decode cancel3");
								this.fileData = null;
								this.bitmap.recycle();
								this.bitmap = null;
							} else {

								// スケーリング
								if (this.scalingFlag) {
									// Scaling happens only when the flag is set and the size
									// differs. For example, a 200x100 decode with a 100x50 target
									// makes a new filtered bitmap, and the original is recycled at
									// once to free its memory.
									if ((this.bitmap.getWidth() != this.targetWidth || this.bitmap.getHeight() != this.targetHeight)) {
										this.manager.jsInterface.outputInfoMessage("ImageManager:" + "scaling...");
										final Bitmap resized = Bitmap.createScaledBitmap(this.bitmap, this.targetWidth, this.targetHeight, true);	// スケーリング
										this.bitmap.recycle();
										this.bitmap = resized;
										final Bitmap.Config config = resized.getConfig();
										this.manager.jsInterface.outputInfoMessage("ImageManager:" + "scaling" + " bitmap config:" + config.toString());
										this.manager.jsInterface.outputInfoMessage("ImageManager:" + "done.");
									}
								}

								if (this.cancelled) {
									this.manager.jsInterface.outputInfoMessage( "ImageManager:" + "decode cancel4");
									this.fileData = null;
									this.bitmap.recycle();
									this.bitmap = null;
								} else {
									this.manager.jsInterface.outputInfoMessage("ImageManager:" + "decode end");

									if (!this.cancelled) {
										// Status 0 tells the page that the image is now in the
										// cache.
										this.resultStatus = 0;

										if (this.manager.handler != null) {	// まだ登録されている
											final Message msg = this.manager.handler.obtainMessage(messageWhat, this);
											this.manager.handler.sendMessage(msg);
										}
									}
								}
							}
						}
					}

				}
			} catch(final OutOfMemoryError e) {
				// The partly built bitmap is freed and the error is rethrown for run to handle; a
				// successful retry sets the status back to 0.
				this.manager.jsInterface.outputInfoMessage("ImageManager:" + "decode error outofmemory");
				if (this.bitmap != null) {
					this.bitmap.recycle();
					this.bitmap = null;
				}
				this.resultStatus = -1;
				throw e;
			}
		}
	}

	public void cancel() {

		synchronized (this) {
			this.cancelled = true;
			// Only the reference is dropped: after a successful decode the same bitmap sits in the
			// manager's cache, and recycling it here would make later draws of it fail.
			this.bitmap = null;
			this.manager.jsInterface.outputInfoMessage("ImageManager:cancel() " + imageName);

			if (this.manager.handler != null) {
				this.manager.jsInterface.outputInfoMessage("ImageManager:" + "removeMessages done.");
				// Removes any completion message for this task still in the queue, so it is never
				// handled.
				this.manager.handler.removeMessages(this.messageWhat);
			}

			if (this.manager.pendingTasks != null) {
				// タスクテーブルからタスクを除外
				this.manager.pendingTasks.remove(this.imageName);
			}
		}
	}

	/**
	 * Same as cancel; removing a name already gone from pendingTasks has no effect.
	 */
	public void release() {
		cancel();
	}

	/**
	 * 実行
	 *
	 */
	@Override
	public void run() {

		try {
			decodeImage();

		} catch (final OutOfMemoryError e) {
			// リトライ
			if (!this.cancelled) {
				// Only one retry is made, after asking the VM to collect garbage, and a cancel
				// before it skips the retry.
				this.manager.jsInterface.outputInfoMessage("ImageManager:" + "decode outofmemory1 retry");

				try {
					System.gc();
					decodeImage();
				} catch (final OutOfMemoryError e2) {
					this.manager.jsInterface.outputInfoMessage("ImageManager:" + "decode outofmemory2");

					if (!this.cancelled) {
						// -1 is the out-of-memory status reported to the page.
						this.resultStatus = -1;

						if (this.manager.handler != null) {	// まだ登録されている
							final Message msg = this.manager.handler.obtainMessage(messageWhat, this);
							this.manager.handler.sendMessage(msg);
						}
					}
				} catch (final Exception e2) {
					this.manager.jsInterface.outputInfoMessage("ImageManager:" + "decode exception2");

					if (!this.cancelled) {
						// -2 marks any other failure, the same value that a failed file read
						// reports.
						this.resultStatus = -2;

						if (this.manager.handler != null) {	// まだ登録されている
							final Message msg = this.manager.handler.obtainMessage(messageWhat, this);
							this.manager.handler.sendMessage(msg);
						}
					}
				}
			}
		} catch (final Exception e) {
			this.manager.jsInterface.outputInfoMessage("ImageManager:" + "decode exception1");

			if (!this.cancelled) {
				this.resultStatus = -2;

				if (this.manager.handler != null) {	// まだ登録されている
					final Message msg = this.manager.handler.obtainMessage(messageWhat, this);
					this.manager.handler.sendMessage(msg);
				}
			}
		}

		this.fileData = null;	// 確実に解放

		// A task cancelled while it ran is cancelled again here, which clears its queued message
		// and table entry after its last chance to post.
		if (this.cancelled) {
			this.manager.jsInterface.outputInfoMessage("ImageManager:decode cancel1");
			release();
		}
	}

}
