package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/** Draws the snapshot bitmap on top of the page during paging effects. */
class OverlayImageView extends ImageView {
	/** The containing viewer. */
	final BaseWebView viewer;
	
	/**
	 * @param viewer the owning viewer
	 */
	OverlayImageView(BaseWebView viewer, Context context) {
		super(context);
		this.viewer=viewer;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn, including the image itself, once the effect bitmap is null or
		// recycled.
		if (viewer.effectBitmap != null && !viewer.effectBitmap.isRecycled()) {
			super.onDraw(canvas);
			// The effect draws over the view registered under effectBitmapViewId; if that view is
			// absent, only the image is drawn.
			View view = viewer.viewCache.getView(viewer.effectBitmapViewId);
			if (view != null) {
				viewer.pagingEffect.drawCanvas(canvas, view);
			}
		}
	}
}
