/*
 * When the general message dialog closes, removes managed dialog 2147483645, resumes
 * mPoweroffSwitchForDalog if present, and then clears _messageInfo.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * 汎用ダイアログメッセージのクローズリスナ
 * 
 */
class MessageInfoDismissListener implements DialogInterface.OnDismissListener {
	final XmdfUIActivity activity;
    /**
     * コンストラクタ
     */
    MessageInfoDismissListener(XmdfUIActivity activity){
    	this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(2147483645);

        // ダイアログ開くときに止めているタイマーの開始
        if (activity.mPoweroffSwitchForDalog != null) {
        	activity.mPoweroffSwitchForDalog.resume();
        }

        activity._messageInfo = null;
    }
}
