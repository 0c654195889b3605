/*
 * Handler whose every message clears mIsShowDialog and resumes mPoweroffSwitchForDalog if present,
 * so the dialog flag can be reset through the message queue.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.os.Handler;
import android.os.Message;

/**
 * ダイアログ表示状態をリセットするハンドラ
 * 
 */
class ShowDialogResetHandler extends Handler {
	final XmdfUIActivity activity;
    /**
     * コンストラクタ
     */
    ShowDialogResetHandler(XmdfUIActivity activity){
    	this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
    	activity.mIsShowDialog = false;

        if (activity.mPoweroffSwitchForDalog != null) {
        	activity.mPoweroffSwitchForDalog.resume();
        }
    }
}
