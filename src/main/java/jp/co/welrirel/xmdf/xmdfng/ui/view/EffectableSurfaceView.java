/*
 * A SurfaceView that starts hidden and registers itself as the callback of its own holder, serving
 * as the drawing target of a PagingEffect. When its surface is created it paints the effect's
 * current page, or a white page sized to the listener's first rect if the effect holds none, over
 * the effect's background color; surface changes and destruction are ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class EffectableSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	final PagingEffect effect;
	private Bitmap cachedBitmap = null;

	public EffectableSurfaceView(PagingEffect effect, Context context) {
		super(context);

		this.effect = effect;
		SurfaceHolder holder = getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		holder.addCallback(this);

		setVisibility(View.INVISIBLE);
	}

	// Returns the cached bitmap, or a new white bitmap of the rect's size when none is cached
	public Bitmap obtainBitmap(Rect rect) {
		Bitmap bitmap = cachedBitmap;

		if(cachedBitmap == null) {
			bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			canvas.drawRect(new Rect(0, 0, rect.width(), rect.height()), paint);
		}

		return bitmap;
	}

	public void releaseBitmap() {
		if(cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// イベントをすべて無視する
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				Bitmap bitmap = effect.getCurrentBitmap();
				if (bitmap == null) {
					// Falls back to the effect's registered surface view, cast to this class, and
					// sizes the page from the listener's first rect.
					bitmap = ((EffectableSurfaceView)effect.surfaceView).obtainBitmap(effect.listener.getRectA());
				}
				// Fills the whole surface frame with backColor only when the bitmap's rect does
				// not contain it; for example, a 1080x1700 page on a 1080x1920 frame triggers the
				// fill.
				effect.clipBackground(canvas, holder.getSurfaceFrame(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
				canvas.drawBitmap(bitmap, 0, 0, null);
			} finally {
				// Posting in finally keeps the surface from staying locked when drawing throws.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// イベントをすべて無視する
	}


}
