/*
 * Reacts to book movie lifecycle events for the web view. Start sets the book movie orientation,
 * dismisses progress and hides the bookmark icon. Any event, exception or finish clears
 * mBookmarkStrForMovie. Release resets orientation, detaches the movie view from both the layout
 * and mViewListOfJs, releases the most recently added media source, and shows the bookmark icon
 * again.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class MovieEventCallback implements BookMovieEventListener{
	private final HtmlWebView webView;
	
	MovieEventCallback(HtmlWebView webView) {		
		this.webView = webView;
	}
	@Override
	public void onStarted() {
		webView.mContentEventListener.setBookMovieOrientation(true);
		webView.dismissProgressBar();
		webView.mHtmlWebBasicView.hideBookMarkIcon();
	}

	@Override
	public void onStopped() {
		
	}

	@Override
	public void onEvent(int code, View sender) {
		// This is cleared before the code is examined, so every event, known or not, ends the
		// movie bookmark.
		webView.mBookmarkStrForMovie = null;
		
		webView.mContentEventListener.setBookMovieOrientation(false);
		webView.dismissProgressBar();
		
		switch(code){
		// Code 1 shows alert 79003 with mMovieAlertClickListener; code 2 shows alert 79001 and
		// destroys the sender's view by its tag; other codes only reset state.
		case 1:
			if(webView.mContentEventListener != null){
				webView.mContentEventListener.onShowAlertDialog(
						79003,
						webView.mMovieAlertClickListener,
						1
				);
			}
			break;
		case 2:
			if(webView.mContentEventListener != null){
				webView.mContentEventListener.onShowAlertDialog(
						79001,
						null,
						1
				);
				String tag = (String)sender.getTag();
				webView.JsDestroyView(tag);
			}
			break;
		}
	}

	@Override
	public void onException(Exception e) {
		webView.mBookmarkStrForMovie = null;
		
		webView.onException(e);
	}
	
	@Override
	public void onReleased() {
		webView.mContentEventListener.setBookMovieOrientation(false);
		if (webView.mBookMovieView!=null) {
			webView.removeView(webView.mBookMovieView);
			webView.mViewListOfJs.remove(webView.mBookMovieView);
			webView.mBookMovieView = null;
			if(webView.mIBookMarkListener != null){
				webView.mIBookMarkListener.setMovieShowing(false);
			}
			// Only the last element is released and removed, not the whole vector.
			if(webView.mTmpMovieNameVector != null && webView.mTmpMovieNameVector.size() > 0){
				webView.mTmpMovieNameVector.lastElement().release();
				webView.mTmpMovieNameVector.removeElementAt(webView.mTmpMovieNameVector.size() -1 );
			}
		}
		// Runs even when no movie view was attached.
		webView.showBookMarkIcon();
	}
	
	@Override
	public void onFinished() {
		webView.mBookmarkStrForMovie = null;
	}
}
