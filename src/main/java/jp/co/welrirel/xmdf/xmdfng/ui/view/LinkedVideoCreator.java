/*
 * Carries out the ActionHandlerBase steps for creating a linked video from the request held in the
 * web view's mCreatingVideoViewInfo. It works like the inline creator with three differences.
 * Progress notifications are withheld while the basic view is in search mode or the palette is
 * started. A failed preparation whose progress bar was closed by cancelling also drops
 * mBookmarkStrForMovie. reset sends message 2, which leads to createLinkedVideo. Clearing
 * mCreatingVideoViewInfo cancels the request.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ActionHandlerBase;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectStatus;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;

class LinkedVideoCreator extends ActionHandlerBase{
	private final HtmlWebView webView;
	
	LinkedVideoCreator(HtmlWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean canStart() {
		boolean startable = true;
		Logger.info("HtmlWebView before create LinkedVideo");
		final VideoViewParams viewParam = webView.mCreatingVideoViewInfo;
		final ContentEventListener el = webView.mContentEventListener;

		if (viewParam == null){
			startable = false;
		} else {
			// A running effect cancels the pending request instead of deferring it.
			if (EffectStatus.isRunning()) {
				webView.mCreatingVideoViewInfo = null;
				startable = false;
			} else {
				ContentEventListener listener = el;
			
				// no progress notifications while progress is suppressed or the palette is open
				if(webView.mHtmlWebBasicView.isSearchMode() || webView.mIsPaleteStarted){
					listener = null;
				}
				
				String contentId = webView.getMovieFilePath(viewParam.title);
				webView.mMovieFileInfo = new StreamingMediaSource(contentId, webView.mContentManagerConnector, listener, 
						null, true);
			}
		}
		return startable;
	}

	@Override
	public boolean execute() {
		// Relies on canStart having assigned mMovieFileInfo.
		return !webView.mMovieFileInfo.isLocalProxy();
	}
	
	@Override
	public boolean canStop() {
		boolean stopable = false;
		
		if (webView.mCreatingVideoViewInfo != null){
			if (EffectStatus.isRunning()) {
				webView.mCreatingVideoViewInfo = null;
			} else {
				try{
					if (!webView.mMovieFileInfo.prepare(webView.getContext())){
						webView.mCreatingVideoViewInfo = null;
						// The movie bookmark string is dropped only when the progress bar is both
						// closed and reported as cancelled.
						if(webView.mContentEventListener.isProgressBarClosed()){
							if(webView.mContentEventListener.isProgressBarCancel()){
								webView.mBookmarkStrForMovie = null;
							}
						}
					} else {
						stopable = true;
					}
				}catch(Exception e){
					// On an exception stopable stays false and the request is kept, but the error
					// is reported and alert 73008 is shown.
					webView.moviePlayError(e);
					webView.mContentEventListener.onShowAlertDialog(73008, null, 1);
				}
			}
		}
		
		return stopable;
	}

	@Override
	public void reset() {
		// When the source cannot be added to the vector, it is released and the request is
		// dropped.
		if (!webView.addVideoNameToVector(webView.mMovieFileInfo)) {
			webView.mMovieFileInfo.release();
			webView.mCreatingVideoViewInfo = null;
		} else if (webView.mOpenflag && !webView.mIsOnPause ){
			webView.mCreateVideoViewHandler.sendEmptyMessage(2);
		}
	}
}
