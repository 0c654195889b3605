/*
 * Carries out drawing requests on the thread of the Looper this Handler was created on.
 * message.what picks the action, and message.obj carries its data, such as a FillRectRequest,
 * ImageDecodeRequest, DrawImageRequest, Rect, Paint or Integer. Every action works on state held
 * by the shared DrawCanvasJSInterface: the listener that gives the canvas and WebView, the image
 * manager, and the fill color, operation mode and fill paint that later messages use. Settings
 * messages must therefore be queued before the draws that depend on them. Once the interface is
 * inactive, all messages are dropped.
 */
package jp.co.welrirel.xmdf.xmdfng.js;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

/**
** JSからの描画要求を処理するハンドラ
**/
class DrawCanvasJSHandler extends Handler {
	/**
	 * Every case reads its listener and image manager from here, and some cases store drawing
	 * settings back into it.
	 */
	final DrawCanvasJSInterface jsInterface;

	DrawCanvasJSHandler(DrawCanvasJSInterface inInterface) {
		this.jsInterface = inInterface;
	}

	/**
	** Handlerメッセージ受信時処理
	** Parameter:message			Handlerメッセージ
	**/
	@Override
	public void handleMessage(Message message) {
		try {
			if (jsInterface.mIsActive == false) {
				return;
			}

			switch (message.what) {

			case 4000:					// 塗りつぶし領域設定
				if (message.obj != null && (message.obj instanceof FillRectRequest) &&
						jsInterface.mDrawCanvasJSInterfaceEventListener != null) {
					FillRectRequest req = (FillRectRequest) message.obj;
					// The color is kept so that a later image draw in copy mode fills the canvas
					// with it first.
					jsInterface.mInternalCanvasColor = req.color;
					jsInterface.mDrawCanvasJSInterfaceEventListener.clearRect(req.rect, req.color);
				}
				break;

			case 4001:				// 画像デコード
				if (message.obj != null && (message.obj instanceof ImageDecodeRequest) &&
						jsInterface.mImageManager != null && jsInterface.mDrawCanvasJSInterfaceEventListener != null) {
					ImageDecodeRequest req = (ImageDecodeRequest) message.obj;
					WebView webView = jsInterface.mDrawCanvasJSInterfaceEventListener.getWebView();
					jsInterface.outputInfoMessage("HtmlWebView"
							+  "decode start: imageName=" + req.imageName + " path=" + req.imagePath
							+  " width=" + req.width + " height=" + req.height + " scalingFlag=" + req.scalingFlag);

					// Without the WebView the page cannot be called back, so the decode is not
					// started.
					if (webView == null) {
						// イベント発生時、対応するビューが破棄されていた場合
						jsInterface.outputInfoMessage("HtmlWebView"
								+  "decode abort: no webBasicView found!");
						break;
					}

					// A name that is already cached is answered at once with status 0, the same
					// value a successful decode reports, so no second decode runs.
					if (jsInterface.mImageManager.getBitmap(req.imageName) != null) {
						jsInterface.outputInfoMessage("HtmlWebView" +  "already decoded!");

						// Calls into the WebView lock it, as ImageDecodeHandler also does for its
						// own callback.
						synchronized (webView) {
							webView.loadUrl("javascript:onImageLoaded(\"" + req.imageName + "\",0)");
						}
					} else {
						// The page hears later, through ImageDecodeHandler, with the decode's
						// result status.
						jsInterface.mImageManager.startAsyncDecode(req.imageName, req.imagePath, req.width, req.height, req.scalingFlag);
					}
				}
				break;

			case 4002:					// ビットマップ削除
				if ((message.obj != null) && (message.obj instanceof String) && (jsInterface.mImageManager != null)) {
					jsInterface.mImageManager.deleteBitmap((String)message.obj);
				}
				break;

			case 4003:					// 画像描画
				if (message.obj != null && (message.obj instanceof DrawImageRequest) &&
						jsInterface.mImageManager != null && jsInterface.mDrawCanvasJSInterfaceEventListener != null) {
					DrawImageRequest req = (DrawImageRequest) message.obj;
					if (jsInterface.mDrawCanvasJSInterfaceEventListener.getWebView() == null) {
						break;
					}

					Canvas targetCanvas = jsInterface.mDrawCanvasJSInterfaceEventListener.getCanvas();
					if (targetCanvas == null) {
						jsInterface.outputInfoMessage("HtmlWebViewJS_DRAW_IMAGE: target canvas null!");
						break;
					}
					// Both drawing cases lock the canvas object they draw on, so an image draw and
					// a rectangle fill on it do not interleave; a break here leaves the switch and
					// releases the lock.
					synchronized (targetCanvas) {
						Bitmap bitmap = jsInterface.mImageManager.getBitmap(req.imageName);
						if (bitmap == null) {
							jsInterface.outputInfoMessage("HtmlWebViewJS_DRAW_IMAGE: bitmap null!");
							break;
						}

						// Skips a destination wholly outside the canvas. With a 100x100 canvas, a
						// dstRect from (-50,10) to (0,60) has left plus width equal to 0 and is
						// skipped, while one ending at x=1 is drawn.
						if (req.dstRect.left + req.dstRect.width() <= 0 ||
								req.dstRect.top + req.dstRect.height() <= 0 ||
								req.dstRect.left >= targetCanvas.getWidth() ||
								req.dstRect.top >= targetCanvas.getHeight()) {
							jsInterface.outputInfoMessage("HtmlWebViewJS_DRAW_IMAGE: nothing to draw!");
							break;
						}

						jsInterface.outputInfoMessage("HtmlWebView:Draw Image To mCanvas! imageName = " + req.imageName
								+ ": " + req.srcRect.left + "," + req.srcRect.top + "," + req.srcRect.width() + "," + req.srcRect.height() + " -> "
								+ req.dstRect.left + "," + req.dstRect.top + "," + req.dstRect.width() + "," + req.dstRect.height());

						// クリッピングと画像描画
						targetCanvas.clipRect(0, 0, targetCanvas.getWidth(), targetCanvas.getHeight());

						// コピーモードの場合処理を変える
						if (jsInterface.mInternalCanvasOperation == 1) {
							// In copy mode the canvas is first covered with the color from the
							// last fill-region message, hiding what was drawn there before the
							// image.
							jsInterface.outputInfoMessage("HtmlWebView:Global Operation Copy " +
								"Color=" + Color.red(jsInterface.mInternalCanvasColor) + "," + Color.green(jsInterface.mInternalCanvasColor) + "," + Color.blue(jsInterface.mInternalCanvasColor));
							targetCanvas.drawColor(jsInterface.mInternalCanvasColor);
						}

						targetCanvas.drawBitmap(bitmap, req.srcRect, req.dstRect, jsInterface.mPaintDrawBitmap);
						jsInterface.outputInfoMessage("HtmlWebView:Draw Image To mCanvas done.");
					}
				}
				break;

			case 4004:					// 描画オペレーション設定
				if (message.obj != null && (message.obj instanceof Integer)) {
					// Only value 1 changes image drawing here; any other value draws the image
					// straight over the canvas.
					jsInterface.mInternalCanvasOperation = (Integer)message.obj;
				}
				break;

			case 4005:					// 塗りつぶし用Paint設定
				if (message.obj != null && (message.obj instanceof Paint)) {
					// A copy is kept, so later changes to the passed Paint do not alter rectangle
					// fills.
					jsInterface.mPaintFillRect = new Paint((Paint)message.obj);
				}
				break;

			case 4006:					// 矩形塗りつぶし
				if (message.obj != null && (message.obj instanceof Rect) &&
						jsInterface.mDrawCanvasJSInterfaceEventListener != null) {
					WebView webView = jsInterface.mDrawCanvasJSInterfaceEventListener.getWebView();
					Canvas targetCanvas = jsInterface.mDrawCanvasJSInterfaceEventListener.getCanvas();
					if (targetCanvas != null && webView != null) {
						synchronized (targetCanvas) {
							jsInterface.outputInfoMessage("HtmlWebView:FillRect To mCanvas!");
							targetCanvas.drawRect((Rect)message.obj, jsInterface.mPaintFillRect);
							jsInterface.outputInfoMessage("HtmlWebView:FillRect done.");
						}
					}
				}
				break;

			case 4007:					// Canvas反映
				if (jsInterface.mDrawCanvasJSInterfaceEventListener != null) {
					// The earlier cases only draw into the listener's canvas; flush is what
					// reflects that drawing.
					jsInterface.mDrawCanvasJSInterfaceEventListener.flush();
				}
				break;
			}


		} catch(Exception e) {
			// Exceptions are passed on only when an exception listener is set; otherwise they end
			// here.
			if (jsInterface.mDrawCanvasJSInterfaceExceptionListener != null) {
				jsInterface.onErrorException("DrawCanvasJSHandler exception msg.what = " + message.what, e);
			}
		} catch (OutOfMemoryError e) {
			// Out-of-memory errors are always passed on, wrapped as a runtime exception.
			jsInterface.onErrorException("DrawCanvasJSHandler OutOfMemory msg.what = " + message.what,
					76426, DrawCanvasJSInterface.createRuntimeException(e));
		}
	}
}
