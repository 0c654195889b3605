/*
 * Calls the timer's native callback with its book ID and passes any Exception to the timer's
 * exception listener.
 */
package jp.co.welrirel.android.xmdf.depend;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class TimerProcRunnable implements Runnable {
	final XmdfTimer timer;

	TimerProcRunnable(XmdfTimer timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		try {
			timer.JNI_TimerProc(timer.mBookID);
		} catch (Exception e) {
			XmdfUIBase.onXmdfException(e, timer.mXmdfExceptionListener);
		}
	}
}
