/*
 * Links inline video player events to the web view. Ready dismisses progress and calls the page's
 * onXmdfAppPreparedVideo. Pause and release hide the bookmark icon, while resume and stop show it,
 * and stop also restores the zoom setting. Errors destroy the sender's view and show an alert.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class VideoEventCallback implements VideoEventListener{
	private final HtmlWebView webView; 
	
	VideoEventCallback(HtmlWebView webView) {
		this.webView = webView;
	}
	
	@Override
	public void onReady() {
		webView.dismissProgressBar();
		// The typeof guard makes the call a no-op when the page defines no such function.
		webView.mHtmlWebBasicView.loadUrl(
				"javascript:if(typeof onXmdfAppPreparedVideo == 'function'){" +
				"onXmdfAppPreparedVideo();" +
				"}");
	}

	@Override
	public void onPause() {
		webView.mHtmlWebBasicView.hideBookMarkIcon();
	}

	@Override
	public void onResume() {		
		webView.showBookMarkIcon();
		
	}

	@Override
	public void onStop() {
		webView.mHtmlWebBasicView.setZoom(webView.isEnableZoom());
		webView.showBookMarkIcon();
	}

	@Override
	public void onRelease() {
		webView.mHtmlWebBasicView.hideBookMarkIcon();
	}

	@Override
	public void onError(int code, View sender) {
		webView.dismissProgressBar();
		// The view is destroyed only when mPublicJSInterface exists; codes 1 and 2 then show
		// alerts 79003 and 79001, and other codes show nothing.
		if(webView.mPublicJSInterface != null){
			String tag = (String)sender.getTag();
			webView.mPublicJSInterface.destroyView(tag);
		}
		
		switch(code){
		case 1:
			webView.mContentEventListener.onShowAlertDialog(
					79003,
					webView.mMovieAlertClickListener,
					1
			);
			break;
		case 2:
			webView.mContentEventListener.onShowAlertDialog(
					79001,
					null,
					1
			);
			break;
		}
	}

}
