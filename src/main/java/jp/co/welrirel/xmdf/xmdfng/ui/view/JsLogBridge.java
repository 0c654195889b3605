/*
 * Forwards script log output to Logger, passing only the text and ignoring the url; outputInfo
 * writes at warn level, outputWarning at info level, outputError at error level.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.js.JsLogListener;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;

class JsLogBridge implements JsLogListener{
	private final HtmlWebView webView;
	
	JsLogBridge(HtmlWebView webView) {
		this.webView = webView;
	}

	@Override
	public void outputInfo(String info, String url) {
		Logger.warn(info);
	}

	@Override
	public void outputWarning(String warning, String url) {
		Logger.info(warning);
	}

	@Override
	public void outputError(String error, String url) {
		Logger.error(error);
	}
}
