/*
 * Runs the server time check off the UI thread and hands the result back. It creates the
 * activity's ServerTimeChecker on first use and stores the result of checkWithAuthFallback in
 * limitCount. It then posts limitCheckRunnable to the activity's handler, which reads that field.
 */
package jp.co.welrirel.exapps.view.wrapper;

import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 時刻チェック処理を別スレッドで処理する為のクラス
 * 
 */
class CheckTimeRunnable implements Runnable {
	/**
	 * 親となるクラス
	 */
	final ViewWrapperActivity activity;
	
	/**
	 * コンストラクタ
	 * 
	 * @param activity 親となるActivity
	 */
	CheckTimeRunnable(ViewWrapperActivity activity) {
		this.activity = activity;
	}
	
	/*
	 * 時刻チェックを行い、結果処理をハンドラへ投げる
	 *
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		if (activity.serverSync == null) {
			activity.serverSync = new ServerTimeChecker(activity.getApplicationContext());
		}
		activity.limitCount = activity.serverSync.checkWithAuthFallback();
    		LogUtil.trace(ViewWrapperActivity.TAG, "mCheckTime.CheckTimeMW() checkerr = "
    				+ activity.limitCount);
		activity.handler.post(activity.limitCheckRunnable);
	}
}
