/*
 * Dispatches web view work queued on this handler's thread. Code 2000 destroys one view by String
 * tag, 3000 destroys all views, 4000 passes an Exception to onException, 1001 and 1002 create a
 * view from VideoViewParams, and 1003 plays a SoundPlayRequest. Unknown codes are ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class JsMessageHandler extends Handler{
	private final HtmlWebView webView;
	
	JsMessageHandler(HtmlWebView webView){
		this.webView = webView;
	}
	
	@Override
	public void handleMessage(Message msg) {
		try{
			switch (msg.what) {
			case 2000:
				if ((msg.obj != null) && (msg.obj instanceof  String)){
					String tag = (String)msg.obj; 
					if (tag != null){
						webView.JsDestroyView(tag);
					}					
				}
				break;
			case 3000:
				webView.JsDestroyAll();
				break;
			case 4000:
				if ((msg.obj != null) && (msg.obj instanceof Exception)){
					Exception e = (Exception)msg.obj; 
					webView.onException(e);
				}
				break;
			case 1001:
			case 1002:
				if ((msg.obj != null) && (msg.obj instanceof VideoViewParams)){				
					VideoViewParams param = (VideoViewParams)msg.obj;
					webView.onCreateView(param);
				}
				break;

			// obj is cast without a type check here; a wrong type throws ClassCastException, which
			// the catch below hands to onException.
			case 1003:
				SoundPlayRequest req = (SoundPlayRequest)msg.obj;
				webView.playSound(req);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			webView.onException(e);
		} catch (OutOfMemoryError e) {
			webView.onException(new XmdfException2(76426, e));
		}
	}

}
