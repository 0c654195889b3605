/*
 * Decodes an encoded image byte array into RGB565 pixel bytes, meant to run as a Runnable off the
 * UI thread, then posts itself as msg.obj to the decoder's Handler. The receiver reads pixels,
 * width, height and status from the task. run() calls decodeBitmap, and after an OutOfMemoryError
 * retries once following System.gc(). If the retry fails, the task is still posted with status -17
 * or -255. cancel() sets a flag that decodeBitmap checks between its steps. It also clears the
 * results, removes queued messages with this what and removes the decoder.mSparseArray entry keyed
 * by messageWhat.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.nio.ByteBuffer;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;

class ImageDecodeTask implements Runnable {

	/** 関連するデコーダ */
	final XmdfImageDecoder decoder;

	/** デコード対象 */
	private byte[] data = null;

	/** 受信するメッセージのwhat */
	int messageWhat;

	/** デコード対象のインデックス */
	int index;

	/** キャンセルされたか否か */
	boolean cancelled = false;

	/** デコードした結果（RGB565の画素データ） */
	byte[] pixels = null;

	/** デコードした結果（幅） */
	int width = 0;

	/** デコードした結果（高さ） */
	int height = 0;

	/** デコードした結果（状態） */
	int status = 0;

	/**
	 * @param decoder　デコーダのインスタンス
	 * @param data　デコード対象データ
	 * @param index　イメージのインデックス
	 * @param messageWhat　受信するメッセージのwhat
	 */
	public ImageDecodeTask( XmdfImageDecoder decoder, byte[] data, int index, int messageWhat) {
		this.decoder = decoder;
		this.data = data;
		this.index = index;
		this.messageWhat = messageWhat;
	}

	/**
	 * ビットマップデコード（同期）
	 * 例外補足、キャンセルの確認等を行う。
	 *
	 * (OutOfMemoryErrorは再スローする)
	 */
	private void decodeBitmap() {
		synchronized (this) {
			int width = 0;
			int height = 0;
			ByteBuffer bb = null;
			Bitmap bitmap = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB565 is only a preference; a bitmap decoded in another config takes the manual
				// conversion branch below.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// Checked after the slow decode, so a cancelled task frees the bitmap and returns
				// without posting.
				if (cancelled) {
					data = null;
					bitmap.recycle();
					bitmap = null;
					return;
				}
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				// Two bytes per pixel: a 100 x 50 image needs 10,000 bytes.
				bb = ByteBuffer.allocate(width * height * 2);
				if(cancelled){
					data = null;
					bitmap.recycle();
					bitmap = null;
					bb.clear();
					return;
				}
				if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
					bitmap.copyPixelsToBuffer(bb);
				} else {
					// ビットマップをByteBufferに変換する。
					int[] argbPixels = new int[width * height];
					bitmap.getPixels(argbPixels, 0, width, 0, 0, width, height);

					// 透過属性を残しつつ、フォーマットをRGB565に変換。
					int pos = 0;
					// A cancel stops the loop early; the partial buffer is never published because
					// of the check below.
					for (int i = 0; i < height * width; i++) {
						if(cancelled){
							break;
						}
						int c = argbPixels[i];
						byte r = (byte) ((c & 0x00FF0000) >>> 16);
						byte g = (byte) ((c & 0x0000FF00) >>> 8);
						byte b = (byte) ((c & 0x000000FF));
						byte a = (byte) ((c & 0xFF000000) >>> 24);
						// Fully transparent pixels become white (0xFFFF after packing).
						if (a == 0) {
							r = g = b = (byte) 0xFF;
						} else {
							// Opaque pure white has red lowered to 0xF0, so it packs to 0xF7FF
							// rather than colliding with the 0xFFFF used for transparent pixels.
							if ((r & 0xFF) == 0xFF && (g & 0xFF) == 0xFF && (b & 0xFF) == 0xFF) {
								r = (byte) (r & 0x0000FFF0);
							}
						}
						// Packs 5 bits red, 6 green and 5 blue. The high byte holds red and green
						// bits 7..5; the low byte holds green bits 4..2 and blue bits 7..3.
						byte highByte = (byte) ((r & 0xF8) | ((g & 0xE0) >>> 5));
						byte lowByte = (byte) (((g & 0x1C) << 3) | ((b & 0xF8) >>> 3));
						// Stored low byte first, so each pixel is little-endian.
						bb.put(pos++, lowByte);
						bb.put(pos++, highByte);
					}
				}
				data = null;
				bitmap.recycle();
				bitmap = null;
				if (!cancelled) {
					this.pixels = bb.array();
					this.width = width;
					this.height = height;
					this.status = 0;
					if (decoder.mHandler != null) {
						// Handlerにメッセージを送信
						Message msg = decoder.mHandler.obtainMessage(messageWhat, this);
						decoder.mHandler.sendMessage(msg);
					}
				}
				bb.clear();
				bb = null;
			}catch (OutOfMemoryError e) {
				Logger.warn("XmdfDecoder:decode error outofmemory");
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = null;
				if (bb != null) {
					bb.clear();
				}
				bb = null;
				this.pixels = null;
				this.width = 0;
				this.height = 0;
				this.status = -255;

				throw e;
			}
		}
	}

	/**
	 * キャンセルする
	 */
	public void cancel() {
		// Clearing results and removing queued messages with this what keeps a cancelled task from
		// reaching the receiver.
		cancelled = true;
		pixels = null;
		width = 0;
		height = 0;
		if (decoder.mHandler != null) {
			decoder.mHandler.removeMessages(messageWhat);
		}
		decoder.mSparseArray.remove(messageWhat);
	}

	/**
	 * キャンセルされた時に行う処理
	 */
	public void onCancelled() {
		cancel();
	}

	/**
	 * 非同期処理（バックグランドで実行する処理）
	 */
	@Override
	public void run() {
		try {
			decodeBitmap();
		} catch (OutOfMemoryError e) {
			// There is only one retry, and only when not cancelled; the gc first frees memory held
			// by the failed attempt.
			if (!cancelled) {
				Logger.warn("XmdfDecoder:decode outofmemory1 retry");
				try {
					System.gc();
					decodeBitmap();
				} catch (OutOfMemoryError ee) {
					Logger.warn("XmdfDecoder:decode outofmemory2");
					if (!cancelled) {
						this.status = -17;
						if (decoder.mHandler != null) {
							// Handlerにメッセージを送信
							Message msg = decoder.mHandler.obtainMessage(messageWhat, this);
							decoder.mHandler.sendMessage(msg);
						}
					}
				}catch (Exception ee) {
					Logger.warn("XmdfDecoder:decode exception2");
					if (!cancelled) {
						this.status = -255;
						if (decoder.mHandler != null) {
							// Handlerにメッセージを送信
							Message msg = decoder.mHandler.obtainMessage(messageWhat, this);
							decoder.mHandler.sendMessage(msg);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.warn("XmdfDecoder:decode exception1");
			if (!cancelled) {
				this.status = -255;
				if (decoder.mHandler != null) {
					// Handlerにメッセージを送信
					Message msg = decoder.mHandler.obtainMessage(messageWhat, this);
					decoder.mHandler.sendMessage(msg);
				}
			}
		}
		// If cancelled during decoding, cancel() runs again on this thread after decodeBitmap's
		// last write.
		data = null;
		if (cancelled) {
			onCancelled();
		}
	}

}
