/*
 * Seeks the inline video and tells the page once the seek has taken effect. Message 1 seeks to
 * arg1, records the position right after the seek, and starts polling with message 2 every 100 ms.
 * Polling ends when the position moves or playback stops, and then the page's
 * onXmdfAppSeekCompletedVideo runs if it is defined. If the inline view becomes null, polling
 * stops without notifying the page.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Handler;
import android.os.Message;

class VideoSeekHandler extends Handler{
	private final HtmlWebView webView;
	
	/**
	 * Holds the position read just after seekTo; each poll compares against it.
	 */
	private int lastSeekPosition = 0;
	
	VideoSeekHandler(HtmlWebView webView) {
		this.webView = webView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if(webView.mInlineVideoView != null){
				webView.mInlineVideoView.seekTo(msg.arg1);
				lastSeekPosition = webView.mInlineVideoView.getCurrentPosition();
				sendEmptyMessageDelayed(2, 100);
			}
			break;
		case 2:
			if(webView.mInlineVideoView != null){
				// keep polling while the position has not moved since the seek request
				if(webView.mInlineVideoView.getCurrentPosition() == lastSeekPosition && 
						webView.mInlineVideoView.isPlaying()){
					sendEmptyMessageDelayed(2, 100);
				} else {
					webView.mHtmlWebBasicView.loadUrl(
							"javascript:if(typeof onXmdfAppSeekCompletedVideo == 'function'){" +
							"onXmdfAppSeekCompletedVideo();" +
							"}");
				}
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
	
}
