package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * 汎用ダイアログメッセージのクローズリスナ
 * 
 */
class MessageInfoDismissListener implements DialogInterface.OnDismissListener {
	final XmdfUIActivity _a;
    /**
     * コンストラクタ
     */
    MessageInfoDismissListener(XmdfUIActivity a){
    	_a = a;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dialog is removed so its message is rebuilt on its next showing.
        _a.removeDialog(2147483645);

        // ダイアログ開くときに止めているタイマーの開始
        if (_a.mPoweroffSwitchForDalog != null) {
        	_a.mPoweroffSwitchForDalog.resume();
        }

        // Cleared after removal so a stale message is not shown again.
        _a._messageInfo = null;
    }
}
