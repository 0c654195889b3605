/*
 * Calls showScrollbar on the app for any message it receives. ScreenStateReceiver posts a delayed
 * message to hl for this.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.util.log.LogUtil;

/**
 * スクロールバー表示のハンドラ
 */
class NotifyScrollbarHandler extends Handler {
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;

	/*package*/ NotifyScrollbarHandler(NotifyApp currentApp) {
		app = currentApp;
	}

	@Override
	public void handleMessage(Message msg) {
		LogUtil.trace(TAG, ">>>>>handleMessage<<<<<");
		// The message's what and data are ignored.
		app.showScrollbar();
	}
	
}
