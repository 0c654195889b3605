package jp.co.welrirel.xmdf.xmdfng;

import android.os.Handler;
import android.os.Message;

/**
 * メッセージのwhatをIDとしてダイアログを表示するハンドラ
 * 
 */
class ShowDialogHandler extends Handler {
	final XmdfUIActivity _a;
    ShowDialogHandler(XmdfUIActivity a){
    	_a = a;
    }

    @Override
    public void handleMessage(Message msg) {
    	// The message what field is used directly as the dialog id.
    	_a.showDialog(msg.what);

    }
}
