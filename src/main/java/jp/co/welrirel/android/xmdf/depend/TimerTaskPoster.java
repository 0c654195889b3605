/*
 * On each TimerTask tick, posts the timer's runnable to its Handler after removing any pending
 * copy; the constructor also stores bookID in the timer.
 */
package jp.co.welrirel.android.xmdf.depend;

import java.util.TimerTask;

class TimerTaskPoster extends TimerTask {

	final XmdfTimer timer;

	public TimerTaskPoster(XmdfTimer timer, int bookID) {
		super();
		this.timer = timer;
		this.timer.mBookID = bookID;
	}

	@Override
	public void run() {

		// XmdfTimerオブジェクトに設定されたHandlerでmRunnableを実行する
		timer.mHandler.removeCallbacks(timer.mRunnable);
		timer.mHandler.post(timer.mRunnable);
	}
}
