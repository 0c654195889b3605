/*
 * Magnifier that draws an enlarged region of a source bitmap, with a frame image on top, into an
 * off-screen RGB_565 buffer and shows that buffer through one inner ImageView. The buffer and
 * frame are made in createBuffers once the view has a size, either from onSizeChanged or lazily on
 * the first visible setSource. setFocusPoint clamps the center of the sampled region and redraws
 * through setSource. setVisibility(VISIBLE) fetches the source from the LoupeCallback when none is
 * held or the held one is recycled.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * ルーペViewクラス.
 */
public class LoupeView extends LinearLayout {	
	
	/** 内部コントロール：フォーカス位置指定オフセット */
	private int focusX = 0;
	private int focusY = 0;
	/** 内部コントロール：参照領域の幅と高さの半値 */
	private int halfWidth;
	private int halfHeight;
	/** 内部コントロール：ルーペ枠内パディング */
	private Rect padding = new Rect();
	/** 内部コントロール：イメージ設定フラグ */
	private boolean sourceFlag = false;
	/** 内部コントロール：リスナ */
	private LoupeCallback loupeListener;
	/** 内部コントロール：スケール率 */
	private static final float DEFAULT_SCALE = 1.5f;
	/** 内部コントロール：ルーペ画像生成とルーペ枠内の描画を行うImageView */
	private ImageView imageView = null;
	/** 内部コントロール：ルーペ画像生成とルーペ枠内の描画を行うImageViewのメトリックス */
	private Matrix matrix = new Matrix();
	/** 内部コントロール：ルーペ画像生成とルーペ枠内の描画を行うImageViewのキャンバス */
	private Canvas canvas = new Canvas();
	/** 内部コントロール：ルーペ画像のバッファ */
	private Bitmap loupeBitmap;
	/** 内部コントロール：ソースとなる画像のバッファ */
	private Bitmap sourceBitmap;
	/** 内部コントロール：ルーペ画像のフレームバッファ */
	private Bitmap frameBitmap;
	/** 内部コントロール：新規Viewのレイアウトパラメータ */
	private static final LayoutParams DEFAULT_LAYOUT_PARAMS = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public LoupeView(Context context) {
		super(context);
		setupView();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            属性値
	 */
	public LoupeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	/**
	 * バッファ作成.
	 */
	private void createBuffers() throws XmdfException2 {
		// Nothing is allocated while either side is 0, so setSource must check loupeBitmap again
		// afterwards.
		if ((getWidth() == 0) || (getHeight() == 0)) {
			return;
		} else {
			// ソースのイメージビットマップ生成
			releaseBitmaps();
			try {
				// Old buffers are released just before, so a resize reallocates at the new size;
				// an OutOfMemoryError becomes an XmdfException2 for the caller.
				loupeBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
						Bitmap.Config.RGB_565);
				// フレーム画像の読み込み
				frameBitmap = BitmapFactory.decodeResource(getResources(),
						DrawableIds.loupeFrame);	
				} catch (OutOfMemoryError e) {
				XmdfException2 exc = new XmdfException2(76426, e);
				throw exc;
			}
			canvas.setBitmap(loupeBitmap);
			// 参照領域の幅と高さの半値（Viewの1/3）を計算
			halfWidth = (int) (getWidth() / 3.0);
			// Each half-extent is a third of the view, so the sampled region is two thirds of the
			// view and is stretched about 1.5 times; for a 200-pixel view halfWidth is 66, and a
			// 132-pixel region fills 200 pixels.
			halfHeight = (int) (getHeight() / 3.0);
			// ソースオフセット
			matrix.postTranslate(-padding.left, -padding.top);
		}
	}

	/**
	 * 内部コントロール設定.
	 */
	public void setupView() {
		// 内部キャンバス用イメージヴュー生成
		imageView = new ImageView(getContext());
		// The background drawable's padding is read into padding and later used to offset the
		// image matrix.
		setBackgroundResource(DrawableIds.loupeBackground);
		// パディング取得
		getResources().getDrawable(DrawableIds.loupeBackground)
				.getPadding(padding);
		// キャンバス設定
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		// メトリックス設定
		imageView.setImageMatrix(matrix);

		// レイアウト設定
		addView(imageView, DEFAULT_LAYOUT_PARAMS);
	}

	/**
	 * フォーカスするポイントをセット.
	 * 
	 * @param x
	 *            ｘ座標
	 * @param y
	 *            ｙ座標
	 */
	public void setFocusPoint(int x, int y) throws XmdfException2 {
		// 指定の値を補完してセット
		focusX = x;
		focusY = y;
		// 左上フォーカスの場合
		if ((focusX - halfWidth) < 0) {
			// Left and top are clamped so the region starts at 0 or later; with halfWidth 66, x 10
			// becomes 66.
			focusX = halfWidth;
		}
		if ((focusY - halfHeight) < 0) {
			focusY = halfHeight;
		}
		if (sourceBitmap != null) { // 右下フォーカスの場合
			// Right and bottom are clamped only when a source exists; with a 720-pixel-wide source
			// and halfWidth 66, x 700 becomes 654.
			if (sourceBitmap.getWidth() < (focusX + halfWidth)) {
				focusX = sourceBitmap.getWidth() - halfWidth;
			}
			if (sourceBitmap.getHeight() < (focusY + halfHeight)) {
				focusY = sourceBitmap.getHeight() - halfHeight;
			}
			// ビットマップが壊れていないかチェックして画像設定
			if (!sourceBitmap.isRecycled()) {
				// The redraw reuses the stored flag, so moving the focus does not change
				// isSourceFlagSet.
				setSource(sourceBitmap, sourceFlag);
			}
		}
	}

	/**
	 * イメージ設定.
	 * 
	 * @param data
	 *            イメージデータ
	 * @param isLoupe
	 *            ルーペ有効フラグ
	 */
	public void setSource(Bitmap data, boolean isLoupe) throws XmdfException2 {
		// ローカルに保管
		sourceBitmap = data;
		sourceFlag = isLoupe;
		// The source and flag are stored even while hidden; drawing happens only while VISIBLE.
		if (getVisibility() == VISIBLE) {
			/** バッファインスタンスの作成 */
			if (loupeBitmap == null) {
				createBuffers();
				// Still no buffer means the view has no size yet, so nothing is drawn. Otherwise
				// the clamped region is scaled into the full view, the frame is stretched over the
				// same bounds, and the buffer is handed to the ImageView.
				if (loupeBitmap == null) {
					return;
				}
			}
			// ソースとなる画像の参照領域を拡大して描画
			canvas.drawBitmap(sourceBitmap, new Rect(focusX - halfWidth,
					focusY - halfHeight, focusX + halfWidth, focusY + halfHeight),
					new Rect(0, 0, getWidth(), getHeight()), null);
			// フレームを外枠に沿わせて描画
			canvas.drawBitmap(frameBitmap, null, new Rect(0, 0, this.getWidth(),
					this.getHeight()), null);
			// キャンバス設定
			imageView.setImageBitmap(loupeBitmap);
		}
	}

	/**
	 * 内部コントロール情報を元に、イメージ設定されているか調べる.
	 * 
	 * @return true:設定済み、false:未設定
	 */
	public boolean isSourceFlagSet() {
		// Returns the isLoupe flag from the last setSource call, or false before any call.
		return this.sourceFlag;
	}

	/**
	 * バッファ破棄.
	 */
	public void releaseBitmaps() {
		if (loupeBitmap != null) {
			// The ImageView lets go of the buffer before it is recycled. The source reference is
			// only dropped, not recycled, while the frame is recycled with the buffer; nothing
			// happens when no buffer exists.
			imageView.setImageBitmap(null);
			loupeBitmap.recycle();
			loupeBitmap = null;
			sourceBitmap = null;
			frameBitmap.recycle();
			frameBitmap = null;
		}
	}

	/**
	 * サイズ変更通知.
	 * 
	 * @param w
	 *            新しい幅
	 * @param h
	 *            新しい高さ
	 * @param oldw
	 *            古い幅
	 * @param oldh
	 *            古い高さ
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			// Buffers are rebuilt before the base notification; a failure goes to the listener's
			// onError and is then rethrown as the runtime exception the XmdfException2 supplies.
			createBuffers();
			super.onSizeChanged(w, h, oldw, oldh);
		} catch (XmdfException2 exc) {
			if (loupeListener != null) {
				loupeListener.onError(exc);
			}
			throw exc.getRuntimeException();
		}
	}

	/**
	 * イベントリスナの提供.
	 * 
	 * @param callback
	 *            ルーペ画像取得コールバック
	 */
	public void setOnLoupeViewListener(LoupeCallback callback) {
		loupeListener = callback;
	}

	/**
	 * 表示設定を行う.
	 * 
	 * @param visibility
	 *            visibility VISIBLE, INVISIBLE or GONE.
	 */
	@Override
	public void setVisibility(int visibility) {

		// 表示時にはソースをリスナから取得する
		imageView.setImageBitmap(null);
		// The inner image is cleared on every visibility change, hiding included, so an old
		// magnified frame is not shown again; on VISIBLE a missing source is pulled from the
		// callback.
		if (visibility == View.VISIBLE) {
			if (sourceBitmap == null && loupeListener != null) {
				sourceBitmap = loupeListener.getBitmap();
			}
			// 破棄済みのビットマップを保持している場合には再度取得する
			if (sourceBitmap != null && sourceBitmap.isRecycled()) {
				// A recycled source is replaced by a fresh one from the callback.
				sourceBitmap = loupeListener.getBitmap();
			}
		}

		super.setVisibility(visibility);
	}

}
