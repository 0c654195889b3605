/*
 * Shows managed dialog msg.what on the handler's thread, so other code can request a dialog by
 * sending a message.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.os.Handler;
import android.os.Message;

/**
 * メッセージのwhatをIDとしてダイアログを表示するハンドラ
 * 
 */
class ShowDialogHandler extends Handler {
	final XmdfUIActivity activity;
    ShowDialogHandler(XmdfUIActivity activity){
    	this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
    	activity.showDialog(msg.what);

    }
}
