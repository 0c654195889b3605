/*
 * Gesture detector that reports touch sequences to MenuManager: a down event closes an open menu
 * and registers the detector as an active gesture. Its double-tap listener is wrapped in a
 * DoubleTapForwarder, which unregisters the detector once a single tap is confirmed.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.view.MotionEvent;

import jp.co.welrirel.xmdf.xmdfng.util.CancelAwareGestureDetector;

/**
 * 本クラスは、タップ操作をメニュー管理へ橋渡しするクラスです。
 */
public class MenuGestureDetector extends CancelAwareGestureDetector {

	private OnDoubleTapListener forwarder;
	OnDoubleTapListener doubleTapListener;

	public MenuGestureDetector(Context context,
	        OnGestureListener listener) {
		super(context, listener);
		// Must exist before the check below, because the overridden setOnDoubleTapListener hands
		// this forwarder to the superclass.
		this.forwarder = new DoubleTapForwarder(this);

		if (listener instanceof OnDoubleTapListener) {
			this.setOnDoubleTapListener((OnDoubleTapListener) listener);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (MenuManager.getInstance().isMenuOpen()) {
				MenuManager.getInstance().dismissMenu();
			}
			// GestureDetector を登録する
			MenuManager.getInstance().registerGestureDetector(this);
		}
		return super.onTouchEvent(ev);
	}

	/* (非 Javadoc)
	 * @see android.view.GestureDetector#setOnDoubleTapListener(android.view.GestureDetector.OnDoubleTapListener)
	 */
	@Override
	public void setOnDoubleTapListener(OnDoubleTapListener listener) {
		this.doubleTapListener = listener;
		// The superclass only ever sees the forwarder, which calls the stored listener.
		super.setOnDoubleTapListener(this.forwarder);
	}
}
