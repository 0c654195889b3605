package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * ダイアログクローズ時の処理
 * 
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
	final XmdfUIActivity _a;
    DialogDismissListener(XmdfUIActivity a){
    	_a = a;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removed rather than hidden so the dialog is rebuilt on its next showing.
        _a.removeDialog(2147483646);

        // ダイアログ開くときに止めているタイマーの開始
        if (_a.mPoweroffSwitchForDalog != null) {
        	_a.mPoweroffSwitchForDalog.resume();
        }
    }
}
