package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * Told by CompleteCallbackListener when a reload completes: onCompleteAll when every page is
 * done, otherwise onCompletePage with the current page index.
 */
interface CompleteCallback {
	void onCompleteAll();

	void onCompletePage(int pageIndex);
}
