/*
 * Keeps HtmlWebView state in step with page events from the basic view, mainly the flags
 * mEnableDisplayProgressBar, mNowPageEffect and mIsPageLoadFinished. resetPage and onPageCleared
 * remove child views and hide the bookmark icon, and resetPage also drops queued video and sound
 * requests. onPageStart and onPageFinished re-enable progress display and run execJsCache.
 * onPageFinished also posts the first search, starts lookahead and notifies the lookahead
 * listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

class PageEventCallback implements HtmlWebBasicEventListener{

	private final HtmlWebView webView;
	
	PageEventCallback(HtmlWebView view) {
		webView = view;
	}
	
	@Override
	public void resetPage() {
		webView.dismissProgressBar();
		webView.mEnableDisplayProgressBar = false;
		
		// Removing codes 1001–1003 here, and 1 and 2 on the create-video handler, keeps requests
		// queued before the reset from running afterwards.
		webView.mJavaScriptHandler.removeMessages(1002);
		webView.mJavaScriptHandler.removeMessages(1001);
		webView.mJavaScriptHandler.removeMessages(1003);
		
		webView.mCreateVideoViewHandler.removeMessages(1);
		webView.mCreateVideoViewHandler.removeMessages(2);
		
		webView.removeAllView();
		webView.mHtmlWebBasicView.hideBookMarkIcon();
		
		// Stays true until onPageStart or onPageFinished clears it.
		webView.mNowPageEffect = true;
	}

	@Override
	public void notifyPageCacheState(boolean finish, boolean isNext) {
		if(webView.mPageCacheListener != null) {
			webView.mPageCacheListener.setCacheFinished(finish);
			webView.mPageCacheListener.setCacheNext(isNext);
		}
	}

	@Override
	public void disableLookahead() {
		webView.mCanLookaheadOnOrientationChanged = false;
	}

	@Override
	public void onPageStart() {
		webView.mEnableDisplayProgressBar = true;
		
		webView.mNowPageEffect = false;
		
		webView.execJsCache();
	}

	@Override
	public void onPageLoadStarted() {
		webView.mIsPageLoadFinished = false;
		// Progress display stays off during the load until the end of onPageFinished.
		webView.mEnableDisplayProgressBar = false;
	}

	@Override
	public void onPageFinished() {
		webView.unshowLoadingProgressBar();
		webView.mCanLookaheadOnOrientationChanged = true;
		webView.mIsPageLoadFinished = true;
		
		webView.mNowPageEffect = false;
		webView.mIsNotLoadCompletOnThisView = false;
		if (webView.mSearchString != null) {
			// Posting runs the search through FirstSearchRunnable after this callback returns, not
			// inside it.
			webView.mHandler.post(webView.mFirstSearchForOnPageFinishedRunnable);
		}
		
		// Lookahead starts only when no search or navigation panel is open and the basic view is
		// not in search mode.
		if(!webView.mIsSearchOrNaviPanel && !webView.mHtmlWebBasicView.isSearchMode()){
			webView.startLookahead();
		}
		if(webView.mLookaheadCompleteListener != null){
			webView.mLookaheadCompleteListener.onLookaheadComplete();
		}
		// Progress display is re-enabled only after lookahead and listener notification, just
		// before cached script runs.
		webView.mEnableDisplayProgressBar = true;
		
		webView.execJsCache();
	}

	@Override
	public void onPageCleared() {
		webView.removeAllView();
		webView.mHtmlWebBasicView.hideBookMarkIcon();
		webView.mEnableDisplayProgressBar = false;
		webView.dismissProgressBar();
	}

	@Override
	public void onMovieCleanup() {
		webView.unshowLoadingProgressBar();
		webView.dismissProgressBar();
		
		// Only the most recently added movie source is released.
		if(webView.mTmpMovieNameVector != null && webView.mTmpMovieNameVector.size() > 0){
			
			webView.mTmpMovieNameVector.lastElement().release();
			webView.mTmpMovieNameVector.removeElementAt(webView.mTmpMovieNameVector.size() -1 );
		}
		
		
		// Page caches for both flag values, true and false, are released if present.
		if(webView.mPageCacheListener != null) {
			if(webView.mPageCacheListener.hasPageCache(true)) {
				webView.mPageCacheListener.releasePageCache(true);
			}
			if(webView.mPageCacheListener.hasPageCache(false)) {
				webView.mPageCacheListener.releasePageCache(false);
			}
		}
	}

	@Override
	public boolean isSearching() {
		// Any non-null search string, even an empty one, counts as searching.
		return (webView.mSearchString != null);
	}

	@Override
	public boolean isInBackground() {
		// Without a public JS interface the view counts as foreground, and getPositionString
		// returns "".
		if ( webView.mPublicJSInterface != null ) return webView.mPublicJSInterface.isBackground();
		else return false;
	}

	@Override
	public String getPositionString() {
		if ( webView.mPublicJSInterface != null ) return webView.mPublicJSInterface.getPosString();
		else return "";
	}
}
