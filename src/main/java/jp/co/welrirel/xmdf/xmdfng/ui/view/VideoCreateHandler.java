/*
 * Runs queued video creation on the web view: what 1 calls createInlineVideo and 2 calls
 * createLinkedVideo. Messages that arrive while the view is not open, or is paused, are discarded
 * rather than retried. Exceptions go to onException.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Handler;
import android.os.Message;

class VideoCreateHandler extends Handler{
	private final HtmlWebView webView;
	
	VideoCreateHandler(HtmlWebView webView){
		this.webView = webView;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if( !webView.mOpenflag || webView.mIsOnPause){
			return;
		}
		try{
			switch (msg.what) {
			case 1:
				webView.createInlineVideo();
				break;
			case 2:				
				webView.createLinkedVideo();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			webView.onException(e);
		}
	}

	

}
