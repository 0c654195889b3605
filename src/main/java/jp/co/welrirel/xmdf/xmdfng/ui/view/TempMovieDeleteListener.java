/*
 * Dialog click handler that deletes the web view's temporary movie file when one is set, whichever
 * button was pressed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.DialogInterface;

import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

class TempMovieDeleteListener implements DialogInterface.OnClickListener{
	private final HtmlWebView webView;
	
	TempMovieDeleteListener(HtmlWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(webView._tmpMovieFile != null){
			ViewerUtil.deleteFileIfExists(webView._tmpMovieFile);
		}
	}
}
