/*
 * Runnable wrapper that calls callSetPaletFocus on the web view, so the call can be posted to a
 * handler.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

class PaletFocusRunnable implements Runnable{
	private final HtmlWebView webView;
	
	PaletFocusRunnable(HtmlWebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		webView.callSetPaletFocus();
	}

}
