/*
 * On dismissal, discards managed dialog 2147483646 so that a later showDialog with that ID builds
 * it anew, then resumes mPoweroffSwitchForDalog when it is set.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * ダイアログクローズ時の処理
 * 
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
	final XmdfUIActivity activity;
    DialogDismissListener(XmdfUIActivity activity){
    	this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(2147483646);

        // ダイアログ開くときに止めているタイマーの開始
        if (activity.mPoweroffSwitchForDalog != null) {
        	activity.mPoweroffSwitchForDalog.resume();
        }
    }
}
