/*
 * Runs the web view's first search after a page load, posted from
 * PageEventCallback.onPageFinished; any exception is wrapped as XmdfException2 code 71010 and
 * passed to onException.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class FirstSearchRunnable implements Runnable{
	private final HtmlWebView webView;
	
	FirstSearchRunnable(HtmlWebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		try{
			webView.firstSearchForOnPageFinished();
		}catch(Exception e){
			webView.onException(new XmdfException2(
					71010, e));
		}
	}

}
