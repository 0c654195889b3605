/*
 * Scroll view that never intercepts touches meant for its children and reports height changes
 * through a Handler. The first size change after construction or after setSizeUnchangeable only
 * arms reporting. Each later change sends a message, if a handler is set, with arg1 as the old
 * height and arg2 as the new one.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class BookshelfScrollView extends ScrollView {
	private boolean sizeChangeable = false;
	private Handler handler;

	public BookshelfScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (sizeChangeable) {
			Message msg = new Message();
			msg.arg1 = oldh;
			msg.arg2 = h;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} else {
			setSizeChangeable();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setSizeChangeable() {
		sizeChangeable = true;
	}

	public void setSizeUnchangeable() {
		sizeChangeable = false;
	}
}
