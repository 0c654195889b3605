/*
 * Forwards zoom button presses to the JsTouchWebView, zooming in or out by the button pressed;
 * changes in the buttons' visibility are ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.js;

import android.widget.ZoomButtonsController;

/**
* ZoomButtonControllerからのイベント処理
*/
class ZoomControlListener implements ZoomButtonsController.OnZoomListener {
	final JsTouchWebView webViewJs;

	ZoomControlListener(JsTouchWebView webViewJs) {
		this.webViewJs = webViewJs;
	}

	@Override 
	public void onVisibilityChanged(boolean visible) {
		
	}

	@Override 
	public void onZoom(boolean zoomIn) {
		
		if(zoomIn) {
			this.webViewJs.zoomIn();
		} else {
			this.webViewJs.zoomOut();
		}
		
		return;
	}	
}
