/*
 * Draws one closed polygon as a red outline, 3 pixels wide. drawPolygon builds a Path from the
 * given points and requests a redraw; onDraw strokes that path until clear or a later call
 * replaces it.
 */
package jp.co.welrirel.android.xmdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 全体表示の項目の多角形を枠で示すビューです。
 */
public class BookItemPolygonView extends View {

	/**
	 * 表示中の多角形。
	 */
	private Path mPath = null;

	/**
	 * 枠の描画に使うペイント。
	 */
	private final Paint mPaint = new Paint();

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 */
	public BookItemPolygonView(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(3);
	}

	/**
	 * 表示中の多角形を消します。
	 */
	public void clear() {
		mPath = null;
		invalidate();
	}

	/**
	 * 多角形を表示します。
	 * @param xPoints X座標の集合
	 * @param yPoints Y座標の集合
	 */
	public void drawPolygon(int[] xPoints, int[] yPoints) {
		Path path = null;
		if (xPoints != null && yPoints != null) {
			// Only the shorter array's length is used, so extra points in the longer one are
			// ignored; for example, 4 x values and 3 y values give a triangle.
			int n = Math.min(xPoints.length, yPoints.length);
			for (int i = 0; i < n; i++) {
				if (path == null) {
					path = new Path();
					path.moveTo(xPoints[i], yPoints[i]);
				} else {
					path.lineTo(xPoints[i], yPoints[i]);
				}
			}
			// path is still null when either array is empty, so nothing is drawn, just as after
			// clear().
			if (path != null) {
				path.close();
			}
		}
		mPath = path;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPath != null) {
			canvas.drawPath(mPath, mPaint);
		}
	}
}
