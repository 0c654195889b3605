/*
 * Keeps one flag for a touch under way: ACTION_DOWN sets it, up or cancel clears it, and every
 * other action passes only while it is set.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.view.MotionEvent;

/**
 * タッチイベントをビューへ渡すかどうかを決める. 2本目以降の指の操作は、
 * 最初の指が下りている間だけ渡します.
 */
public class TouchEventFilter {
	/** ビューへ渡さない */
	public static final int RESULT_DROP = 1;
	/** ビューへ渡す */
	public static final int RESULT_PASS = 2;

	private boolean down = false;

	public int filter(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down = true;
			return RESULT_PASS;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// An up or cancel that arrives with no down before it is dropped.
			if (!down) {
				return RESULT_DROP;
			}
			down = false;
			return RESULT_PASS;
		default:
			return down ? RESULT_PASS : RESULT_DROP;
		}
	}
}
