/*
 * Shows a bitmap on a SurfaceView by locking the holder's canvas, drawing the bitmap at the origin
 * and posting the canvas. An optional listener draws over the result and hears about size changes
 * and surface creation. While mIsEnableDraw is false, a draw request only sets mIsWaitDraw, with
 * drawBitmap also keeping a copy, and setIsEnableDraw(true) replays it. While the surface frame
 * size differs from the view size, a request only sets mIsWaitOrientationChanged, and a later
 * onSizeChanged or surfaceChanged with matching sizes redraws.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

/**
 * ビットマップを描画するSurfaceViewです。
 */
public class XmdfSurface extends SurfaceView implements
    SurfaceHolder.Callback {

  /**
   * コンストラクタ。<br>XMLによるこのViewコンポーネントのインスタンス化用です。
   * 
   * @param context
   * @param attrs
   */
  public XmdfSurface(Context context, AttributeSet attrs) {
    super(context, attrs);

    initialize(context);
  }

  /**
   * コンストラクタ。<br>プログラムによるこのViewコンポーネントのインスタンス化用です。
   * 
   * @param context
   */
  public XmdfSurface(Context context) {
    super(context);

    initialize(context);
  }

  /**
   * 'Xmdf'の例外を受け取るリスナーです。
   */
  private OnXmdfExceptionListener mOnXmdfExceptionListener;

  /**
   * SurfaceHolder
   */
  private SurfaceHolder mHolder = null;

  /**
   * Bitmap
   */
  private Bitmap mBitmap = null;

  /**
   * SurfaceViewの変更を通知するリスナー。
   */
  private OnXMDFSurfaceListener mOnSizeChangedListener = null;

  /**
   * 画面回転を待機する。
   */
  private boolean mIsWaitOrientationChanged = false;

  /**
   * 描画を待機する。
   */
  public boolean mIsWaitDraw = false;

  /**
   * 描画を許可する。
   */
  public boolean mIsEnableDraw = true;

  /**
   * 描画待機中に保持するビットマップ
   */
  private Bitmap mWaitBitmap;

  /**
   * コンストラクタから呼び出される初期化メソッド
   * 
   * @param context
   */
  private void initialize(Context context) {
    setFocusable(true);
    setFocusableInTouchMode(true);
    // ホルダを取得
    mHolder = this.getHolder();

    // Registering this view as its own holder callback is what makes surfaceCreated and
    // surfaceChanged below redraw the bitmap.
    mHolder.addCallback(this);

    // 端末が対応している場合のみ設定する
    if (DeviceCompat.canUseHardwareAcceleration(context.getApplicationContext())) {
      DeviceCompat.setSecureFlag(this);
    }
  }

  /**
   * Stores bmp as the current bitmap even when it cannot be drawn yet, so later redraws from
   * surfaceCreated, surfaceRedraw or setIsEnableDraw use it; a null bmp still posts a canvas
   * carrying only the listener's onPostDraw output.
   */
  public void draw(Bitmap bmp) {
    mBitmap = bmp;

    // While drawing is disabled, the request is only remembered; any pending drawBitmap copy is
    // recycled, so re-enabling redraws mBitmap through draw instead.
    if (!mIsEnableDraw) {
      mIsWaitDraw = true;
      if (mWaitBitmap != null) {
        mWaitBitmap.recycle();
        mWaitBitmap = null;
      }
      return;
    }

    // A surface frame that does not match the view, for example 1080x1920 against a 1920x1080 view
    // during rotation, postpones the draw until the sizes agree.
    if (getHolder().getSurfaceFrame().width() != getWidth() ||
        getHolder().getSurfaceFrame().height() != getHeight()) {
      mIsWaitOrientationChanged = true;
      return;
    }
    // lockCanvas returns null when no surface is available; then nothing is drawn and the
    // orientation wait flag keeps its value.
    Canvas canvas = mHolder.lockCanvas();

    if (canvas != null) {
      // ビットマップ描画
      if (mBitmap != null && !mBitmap.isRecycled()) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
      }

      if (mOnSizeChangedListener != null) {
        mOnSizeChangedListener.onPostDraw(canvas);
      }

      // The canvas is posted only after the listener has drawn its overlay on it.
      mHolder.unlockCanvasAndPost(canvas);
      mIsWaitOrientationChanged = false;
    }
  }

  /**
   * Unlike draw, this leaves mBitmap unchanged and does not call onPostDraw; while drawing is
   * disabled bmp must be non-null, because its config is read to make the copy.
   */
  public void drawBitmap(Bitmap bmp) {

    if (!mIsEnableDraw) {
      mIsWaitDraw = true;
      if (mWaitBitmap != null) {
        mWaitBitmap.recycle();
        mWaitBitmap = null;
      }
      // The copy is a separate bitmap, so the caller may reuse or recycle bmp; setIsEnableDraw
      // draws this copy and then recycles it.
      mWaitBitmap = bmp.copy(bmp.getConfig(), false);
      return;
    }

    if (getHolder().getSurfaceFrame().width() != getWidth() ||
        getHolder().getSurfaceFrame().height() != getHeight()) {
      mIsWaitOrientationChanged = true;
      return;
    }
    Canvas canvas = mHolder.lockCanvas();

    if (canvas != null) {
      // ビットマップ描画
      if (bmp != null && !bmp.isRecycled()) {
        canvas.drawBitmap(bmp, 0, 0, null);
      }

      mHolder.unlockCanvasAndPost(canvas);
      mIsWaitOrientationChanged = false;
    }
  }

  /**
   * Returns the last bitmap passed to draw, which may be null or recycled; drawBitmap does not
   * change it.
   */
  public Bitmap getBitmap() {
    return mBitmap;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // A registry handle is opened only around the listener call and is released in finally, even
    // if the listener throws.
    RegistryHandle handle = null;
    try {
      super.onSizeChanged(w, h, oldw, oldh);
      if (mOnSizeChangedListener != null) {
        handle = ObjectRegistry.createHandle();
        handle.begin();
        mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
      }

      // Completes a draw that was postponed by a size mismatch, once the new view size equals the
      // surface frame.
      if ((mIsWaitOrientationChanged) && (w == getHolder().getSurfaceFrame().width()) &&
          (h == getHolder().getSurfaceFrame().height())) {
        // Switching drawing on and then off replays any pending request through setIsEnableDraw
        // and leaves drawing disabled afterwards.
        if (!mIsEnableDraw) {
          setIsEnableDraw(true);
          // 画像復旧時、再描画を行う
          setIsEnableDraw(false);
          return;
        }
        if (mBitmap != null) {
          draw(mBitmap);
        }
      }
    } catch (Exception e) {
      XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
    } finally {
      // 取得したハンドルは処理の最後に解放する
      if (handle != null) {
        ObjectRegistry.releaseHandle(handle);
      }
    }
  }

  /**
   * Recycles the current bitmap and detaches both listeners, so no onSizeChanged, onPostDraw or
   * onCreate callbacks follow until new listeners are set.
   */
  public void releaseAll() {
    if (mBitmap != null) {
      mBitmap.recycle();
      mBitmap = null;
    }
    mOnSizeChangedListener = null;
    mOnXmdfExceptionListener = null;
  }

  /**
   * 描画許可ofonのリクエストを行う。
   * 
   * @param flg
   *          描画許可ofonのリクエスト
   */
  public void setIsEnableDraw(boolean flg) {
    // Passing true replays a request made while drawing was disabled: the stored drawBitmap copy
    // if one exists, otherwise mBitmap through draw; mIsWaitDraw itself is left set.
    mIsEnableDraw = flg;
    // 許可指定の場合
    if (mIsEnableDraw) {
      // 描画要求が行われていた場合
      if (mIsWaitDraw) {
        // 復帰時に、再生成された画像を描画する
        if (mWaitBitmap != null) {
          drawBitmap(mWaitBitmap);
          // The copy belongs to this view, so it is recycled once drawn and its reference is
          // dropped.
          mWaitBitmap.recycle();
          mWaitBitmap = null;
        } else {
          draw(mBitmap);
        }
      }
    }
  }

  public void setOnSizeChangedListener(OnXMDFSurfaceListener listener) {
    mOnSizeChangedListener = listener;
  }

  public void setXmdfExceptionListener(OnXmdfExceptionListener exceptionListener) {
    mOnXmdfExceptionListener = exceptionListener;
  }

  /*
   * (非 Javadoc)
   * 
   * @see
   * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
   * , int, int, int)
   */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Compares the size the holder reports with the view size, so a draw postponed during rotation
    // happens once both agree; the disabled branch mirrors the one in onSizeChanged.
    if ((mIsWaitOrientationChanged) && width == getWidth() &&
        height == getHeight()) {
      if (!mIsEnableDraw) {
        setIsEnableDraw(true);
        // 画像復旧時、再描画を行う
        setIsEnableDraw(false);
        return;
      }
      if (mBitmap != null) {
        draw(mBitmap);
      }
    }
  }

  /*
   * (非 Javadoc)
   * 
   * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder
   * )
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // On each creation the current bitmap is drawn again before onCreate is reported; while
    // drawing is disabled, only a pending request is replayed.
    try {
      if (!mIsEnableDraw) {
        setIsEnableDraw(true);
        // 画像復旧時、再描画を行う
        setIsEnableDraw(false);
        // 生成完了を通知
        if (mOnSizeChangedListener != null) {
          mOnSizeChangedListener.onCreate();
        }
        return;
      }

      // ビットマップ描画
      if (mBitmap != null) {
        draw(mBitmap);
      }
      // 生成完了を通知
      if (mOnSizeChangedListener != null) {
        mOnSizeChangedListener.onCreate();
      }
    } catch (Exception e) {
      XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
    }

  }

  /*
   * (非 Javadoc)
   * 
   * @see
   * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
   * )
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

  }

  /**
   * 描画
   */
  public void surfaceRedraw() {
    // Redraws the current bitmap through draw, so the enable and size checks still apply;
    // exceptions go to the exception listener rather than to the caller.
    try {
      if (mBitmap != null) {
        draw(mBitmap);
      }
    } catch (Exception e) {
      XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
    }
  }

  /**
   * SurfaceViewの変更を通知するリスナーです。
   */
  public interface OnXMDFSurfaceListener {
    /**
     * Called from onSizeChanged while an ObjectRegistry handle is open.
     */
    void onSizeChanged(int w, int h, int oldw, int oldh);
    /**
     * Receives the canvas after draw has painted mBitmap and before the canvas is posted;
     * drawBitmap does not call it.
     */
    void onPostDraw(Canvas canvas);
    /**
     * Called at the end of surfaceCreated in both the enabled and the disabled branch.
     */
    void onCreate();
  }

}
