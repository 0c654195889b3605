/*
 * Carries out the ActionHandlerBase steps for creating an inline video from the request held in
 * the web view's mCreatingVideoViewInfo. canStart builds a StreamingMediaSource for the title's
 * movie path. execute reports whether that source is not a local proxy. canStop prepares it. reset
 * registers it with the web view and, while the view is open and not paused, sends message 1 to
 * the create-video handler, which calls createInlineVideo. Clearing mCreatingVideoViewInfo cancels
 * the request, either when an effect is running or when preparation fails.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ActionHandlerBase;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectStatus;
import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;

class InlineVideoCreator extends ActionHandlerBase{
	private final HtmlWebView webView;
	
	InlineVideoCreator(HtmlWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean canStart() {
		boolean startable = true;
		final VideoViewParams viewParam = webView.mCreatingVideoViewInfo;
		
		if (viewParam == null){
			startable = false;
		} else {
			// A running effect cancels the pending request instead of deferring it.
			if (EffectStatus.isRunning()) {
				webView.mCreatingVideoViewInfo = null;
				startable = false;
			} else {
				String contentId = webView.getMovieFilePath(viewParam.title);
				webView.mMovieFileInfo = new StreamingMediaSource(contentId, webView.mContentManagerConnector, 
						webView.mContentEventListener, null, true);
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
					} else {
						stopable = true;
					}
				}catch(Exception e){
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
			webView.mCreateVideoViewHandler.sendEmptyMessage(1);
		}
	}

}
