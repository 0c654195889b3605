package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * Page lifecycle events of HtmlWebBasicView, told to its HtmlWebView (PageEventCallback).
 */
interface HtmlWebBasicEventListener {
	void resetPage();

	void notifyPageCacheState(boolean finish, boolean isNext);

	void disableLookahead();

	void onPageStart();

	void onPageLoadStarted();

	void onPageFinished();

	void onPageCleared();

	void onMovieCleanup();

	boolean isSearching();

	boolean isInBackground();

	String getPositionString();
}
