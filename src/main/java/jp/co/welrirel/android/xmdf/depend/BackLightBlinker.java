package jp.co.welrirel.android.xmdf.depend;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

/**
 * Blinks the window brightness for BackLightListenerImpl: lit for the lighting time, dimmed for
 * the off time, mRepeat times, then restores the saved brightness through endCommon().
 */
class BackLightBlinker implements Runnable {

	final BackLightListenerImpl owner;

	BackLightBlinker(BackLightListenerImpl owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			if (owner.mCounter >= owner.mRepeat * 2) {
				owner.endCommon();
				return;
			}
			// Even steps light the window, odd steps dim it.
			boolean lit = (owner.mCounter % 2) == 0;
			owner.mWindowLayout.screenBrightness = lit
					? BackLightListenerImpl.MAX_BRIGHT : BackLightListenerImpl.MIN_BRIGHT;
			owner.mWindow.setAttributes(owner.mWindowLayout);
			owner.mCounter++;
			owner.mHandler.postDelayed(this, lit ? owner.mLightingSec : owner.mExtinction);
		} catch (Exception e) {
			XmdfUIBase.onXmdfException(e, owner.mOnXmdfExceptionListener);
		}
	}
}
