/*
 * Bridges canvas-style drawing calls from page JavaScript to Java. Each @JavascriptInterface
 * method first checks mIsActive, then validates its arguments and reports bad input through
 * onErrorException. It then wraps the request in a Message and posts it to mDrawCanvasJSHandler,
 * which does the actual drawing later. initialize must be called with a non-null listener before
 * any call has effect, because it is what sets mIsActive. releaseMemory clears mIsActive, releases
 * the image manager, removes pending messages for all eight request codes and drops the listeners.
 * drawImage and fillRect poll the event listener's isDrawing before queueing, and log output is
 * filtered by mOutputLogLevel.
 */
package jp.co.welrirel.xmdf.xmdfng.js;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * <p>
 * JavaScriptで本を描画する際のCanvas相当の機能を提供します。 内部的には実際の内部のCanvasのメソッド呼び出しの代理となるようなことを行います。
 * 内部のCanvasへの実際の呼び出しはハンドラにより実行されます。
 * </p>
 */
public class DrawCanvasJSInterface {

    /**
     * フィル矩形操作要求に対する WhatConstant 定数。
     */
    private static final int JS_FILL_RECT = 4006;

    /**
     * 内部Canvas破棄操作要求に対する WhatConstant 定数。
     */
    private static final int JS_DELETE_INTERNAL_CANVAS = 4007;

    /**
     * bitmap の解放操作要求に対する WhatConstant 定数。
     */
    private static final int JS_DELETE_IMAGE = 4002;

    /**
     * デコード操作要求に対する WhatConstant 定数。
     */
    private static final int JS_DECODE_IMAGE = 4001;

    /**
     * フォアグランドカラー操作要求に対する WhatConstant 定数。
     */
    private static final int JS_SET_FILL_STYLE = 4005;

    /**
     * Canvas作成操作要求に対する WhatConstant 定数。
     */
    private static final int JS_CREATE_INTERNAL_CANVAS = 4000;

    /**
     * 描画操作要求を処理するハンドラ
     */
    private Handler mDrawCanvasJSHandler;

    /**
     * ドロー操作要求に対する WhatConstant 定数。
     */
    private static final int JS_DRAW_IMAGE = 4003;

    /**
     * 合成操作要求に対する WhatConstant 定数。
     */
    private static final int JS_SET_GLOBAL_COMPOSITE_OPERATION = 4004;

    /**
     * GLOBAL_OPERATION(SOURCE_OVER)
     */
    private static final int GLOBAL_OPERATION_SOURCE_OVER = 0;

    /**
     * GLOBAL_OPERATION(COPY)
     */
    private static final int GLOBAL_OPERATION_COPY = 1;

    /**
     * Error/Log出力用定数。
     */
    private static final String DRAWCANVAS_LOG_TAG = "DRAWCANVAS JS";

    /**
     * Draw完了の待ち合わせ間のスリープ時間。
     */
    private static final int DRAW_WAIT_SLEEPTIME = 1; // 1ms

    /**
     * 初期化時のcanvasの色を指定 RGB(255, 255, 255) => 白
     */
    private static final int INIT_CANVAS_COLOR = Color.rgb(255, 255, 255);

    /**
     * ログの出力レベル
     */
    private int mOutputLogLevel;

    /**
     * JavaScript ログレベル 情報
     */
    private static final int JS_OUTPUTLOG_INFO = 0;

    /**
     * JavaScript ログレベル 警告
     */
    private static final int JS_OUTPUTLOG_WARN = 1;

    /**
     * JavaScript ログレベル エラー
     */
    private static final int JS_OUTPUTLOG_ERROR = 2;

    /**
     * イメージマネージャ
     */
    HtmlViewImageManager mImageManager;

    /**
     * 書き込みオブジェクト
     */
    Paint mPaintDrawBitmap = new Paint();
    /**
     * Paint for rectangle fills, kept apart from mPaintDrawBitmap. setFillStyle does not modify
     * this field; it builds a new Paint and sends it through the handler.
     */
    Paint mPaintFillRect = new Paint();

    /**
     * 内部Canvas背景色(初期化時に指定 RGB(255, 255, 255) => 白)
     */
    int mInternalCanvasColor = INIT_CANVAS_COLOR;

    /**
     * 内部Canvas操作 SourceOver=0 Copy=1
     */
    int mInternalCanvasOperation = 0;

    /**
     * JavaScriptFrameWork のイベントリスナ
     */
    DrawCanvasEventListener mDrawCanvasJSInterfaceEventListener;

    /**
     * 例外発生のイベントリスナ
     */
    JsExceptionListener mDrawCanvasJSInterfaceExceptionListener;

    /**
     * ログのイベントリスナ
     */
    private JsLogListener mDrawCanvasJSInterfaceLogListener;

    /**
     * このインスタンスが利用（有効）されているかどうか
     */
    boolean mIsActive = false;

    /**
     * コンストラクタ。
     */
    public DrawCanvasJSInterface() {

        // イメージマネージャ
        mImageManager = new HtmlViewImageManager(this);

        // ログの出力レベルの初期化
        this.mOutputLogLevel = JS_OUTPUTLOG_ERROR;

        // 描画操作要求のハンドラを生成
        mDrawCanvasJSHandler = new DrawCanvasJSHandler(this);
    }

    /**
     * RuntimeExceptionを生成するユティリティ。
     * 
     * @param Throwable
     *            seed
     * @return 引数で指定したオブジェクトのクラスがRuntimeExceptionの場合はそのまま返します。
     *         それ以外の場合はRuntimeExceptionを生成し、指定したオブジェクトをCauseに指定します(StackTraceも記録。)
     */
    static RuntimeException createRuntimeException(Throwable seed) {
        // A RuntimeException is returned as is so its type is kept. Any other Throwable is wrapped
        // as the cause, and its stack trace is copied so the trace points to where the seed was
        // thrown.
        if (seed instanceof RuntimeException) {
            return (RuntimeException) seed;
        } else {
            RuntimeException e = new RuntimeException();
            e.initCause(seed);
            e.setStackTrace(seed.getStackTrace());
            return e;
        }
    }

    /**
     * 例外発生を通知します。
     * 
     * @param message
     *            エラーメッセージ
     * @param level
     *            エラーレベル
     * @param exception
     *            Exception
     */
    final void onErrorException(String message, int level, Exception exception) {
        // Passes an empty listener message, so the detailed text only reaches the error log and
        // never the exception listener.
        onErrorException(message, level, "", exception);
    }

    /**
     * 例外発生を通知します。
     * 
     * @param message
     *            エラーメッセージ
     * @param level
     *            エラーレベル
     * @param msg
     *            リスナへ渡すエラーメッセージ
     * @param exception
     *            Exception
     */
    private void onErrorException(String message, int level, String msg,
            Exception exception) {

        // While inactive (before initialize or after releaseMemory) errors are dropped: they are
        // neither logged nor forwarded.
        if (mIsActive) {
            // エラーメッセージの出力
            outputErrorMessage(message);

            // 例外発生の通知
            if (mDrawCanvasJSInterfaceExceptionListener != null) {
                // The listener gets the level, the short msg (empty from both non-private
                // overloads) and the exception object.
                mDrawCanvasJSInterfaceExceptionListener.onErrorException(
                        level, msg, exception);
            }
        }
    }

    /**
     * 例外発生を通知します。
     * 
     * @param message
     *            エラーメッセージ
     * @param exception
     *            Exception
     */
    final void onErrorException(String message, Exception exception) {
        // Fixed level 1; every argument check in this class reports through this overload.
        onErrorException(message, 1, "", exception);

    }

    /**
     * エラーメッセージの出力します。
     * 
     * @param message
     *            メッセージ
     */
    private void outputErrorMessage(String message) {
        // Error level 2 equals the constructor's mOutputLogLevel, so error messages pass the
        // filter.
        outputLogMessage(JS_OUTPUTLOG_ERROR, message);
    }

    /**
     * 情報メッセージの出力します。
     * 
     * @param message
     *            メッセージ
     */
    final void outputInfoMessage(String message) {
        outputLogMessage(JS_OUTPUTLOG_INFO, message);
    }

    /**
     * JavaScriptのログ情報をログに出力します。
     * 
     * @param level
     *            ログレベル
     * @param message
     *            メッセージ
     */
    private void outputLogMessage(int level, String message) {

        // Both an active instance and a registered log listener are needed, otherwise the message
        // is discarded.
        if (mIsActive && mDrawCanvasJSInterfaceLogListener != null) {

            switch (level) {
            case JS_OUTPUTLOG_INFO:
                // A message passes when its level is at least mOutputLogLevel. With the
                // constructor's value of 2, info (0) and warning (1) are suppressed and only
                // errors are written; nothing in this class lowers the level.
                if (mOutputLogLevel <= level) {
                    mDrawCanvasJSInterfaceLogListener.outputInfo(
                            DRAWCANVAS_LOG_TAG, message);
                }
                break;
            case JS_OUTPUTLOG_WARN:
                if (mOutputLogLevel <= level) {
                    mDrawCanvasJSInterfaceLogListener.outputWarning(
                            DRAWCANVAS_LOG_TAG, message);
                }
                break;
            case JS_OUTPUTLOG_ERROR:
                if (mOutputLogLevel <= level) {
                    mDrawCanvasJSInterfaceLogListener.outputError(
                            DRAWCANVAS_LOG_TAG, message);
                }
                break;
            // Unknown level values produce no output.
            default:
                // ログ出力しない
                break;
            }
        }
    }

    /**
     * 警告メッセージの出力します。
     * 
     * @param message
     *            メッセージ
     */
    @SuppressWarnings("unused")
    private void outputWranMessage(String message) {
        // Routes through the same filter at warning level 1, which the default level 2 suppresses.
        outputLogMessage(JS_OUTPUTLOG_WARN, message);
    }

    /**
     * 内部Canvas 矩形塗り潰しの準備をします。
     * 
     * @param x
     *            描画開始座標(x)
     * @param y
     *            描画開始座標(y)
     * @param W
     *            描画する幅
     * @param H
     *            描画する高さ
     * @param red
     *            赤 (0～255)
     * @param green
     *            緑 (0～255)
     * @param blue
     *            青 (0～255)
     */
    @JavascriptInterface
    public void createInternalCanvas(int x, int y, int W, int H, int red,
            int green, int blue) {

        // Only width and height are validated. The position and the colour components are passed
        // unchecked to FillRectRequest.
        if (mIsActive) {
            // width, height のチェック
            if (W <= 0 || H <= 0) {
                onErrorException("HtmlWebView:createInternalCanvas: illegality argument!"
                        + " width = "
                        + W
                        + "height = "
                        + H, new IllegalArgumentException());
                return;
            }

            // The request is only queued, so this method returns before the handler has created
            // the canvas.
            if (mDrawCanvasJSHandler != null) {
                // Canvas作成操作要求を生成
                Message msg = mDrawCanvasJSHandler.obtainMessage(
                        JS_CREATE_INTERNAL_CANVAS, new FillRectRequest(this, x,
                                y, W, H, red, green, blue));

                // Canvas作成操作要求を送信
                mDrawCanvasJSHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 画像のデコード要求を行います。
     * <p>
     * JavaScript で要求されたデコードリクエストをハンドラへ送信します。
     * 
     * @param imageName
     *            画像名
     * @param path
     *            パス
     * @param width
     *            幅
     * @param height
     *            高さ
     * @param flag
     *            デコード指定フラグ
     */
    @JavascriptInterface
    public void decodeImage(String imageName, String path, int width,
            int height, boolean flag) {

        // width, height and flag go to the request unchecked; only the name and path must be
        // non-empty.
        if (mIsActive) {
            // パスのチェック
            if (null == imageName || imageName.length() <= 0 || null == path
                    || path.length() <= 0) {
                onErrorException("HtmlWebView:decodeImage: illegality argument!"
                        + " imageName = " + imageName + ",path = " + path,
                        new IllegalArgumentException());
                return;
            }

            if (mDrawCanvasJSHandler != null) {
                Message msg = mDrawCanvasJSHandler.obtainMessage(
                        JS_DECODE_IMAGE, new ImageDecodeRequest(this,
                                imageName, path, width, height, flag));

                // デコードリクエストを送信
                mDrawCanvasJSHandler.sendMessage(msg);
            }
        }
    }

    /**
     * デコードされた画像イメージを破棄します。
     * <p>
     * 指定されたデコード済み画像イメージの解放要求をハンドラへ送信します。
     * 
     * @param imageName
     *            デコード済み画像の識別名
     */
    @JavascriptInterface
    public void deleteImage(String imageName) {

        // The name is copied into a new String before it is stored in the message.
        if (mIsActive) {
            // imageName のチェック
            if (null == imageName || imageName.length() <= 0) {
                onErrorException(
                        "HtmlWebView:deleteImage: illegality argument!"
                                + " imageName = " + imageName,
                        new IllegalArgumentException());
                return;
            }

            // デバッグ印刷
            outputInfoMessage("HtmlWebView:**deleteImage: imageName="
                    + imageName);

            // Deletion is queued behind any earlier decode or draw messages already posted to the
            // handler.
            if (mDrawCanvasJSHandler != null) {
                // Bitmap 解放操作要求
                Message msg = mDrawCanvasJSHandler.obtainMessage(
                        JS_DELETE_IMAGE, new String(imageName));

                // Bitmap 解放操作要求を送信
                mDrawCanvasJSHandler.sendMessage(msg);
            }
        }
    }

    /**
     * @category JavaScript Function(JS => Java)
     * @brief 内部Canvas破棄
     * @type public
     */
    @JavascriptInterface
    public void deleteInternalCanvas() {

        // The message carries only its what code and no payload.
        if (mIsActive) {
            if (mDrawCanvasJSHandler != null) {
                // 内部Canvas破棄操作要求を生成
                Message msg = mDrawCanvasJSHandler
                        .obtainMessage(JS_DELETE_INTERNAL_CANVAS);

                // 内部Canvas破棄操作要求を送信
                mDrawCanvasJSHandler.sendMessage(msg);
            }
        }
    }

    /**
     * @category JavaScript Function(JS => Java)
     * @brief 表示文書の描画
     * @type public
     * @param srcImage
     *            描画するイメージ
     * @param dx
     *            Canvas 描画開始座標(の X 座標)
     * @param dy
     *            Canvas 描画開始座標(の Y 座標)
     */
    @JavascriptInterface
    public void drawImage(String srcImage, int dx, int dy) {

        // The bitmap is looked up immediately to learn its natural size. For example, a 200x100
        // image drawn at (10,20) becomes drawImage(name,0,0,200,100,10,20,200,100), which copies
        // the whole image unscaled.
        if (mIsActive) {
            if (null == srcImage || srcImage.length() <= 0) {
                onErrorException("HtmlWebView:drawImage: illegality argument!"
                        + " imageName = " + srcImage,
                        new IllegalArgumentException());
                return;
            }

            // mImageManager is null after releaseMemory, but mIsActive is false by then too.
            if (mImageManager != null) {
                // 画像名指定から対応する Bitmap を取得
                Bitmap bitmap = mImageManager.getBitmap(srcImage);

                // 非保持(または既に破棄済み)の場合は処理しない
                if (null == bitmap) {
                    // デバッグ印刷
                    outputInfoMessage("HtmlWebView:drawImage1: bitmap null!");
                    // A missing image is logged only at info level, which the default filter
                    // hides, and no error is raised.
                    return;
                }

                // 転送元幅 = 転送先幅、転送元高さ = 転送先高さ でそのまま描画する(標準仕様)
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                drawImage(srcImage, 0, 0, width, height, dx, dy, width, height);
            }
        }
    }

    /**
     * @category JavaScript Function(JS => Java)
     * @brief 表示文書の描画
     * @type public
     * @param srcImage
     *            描画するイメージ
     * @param dx
     *            Canvas 描画開始座標(の X 座標)
     * @param dy
     *            Canvas 描画開始座標(の Y 座標)
     * @param dWidth
     *            Canvas に描画する幅
     * @param dHeight
     *            Canvas に描画する高さ
     */
    @JavascriptInterface
    public void drawImage(String srcImage, int dx, int dy, int dWidth,
            int dHeight) {

        // Scales the whole source image into dWidth x dHeight. For example, a 200x100 image with
        // 50x25 becomes source (0,0,200,100) and destination (dx,dy,50,25).
        if (mIsActive) {
            if (null == srcImage || srcImage.length() <= 0) {
                onErrorException("HtmlWebView:drawImage: illegality argument!"
                        + " imageName = " + srcImage,
                        new IllegalArgumentException());
                return;
            }

            // width, height のチェック
            if (dWidth <= 0 || dHeight <= 0) {
                onErrorException("HtmlWebView:drawImage: illegality argument!"
                        + " src width = " + dWidth + ",src height = " + dHeight,
                        new IllegalArgumentException());
                return;
            }

            if (mImageManager != null) {
                // 画像名指定から対応する Bitmap を取得
                Bitmap bitmap = mImageManager.getBitmap(srcImage);

                // 非保持(または既に破棄済み)の場合は処理しない
                if (null == bitmap) {
                    // デバッグ印刷
                    outputInfoMessage("HtmlWebView:drawImage2: bitmap null!");
                    return;
                }

                // The source rectangle is the full bitmap; the destination size is the caller's.
                drawImage(srcImage, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), dx, dy, dWidth, dHeight);
            }
        }
    }

    /**
     * @category JavaScript Function(JS => Java)
     * @brief 表示文書の描画
     * @type public
     * @param srcImage
     *            描画するイメージ
     * @param sx
     *            Canvas 画像転送元座標(の X 座標)
     * @param sy
     *            Canvas 画像転送元座標(の Y 座標)
     * @param sWidth
     *            Canvas から画像転送する幅
     * @param sHeight
     *            Canvas から画像転送する高さ
     * @param dx
     *            Canvas 描画開始座標(の X 座標)
     * @param dy
     *            Canvas 描画開始座標(の Y 座標)
     * @param dWidth
     *            Canvas に描画する幅
     * @param dHeight
     *            Canvas に描画する高さ
     */
    @JavascriptInterface
    public void drawImage(String srcImage, int sx, int sy, int sWidth,
            int sHeight, int dx, int dy, int dWidth, int dHeight) {

        // Only the four sizes are checked for being positive; sx, sy, dx and dy may be any value.
        if (mIsActive) {
            // imageName のチェック
            if (null == srcImage || srcImage.length() <= 0) {
                onErrorException("HtmlWebView:drawImage: illegality argument!"
                        + " imageName = " + srcImage,
                        new IllegalArgumentException());
                return;
            }

            // src width, src height のチェック
            if (sWidth <= 0 || sHeight <= 0) {
                onErrorException("HtmlWebView:drawImage: illegality argument!"
                        + " src width = " + sWidth + ",src height = " + sHeight,
                        new IllegalArgumentException());
                return;
            }

            // dst width, dst height のチェック
            if (dWidth <= 0 || dHeight <= 0) {
                onErrorException("HtmlWebView:drawImage: illegality argument!"
                        + " dst width = " + dWidth + ",dst height = " + dHeight,
                        new IllegalArgumentException());
                return;
            }

            // Without an event listener nothing is queued and no error is reported.
            if (mDrawCanvasJSInterfaceEventListener != null) {

                // デバッグ印刷
                outputInfoMessage("HtmlWebView:drawImage called" + " dx = "
                        + dx + " dy = " + dy + " imageName = " + srcImage);

                // Blocks the calling JavaScript bridge thread while the listener reports a draw in
                // progress. Each round yields, then sleeps 1 ms; there is no time limit while the
                // instance stays active.
                boolean isDrawing = mDrawCanvasJSInterfaceEventListener
                        .isDrawing();
                while (isDrawing) {
                    // Checked again at each step because releaseMemory can deactivate the instance
                    // or null the listener while this loop runs; returning avoids calling
                    // isDrawing on null.
                    if (!mIsActive || mDrawCanvasJSInterfaceEventListener == null) {
                        return;
                    }

                    // スレッドを一旦中断
                    Thread.yield();

                    try {
                        // リフレッシュ間だけ待つ
                        Thread.sleep(DRAW_WAIT_SLEEPTIME);
                    } catch (Exception exception) {
                        // An interrupted sleep is not fatal: unless the instance was released, the
                        // wait continues after an info log.
                        if (!mIsActive
                                || mDrawCanvasJSInterfaceEventListener == null) {
                            return;
                        }
                        // デバッグ印刷
                        outputInfoMessage("HtmlWebView:drawImage"
                                + " refleshing wait error");
                    }

                    if (!mIsActive || mDrawCanvasJSInterfaceEventListener == null) {
                        return;
                    }

                    // 描画状態の問い合わせ
                    isDrawing = mDrawCanvasJSInterfaceEventListener.isDrawing();
                }

                // The request is queued only after the listener stopped reporting isDrawing, so it
                // is not interleaved with the draw that was running.
                if (mDrawCanvasJSHandler != null) {
                    // ドロー操作要求を生成
                    Message msg = mDrawCanvasJSHandler.obtainMessage(
                            JS_DRAW_IMAGE, new DrawImageRequest(this,
                                    srcImage, sx, sy, sWidth, sHeight, dx, dy,
                                    dWidth, dHeight));

                    // ドロー操作要求を送信
                    mDrawCanvasJSHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * @category JavaScript Function(JS => Java)
     * @brief 矩形塗り潰し
     * @type public
     * @param x
     *            描画開始座標(x)
     * @param y
     *            描画開始座標(y)
     * @param W
     *            描画する幅
     * @param H
     *            描画する高さ
     */
    @JavascriptInterface
    public void fillRect(int x, int y, int W, int H) {

        // W and H are not validated here, unlike in createInternalCanvas. The Rect is built from
        // corners, e.g. x=10,y=20,W=30,H=40 gives Rect(10,20,40,60).
        if (mIsActive) {
            // デバッグ印刷
            outputInfoMessage("HtmlWebView:fillRect called" + " x = " + x
                    + " y = " + y + " width = " + W + " height = " + H);

            if (mDrawCanvasJSInterfaceEventListener != null) {

                boolean isDrawing = mDrawCanvasJSInterfaceEventListener
                        .isDrawing();
                // Same wait-until-not-drawing loop as drawImage, with the same exit checks.
                while (isDrawing) {

                    if (!mIsActive || mDrawCanvasJSInterfaceEventListener == null) {
                        return;
                    }

                    // スレッドを一旦中断
                    Thread.yield();

                    try {
                        // リフレッシュ間だけ待つ
                        Thread.sleep(DRAW_WAIT_SLEEPTIME);
                    } catch (Exception exception) {

                        if (!mIsActive
                                || mDrawCanvasJSInterfaceEventListener == null) {
                            return;
                        }

                        // デバッグ印刷
                        outputInfoMessage("HtmlWebView:fillRect"
                                + " refleshing wait error");
                    }

                    if (!mIsActive || mDrawCanvasJSInterfaceEventListener == null) {
                        return;
                    }

                    // 描画状態の問い合わせ
                    isDrawing = mDrawCanvasJSInterfaceEventListener.isDrawing();
                }

                // The Rect's right and bottom are x+W and y+H, matching the corner form Rect
                // expects.
                if (mDrawCanvasJSHandler != null) {
                    // フィル矩形操作を登録
                    Message msg = mDrawCanvasJSHandler.obtainMessage(
                            JS_FILL_RECT, new Rect(x, y, x + W, y + H));

                    // フィル矩形操作要求を送信
                    mDrawCanvasJSHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * @category JavaScript Function(JS => Java)
     * @brief 内部Canvas背景色を取得
     * @type public
     * @return 内部Canvas背景色
     */
    @JavascriptInterface
    public int getBackColor() {
        // Reads the field directly instead of going through the handler. In this class it is only
        // set to white, at declaration and in initialize.
        return mInternalCanvasColor;
    }

    /**
     * @category JavaScript Function(JS => Java)
     * @brief デコード済み画像イメージの高さを取得
     * @type public
     * @param imageName
     *            デコード済み画像の識別名
     * @return 画像の高さ。未デコードの場合は-1。
     *         引数でのデコード済み画像の高さ
     */
    @JavascriptInterface
    public int getImageHeight(String imageName) {

        // -1 is returned when inactive, when the name is empty, when there is no manager, or when
        // the bitmap is missing or recycled.
        int height = -1;

        if (mIsActive) {
            // imageName のチェック
            if (null == imageName || imageName.length() <= 0) {
                onErrorException(
                        "HtmlWebView:getImageHeight: illegality argument!"
                                + " imageName = " + imageName,
                        new IllegalArgumentException());
                return height;
            }

            if (mImageManager != null) {
                // 画像名指定から対応する Bitmap を取得
                Bitmap srcBitmap = mImageManager.getBitmap(imageName);
                // A recycled bitmap is treated the same as a missing one.
                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                    height = srcBitmap.getHeight();
                } else {
                    // デバッグ表示
                    outputInfoMessage("HtmlWebVie:getImageHeight: image null or recycled!");
                }
            }
        }

        return height;
    }

    /**
     * @category JavaScript Function(JS => Java)
     * @brief デコード済み画像イメージの幅を取得
     * @type public
     * @param imageName
     *            デコード済み画像の識別名
     * @return 画像の幅。未デコードの場合は-1。
     *         引数でのデコード済み画像の幅
     */
    @JavascriptInterface
    public int getImageWidth(String imageName) {

        // Same -1 fallbacks as getImageHeight, for the width.
        int width = -1;

        if (mIsActive) {
            // imageName のチェック
            if (null == imageName || imageName.length() <= 0) {
                onErrorException(
                        "HtmlWebView:getImageWidth: illegality argument!"
                                + " imageName = " + imageName,
                        new IllegalArgumentException());
                return width;
            }

            if (mImageManager != null) {
                // 画像名指定から対応する Bitmap を取得
                Bitmap srcBitmap = mImageManager.getBitmap(imageName);
                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                    width = srcBitmap.getWidth();
                } else {
                    // デバッグ表示
                    outputInfoMessage("HtmlWebView:getImageWidth: image null or recycled!");
                }
            }
        }

        return width;
    }

    /**
     * @category 初期化する。
     * @type public
     * @param listener
     *            DrawCanvasEventListener
     */
    public void initialize(DrawCanvasEventListener listener) {

        // A null listener throws directly rather than going through onErrorException, which would
        // drop the error while mIsActive is still false.
        if (listener == null) {
            throw new IllegalArgumentException(
                    "DrawCanvasJSInterfaceEventListener is null");
        }

        // イメージマネージャ
        if (mImageManager == null) {
            // Recreates the manager that releaseMemory set to null, so the instance can be reused.
            // The exception and log listeners are not restored and must be set again.
            mImageManager = new HtmlViewImageManager(this);
        }

        // 内部Canvasを初期化
        mInternalCanvasColor = INIT_CANVAS_COLOR;
        // Resets the colour and composite mode so state from an earlier session does not carry
        // over.
        mInternalCanvasOperation = GLOBAL_OPERATION_SOURCE_OVER;

        // Filtering smooths bitmaps drawn with this Paint when they are scaled.
        mPaintDrawBitmap.setFilterBitmap(true);

        // JavaScriptFrameWork
        this.mDrawCanvasJSInterfaceEventListener = listener;

        // このインスタンスが利用されている。
        mIsActive = true;
    }

    /**
     * @category JavaScript Function(JS => Java) 画面再描画
     * @type public
     */
    @JavascriptInterface
    public void refleshScreen() {

        // The listener and mIsActive are rechecked after each call below, since releaseMemory may
        // clear them concurrently.
        if (mIsActive && mDrawCanvasJSInterfaceEventListener != null) {
            // リフレッシュ処理
            WebView wv = mDrawCanvasJSInterfaceEventListener.getWebView();
            if (wv != null && mIsActive && mDrawCanvasJSInterfaceEventListener != null) {

                // 描画中を通知
                mDrawCanvasJSInterfaceEventListener.setUpdating(true);

                // 実際の描画は、一旦UIからの呼び出しを終えた後にWebViewが描画処理
                // ここではその描画予約を発行する。
                outputInfoMessage("HtmlWebView:refleshScreen!");
                // postInvalidate only schedules a redraw and can be called off the UI thread.
                wv.postInvalidate();
                outputInfoMessage("HtmlWebView:refleshScreen done.");

                // リフレッシュ処理したことを通知
                if (mIsActive && mDrawCanvasJSInterfaceEventListener != null) {
                    // onDrawCompleted is called right after scheduling, before the WebView has
                    // actually redrawn.
                    mDrawCanvasJSInterfaceEventListener.onDrawCompleted();
                }
            }
        }
    }

    /**
     * @caregory Javascript FrameworkからCallするJava API
     * @type public
     */
    @JavascriptInterface
    public void releaseMemory() {

        // このインスタンスを無効化
        mIsActive = false;

        // mIsActive is cleared first, so concurrent calls and the wait loops exit before the
        // manager and listeners become null.
        if (mImageManager != null) {
            // デコード画像イメージを解放
            mImageManager.release();
            mImageManager = null;
        }

        // Removes pending messages for all eight request codes so queued work does not run after
        // release; a message already being handled is not affected.
        if (mDrawCanvasJSHandler != null) {
            // すべてのメッセージを破棄
            mDrawCanvasJSHandler.removeMessages(JS_CREATE_INTERNAL_CANVAS);
            mDrawCanvasJSHandler.removeMessages(JS_DELETE_IMAGE);
            mDrawCanvasJSHandler.removeMessages(JS_DECODE_IMAGE);
            mDrawCanvasJSHandler.removeMessages(JS_DRAW_IMAGE);
            mDrawCanvasJSHandler.removeMessages(JS_SET_GLOBAL_COMPOSITE_OPERATION);
            mDrawCanvasJSHandler.removeMessages(JS_SET_FILL_STYLE);
            mDrawCanvasJSHandler.removeMessages(JS_FILL_RECT);
            mDrawCanvasJSHandler.removeMessages(JS_DELETE_INTERNAL_CANVAS);
        }

        // DrawCanvasJSInterfaceEventListener
        mDrawCanvasJSInterfaceEventListener = null;

        // JsExceptionListener
        mDrawCanvasJSInterfaceExceptionListener = null;

        // JsLogListener
        mDrawCanvasJSInterfaceLogListener = null;
    }

    /**
     * @category 例外の通知を受け取るリスナ
     * @type public
     * @param listener
     *            JsExceptionListener
     */
    public void setExceptionListener(JsExceptionListener listener) {
        // Not gated by mIsActive, so it can be set before initialize.
        this.mDrawCanvasJSInterfaceExceptionListener = listener;
    }

    /**
     * @category JavaScript Function(JS => Java) 塗りつぶし色を変更
     * @type public
     * @param red
     *            赤 (0～255)
     * @param green
     *            緑 (0～255)
     * @param blue
     *            青 (0～255)
     */
    @JavascriptInterface
    public void setFillStyle(int red, int green, int blue) {

        // Builds a fully opaque Paint (alpha 0xFF) on the calling thread and hands it to the
        // handler; the components are not range-checked.
        if (mIsActive) {
            // 書き込みオプションの設定
            Paint paintFillRect = new Paint();
            paintFillRect.setARGB(0xFF, red, green, blue);

            if (mDrawCanvasJSHandler != null) {
                // フォアグランドカラー操作をキューに登録
                Message msg = mDrawCanvasJSHandler.obtainMessage(
                        JS_SET_FILL_STYLE, paintFillRect);

                // フォアグランドカラー操作要求を送信
                mDrawCanvasJSHandler.sendMessage(msg);
            }
        }
    }

    /**
     * @category JavaScript Function(JS => Java)
     * @brief 内部Canvasの合成指定
     * @type public
     * @param global
     *            合成種別
     */
    @JavascriptInterface
    public void setGlobalCompositeOperation(int global) {

        // Only 0 (source-over) and 1 (copy) are accepted; any other value is reported and ignored.
        if (mIsActive) {
            // 合成種別のチェック
            if (global != GLOBAL_OPERATION_SOURCE_OVER
                    && global != GLOBAL_OPERATION_COPY) {
                onErrorException("HtmlWebView:setGlobalCompositeOperation: illegality argument! operation = "
                        + global, new IllegalArgumentException());
                return;
            }

            // The mode is boxed into an Integer to travel as the message object.
            if (mDrawCanvasJSHandler != null) {
                // 合成操作要求を生成
                Message msg = mDrawCanvasJSHandler.obtainMessage(
                        JS_SET_GLOBAL_COMPOSITE_OPERATION, new Integer(global));

                // 合成操作要求を送信
                mDrawCanvasJSHandler.sendMessage(msg);
            }
        }
    }

    /**
     * @category JavaScript Logの通知を受け取るリスナ
     * @type public
     * @param listener
     *            JsLogListener
     */
    public void setLogListerner(JsLogListener listener) {
        // Like setExceptionListener, this works whether or not the instance is active.
        this.mDrawCanvasJSInterfaceLogListener = listener;
    }
}
