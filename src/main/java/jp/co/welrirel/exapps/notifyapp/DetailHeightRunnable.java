/*
 * Runnable that calls setDetailContainerHeight on the app when run. It lets that step be posted
 * and run later.
 */
package jp.co.welrirel.exapps.notifyapp;

import jp.co.welrirel.util.log.LogUtil;

/**
 * 詳細コンテナの高さ再取得Run
 */
class DetailHeightRunnable implements Runnable {
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;

	/*package*/ DetailHeightRunnable(NotifyApp currentApp) {
		app = currentApp;
	}

	@Override
	public void run() {
		LogUtil.trace(TAG, "dummyLayout:run()");
		
		app.setDetailContainerHeight();
	}

}
