/*
 * Receives script errors and turns them into XmdfException2 messages with code 4000. These are
 * posted at the front of the web view's JavaScript handler queue, and JsMessageHandler forwards
 * them to onException. JavaScript on the basic view is switched off on every report, and disable()
 * makes the handler ignore later errors.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Message;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.js.JsExceptionListener;

class JsErrorHandler implements JsExceptionListener{
	private final HtmlWebView webView;
	private boolean enabled;
	

	JsErrorHandler(HtmlWebView webView) {
		this.webView = webView;
		enabled = true;
	}
	
	

	final void disable(){
		enabled = false;
	}


	@Override
	public void onErrorException(int level, String message, Exception exception) {
		if(enabled){
			if(webView.mHtmlWebBasicView != null){
				webView.mHtmlWebBasicView.disableJavaScript();
			}
			// Level 2 maps to 76426, level 3 to 71004, and any other level keeps 71010.
			int ERROR_NO = 71010;
			switch (level) {
			case 2:
				ERROR_NO = 76426;
				break;
			case 3:
				ERROR_NO = 71004;
				break;
			default:
				break;
			}
	
			// A non-empty message is kept in the exception; a null or empty one uses the
			// constructor without a message.
			if ((message != null) && (message.length() > 0)){
				if (webView.mJavaScriptHandler != null){
					Message msg = webView.mJavaScriptHandler.obtainMessage(4000, 
							new XmdfException2(ERROR_NO, message, exception));
					webView.mJavaScriptHandler.sendMessageAtFrontOfQueue(msg);
				}
			} else {
				if (webView.mJavaScriptHandler != null){
					Message msg = webView.mJavaScriptHandler.obtainMessage(4000, 
							new XmdfException2(ERROR_NO, exception));
					webView.mJavaScriptHandler.sendMessageAtFrontOfQueue(msg);	
				}
			}
		}
	}

}
