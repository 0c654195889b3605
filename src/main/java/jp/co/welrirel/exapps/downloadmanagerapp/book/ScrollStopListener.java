/*
 * Clears the app's mIsScrolling flag when the list's scroll stop is signalled. This complements
 * DownloadListScrollListener, which sets the flag.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import jp.co.welrirel.util.FinishListener;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 選択リトランスファーリストのスクロール停止リスナ
 */
class ScrollStopListener implements FinishListener {
	
	private static final String TAG = "DownloadManagerBookApp";

	final DownloadManagerBookApp app;

	/*package*/ ScrollStopListener(DownloadManagerBookApp currentApp) {
		app = currentApp;
	}

	@Override
	public void onFinished() {
		LogUtil.trace(TAG, "EBookListView.OnScrollStopListener -----> onScrollStop");
		// Once this flag is false, code that checks it can act on touches again.
		app.mIsScrolling = false;
		LogUtil.trace(TAG, "***** mIsScrolling => false *****");
	}

}
