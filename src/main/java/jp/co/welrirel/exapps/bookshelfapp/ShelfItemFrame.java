/*
 * A FrameLayout that ignores dispatchSetPressed, so its children never receive pressed state.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.Context;
import android.widget.FrameLayout;

class ShelfItemFrame extends FrameLayout {
	ShelfItemFrame(Context context) {
		super(context);
	}
	@Override
	protected void dispatchSetPressed(boolean pressed) {
		//何もしない
	}
}
