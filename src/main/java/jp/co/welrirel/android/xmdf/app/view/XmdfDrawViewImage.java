/*
 * An ImageView that draws only while the owning XmdfDrawView's surface still holds a non-null,
 * unrecycled bitmap. After such a draw it passes the canvas once to the surface listener's
 * onPostDraw, if the draw view is waiting for an image.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * XmdfDrawViewの描画に使用するImageView
 */
class XmdfDrawViewImage extends ImageView {
  /** XmdfDrawViewのインスタンスです */
  final XmdfDrawView drawView;

  /**
   * コンストラクタ
   *
   * @param dv XmdfDrawViewのインスタンス
   * @param context
   */
  XmdfDrawViewImage(XmdfDrawView dv, Context context) {
    super(context);
    drawView = dv;
  }

  /**
   * 描画を行う。
   *
   * @param canvas キャンバス
   */
  @Override
  protected void onDraw(Canvas canvas) {
    if ((drawView.mSurface.getBitmap() != null) && (!drawView.mSurface.getBitmap().isRecycled())) {
      super.onDraw(canvas);

      if (drawView.mIsWaitDrawImage && drawView.mOnXmdfSurfaceListener != null) {
        // Clearing the flag before the callback makes onPostDraw fire once per wait rather than on
        // every redraw.
        drawView.mIsWaitDrawImage = false;
        drawView.mOnXmdfSurfaceListener.onPostDraw(canvas);
      }
    }
  }
}
