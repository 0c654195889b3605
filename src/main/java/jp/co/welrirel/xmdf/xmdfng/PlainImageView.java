package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/** Plain ImageView subclass used for the cached effect bitmap host. */
class PlainImageView extends ImageView {
	/** The containing viewer. */
	final BaseWebView viewer;
	
	/**
	 * @param viewer the owning viewer
	 */
	PlainImageView(BaseWebView viewer, Context context) {
		super(context);
		this.viewer=viewer;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Only the default image drawing is done; the viewer reference is held but never read
		// here.
		super.onDraw(canvas);
	}
}
