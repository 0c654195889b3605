package jp.co.welrirel.exapps.downloadmanagerapp.book;

import jp.co.welrirel.util.FinishListener;
import jp.co.welrirel.util.log.LogUtil;

/**
 * バージョンアップ画面のリストのスクロール停止リスナ
 */
class BookRefreshCallback implements FinishListener {

	private static final String TAG = "DownloadManagerVupApp";

	final DownloadManagerVupApp app;

	/*package*/ BookRefreshCallback(DownloadManagerVupApp currentApp) {
		app = currentApp;
	}

	/**
	 * Called when the list view reports that scrolling has stopped; the rows are drawn anew.
	 */
	@Override
	public void onFinished() {
		LogUtil.trace(TAG, "EBookListView.OnScrollStopListener -----> onScrollStop");
		if (app.listAdapter != null) {
			app.listAdapter.notifyDataSetChanged();
		}
	}

}
